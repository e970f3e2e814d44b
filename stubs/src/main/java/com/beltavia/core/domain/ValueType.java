// Stand-in for the maker's domain-model engine: the type of a value entity.
package com.beltavia.core.domain;

public enum ValueType {
    STRING, NUMBER, DATE, BOOLEAN
}
