package com.dalteno.sambaplayer;

// simple struct holding an index and a length
public class IndexedSize {
	/**
	 * url is accepted but not stored; only index and length are kept.
	 */
	public IndexedSize(String url, int index, long length) {
		this.index = index;
		this.length = length;
	}
	
	final int index;
	final long length;
}
