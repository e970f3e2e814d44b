// Stand-in for the maker's domain-model engine: a label of consistency cases.
package com.beltavia.core.consistency;

public class ConsistencyLabel {
}
