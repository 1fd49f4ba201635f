/*
 * A plain ArrayList with a fixed serialVersionUID; it adds no sorting of its own.
 */
package com.dalteno.sambaplayer;

import java.util.ArrayList;

public class SortedArrayList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 6571650787241790667L;
}
