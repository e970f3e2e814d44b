// Stand-in for the maker's domain-model engine: the id of a scope in a data model.
package com.beltavia.core.datamodel;

public interface ScopeId {
}
