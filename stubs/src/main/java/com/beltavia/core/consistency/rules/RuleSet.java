// Stand-in for the maker's domain-model engine: a set of consistency rules.
package com.beltavia.core.consistency.rules;

public interface RuleSet {
}
