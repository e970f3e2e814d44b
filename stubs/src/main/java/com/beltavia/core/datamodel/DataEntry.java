// Stand-in for the maker's domain-model engine: an entry of a data model.
package com.beltavia.core.datamodel;

public interface DataEntry {
}
