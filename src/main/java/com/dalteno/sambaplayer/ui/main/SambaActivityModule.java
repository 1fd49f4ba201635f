/*
 * An empty final class with no fields, methods or bindings.
 */
package com.dalteno.sambaplayer.ui.main;

public final class SambaActivityModule {
}
