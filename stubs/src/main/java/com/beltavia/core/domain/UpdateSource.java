// Stand-in for the maker's domain-model engine: who changes a value.
package com.beltavia.core.domain;

public enum UpdateSource {
    USER
}
