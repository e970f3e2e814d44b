/*
 * Holds one or more ViewportSpec entries, each pairing a non-null ViewportSize with a label width
 * of 1 to 12 columns. The list constructor copies the given specs and sorts them by
 * ViewportSize.compareSize. getFirst and getLast then return the two ends of that order. The
 * single-spec constructor wraps one entry, so it needs no sorting.
 */
package com.beltavia.taxcloud.view.layout;

import com.beltavia.taxcloud.model.ViewportSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A set of viewport sizes with associated label widths, sorted by viewport size.
 */
public class LayoutConfig implements Layoutable {
	/**
	 * Only the constructors fill this list, and getSizes hands out a read-only view, so the sorted
	 * order set at construction holds for the object's lifetime.
	 */
	private final List<ViewportSpec> sizes;

	public LayoutConfig(int labelWidth, ViewportSize size) {
		sizes = new ArrayList<ViewportSpec>(1);
		sizes.add(new ViewportSpec(labelWidth, size));
	}

	public LayoutConfig(List<ViewportSpec> specs) {
		// Copying first means later changes to the caller's list cannot reorder or alter this
		// config; a null element would fail inside the sort.
		sizes = new ArrayList<ViewportSpec>(specs);
		Collections.sort(sizes);
	}

	public List<ViewportSpec> getSizes() {
		return Collections.unmodifiableList(sizes);
	}

	public ViewportSpec getFirst() {
		// Null is possible only when the list constructor received an empty list.
		return sizes.isEmpty() ? null : sizes.get(0);
	}

	public ViewportSpec getLast() {
		return sizes.isEmpty() ? null : sizes.get(sizes.size() - 1);
	}

	public static class ViewportSpec implements Comparable {
		private final ViewportSize viewportSize;
		/**
		 * Number of columns the label occupies in 12-column layouts.
		 */
		private final int labelWidth;

		public ViewportSpec(final int labelWidth, final ViewportSize viewportSize) {
			if (viewportSize == null) {
				throw new IllegalArgumentException("ViewportSize must not be null!");
			}
			if (labelWidth < 1 || labelWidth > 12) {
				throw new IllegalArgumentException("LabelWidth must be integer value between 1 and 12");
			}
			this.labelWidth = labelWidth;
			this.viewportSize = viewportSize;
		}

		public int getLabelWidth() {
			return labelWidth;
		}

		public ViewportSize getViewportSize() {
			return viewportSize;
		}

		@Override
		public int compareTo(Object another) {
			// The raw Comparable means a non-ViewportSpec argument fails here with a
			// ClassCastException.
			return compareWidth((ViewportSpec) another);
		}

		/**
		 * Only the viewport size decides the order; labelWidth is ignored, so specs with equal
		 * sizes compare as 0 whatever their widths.
		 */
		public int compareWidth(ViewportSpec another) {
			return viewportSize.compareSize(another.getViewportSize());
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(getClass().getName()).append('[');
			sb.append("labelWidth=").append(labelWidth);
			sb.append(", viewportSize=").append(viewportSize);
			sb.append(']');
			return sb.toString();
		}

	}
}
