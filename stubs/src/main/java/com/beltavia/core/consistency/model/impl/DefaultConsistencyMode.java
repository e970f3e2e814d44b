// Stand-in for the maker's domain-model engine: the default consistency mode, checking every case.
package com.beltavia.core.consistency.model.impl;

import com.beltavia.core.consistency.model.ConsistencyMode;

import java.io.Serializable;

public class DefaultConsistencyMode implements ConsistencyMode, Serializable {
    private static final long serialVersionUID = 1L;
}
