// Stand-in for the maker's domain-model engine: the rules under which a context checks consistency.
package com.beltavia.core.consistency.model;

public interface ConsistencyMode {
}
