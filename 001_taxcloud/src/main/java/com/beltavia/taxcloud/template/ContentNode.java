package com.beltavia.taxcloud.template;

/**
 * A node of a template, bound to the domain model by its path.
 */
public interface ContentNode {

	String getId();

	String getDomainPath();

	String getScopeRewriteRules();
}
