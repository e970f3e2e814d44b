package com.beltavia.taxcloud.template;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A node of a template, bound to the domain model by its path.
 */
public interface ContentNode {

	String getId();

	String getDomainPath();

	String getScopeRewriteRules();

	/** the domain paths the node shows: its own, if it has one */
	default List<String> getPaths() {
		// A null or whitespace-only path gives an empty list rather than a list holding it.
		return StringUtils.isBlank(getDomainPath()) ? Collections.<String>emptyList() : Collections.singletonList(getDomainPath());
	}

	/** the values the node fixes for its field; the view models fix none */
	default List<String> getFixedValues() {
		// Null, not an empty list, so callers must check before iterating.
		return null;
	}
}
