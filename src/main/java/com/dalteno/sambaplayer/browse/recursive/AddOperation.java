/*
 * Enum of three constants for where added items go: new playlist, next or last.
 */
package com.dalteno.sambaplayer.browse.recursive;

public enum AddOperation {
  NEW_PLAYLIST,
  ADD_NEXT,
  ADD_LAST,
}
