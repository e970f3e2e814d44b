/*
 * Walks the item tree under a root Link depth-first and collects distinct table labels in
 * first-seen order. A child is only descended into when it is a Table, so a subtree whose top item
 * is not a Table contributes no labels.
 */
package com.beltavia.taxcloud.view.outline;

import com.beltavia.taxcloud.model.Item;
import com.beltavia.taxcloud.model.Link;
import com.beltavia.taxcloud.model.Table;

import java.util.ArrayList;
import java.util.List;

public class OutlineWalker {

	private final Link root;

	public OutlineWalker(final Link root) {
		this.root = root;
	}

	public List<String> collectNames() {
		ArrayList<String> result = new ArrayList<String>();
		for (Item item : root.getChildren()) {
			appendNames(item, result);
		}
		return result;
	}

	// Collects the labels of all nested tables, each label once
	private void appendNames(Item item, List<String> list) {
		if (item instanceof Table) {
			Table t = (Table) item;
			// The contains check scans the list linearly, so the cost grows with the square of the
			// label count; a null label is also added once.
			if (!list.contains(t.getTableLabel())) {
				list.add(t.getTableLabel());
			}
			for (Item child : t.getChildren()) {
				appendNames(child, list);
			}
		}
	}
}
