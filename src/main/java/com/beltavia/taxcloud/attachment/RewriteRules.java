package com.beltavia.taxcloud.attachment;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ScopeId;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for rewriting a scope path before it is resolved again.
 */
public class RewriteRules {

    public static final Logger logger = LoggerFactory.getLogger(RewriteRules.class);

    /**
     * Applies a rewrite rule of the form {@code search=replace} to the node's text,
     * where '#' stands for a number that is carried over.
     */
    public static ScopeId applyRewriteRule(DataModel dataModel, ScopeId scopeId, String rewriteRule) {
        if (scopeId == null || StringUtils.isBlank(rewriteRule)) {
            return scopeId;
        }
        // The rule must contain exactly one '='; otherwise it is logged and the scope is returned
        // unchanged.
        String[] rules = rewriteRule.split("=");
        if (rules.length != 2) {
            logger.warn("ignoring invalid rewriteRule '{}'", rewriteRule);
            return scopeId;
        }
        // The search side is a regex and quotes are stripped, e.g. "item#=entry#" turns
        // "/a/item12" into "/a/entry12"; only the first match is replaced.
        String search = rules[0].replaceAll("\"", "").replace("#", "([0-9]+)");
        String replace = rules[1].replaceAll("\"", "").replace("#", "$1");
        return dataModel.toScope(scopeId.toString().replaceFirst(search, replace));
    }
}
