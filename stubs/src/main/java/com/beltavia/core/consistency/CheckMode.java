// Stand-in for the maker's domain-model engine: when a consistency case is checked.
package com.beltavia.core.consistency;

public enum CheckMode {
    INPUT, SUBMISSION
}
