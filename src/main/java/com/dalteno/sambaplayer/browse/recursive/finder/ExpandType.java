/*
 * Two plain constants, with no fields or behaviour of their own.
 */
package com.dalteno.sambaplayer.browse.recursive.finder;

/**
 * Constant order fixes each ordinal(); add new types at the end.
 */
public enum ExpandType {
  EXPAND_AT_END,
  EXPAND_IN_PLACE,
}
