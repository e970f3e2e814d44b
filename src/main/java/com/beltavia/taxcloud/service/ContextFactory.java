/*
 * Opens a RequestContext for a module and a root scope tree, optionally with a rule set and,
 * beyond that, a Toggle. Toggle is a mutable holder of one boolean that starts as false.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.core.consistency.rules.RuleSet;
import com.beltavia.core.datamodel.scope.ScopeTree;
import com.beltavia.module.domain.api.Module;

public interface ContextFactory {

	RequestContext openContext(Module module, ScopeTree rootScope);
	
	RequestContext openContextWithRules(Module module, ScopeTree rootScope, RuleSet ruleScope);
	
	RequestContext openContextWithFlag(Module module, ScopeTree rootScope, RuleSet ruleScope, Toggle flag);
	
	/**
	 * Passed only to openContextWithFlag; until setEnabled(true) is called, isEnabled returns
	 * false.
	 */
	public static class Toggle {
		
		private boolean enabled;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		
		
		
	}
	
}
