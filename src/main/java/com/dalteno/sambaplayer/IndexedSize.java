package com.dalteno.sambaplayer;

// simple struct holding a colour and a length
public class IndexedSize {
	/**
	 * label is accepted but not stored; only color and length are kept.
	 */
	public IndexedSize(String label, int color, long length) {
		this.color = color;
		this.length = length;
	}
	
	final int color;
	final long length;
}
