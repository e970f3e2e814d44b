// Stand-in for the maker's lookup library: a source of values (texts, help topics) asked by key, reference, language and context.
package com.beltavia.lookup.api;

import java.util.List;

public interface LookupProvider {

    /** the values found for the query, best first; empty or null if none */
    List<LookupResult> lookup(LookupQuery query);
}
