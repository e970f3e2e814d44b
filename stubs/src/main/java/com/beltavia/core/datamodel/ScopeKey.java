// Stand-in for the maker's domain-model engine: the key of a scope a view asks for.
package com.beltavia.core.datamodel;

public interface ScopeKey {
}
