/*
 * Walks a menu tree depth first from a root and gathers the template ids of bound nodes in the
 * order they are met, keeping each id once. collect builds a new list on each call, so it can be
 * called again.
 */
package com.beltavia.taxcloud.template.util;

import com.beltavia.taxcloud.template.BoundNode;
import com.beltavia.taxcloud.template.ContainerNode;
import com.beltavia.taxcloud.template.ContentNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Collects the ids of the templates a menu opens, in menu order.
 */
public class TemplateIdCollector {

	private final ContainerNode root;

	public TemplateIdCollector(ContainerNode root) {
		this.root = root;
	}

	public List<String> collect() {
		List<String> ids = new ArrayList<>();
		collect(root, ids);
		return ids;
	}

	/**
	 * A child's own id is taken before its subtree is visited, so a bound node's id comes before
	 * the ids beneath it. Null and empty ids are skipped, and contains keeps out duplicates at
	 * linear cost per check. Example: root children A (id t1, child B with id t2) then C (id t1)
	 * give [t1, t2].
	 */
	private void collect(ContainerNode node, List<String> ids) {
		for (ContentNode child : node.getChildren()) {
			if (child instanceof BoundNode) {
				String id = ((BoundNode) child).getTemplateId();
				if (StringUtils.isNotEmpty(id) && !ids.contains(id)) {
					ids.add(id);
				}
			}
			if (child instanceof ContainerNode) {
				collect((ContainerNode) child, ids);
			}
		}
	}
}
