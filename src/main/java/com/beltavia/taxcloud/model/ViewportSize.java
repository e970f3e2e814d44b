package com.beltavia.taxcloud.model;

/**
 * Viewport sizes of the view, from the smallest to the largest.
 */
public enum ViewportSize {
	EXTRA_SMALL, SMALL, MEDIUM, LARGE, EXTRA_LARGE;

	/**
	 * Compares by declaration order, so the constants must stay smallest to largest. For example,
	 * EXTRA_SMALL against LARGE compares 0 with 3 and gives -1. A null argument throws
	 * NullPointerException.
	 */
	public int compareSize(ViewportSize other) {
	    return Integer.compare(ordinal(), other.ordinal());
	}
}
