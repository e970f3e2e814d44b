// Stand-in for the maker's domain-model engine: selects data entries by consistency label.
package com.beltavia.core.consistency.rules;

public interface LabelPredicate {
}
