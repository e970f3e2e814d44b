// Stand-in for the maker's domain-model engine: the constraints of a value entity.
package com.beltavia.core.domain.constraint;

public interface Constraints {
}
