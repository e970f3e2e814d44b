// Stand-in for the maker's domain-model engine: a text value limited to an enumeration and a length.
package com.beltavia.core.domain.constraint;

import com.beltavia.core.domain.context.DomainContext;
import com.beltavia.core.domain.enumeration.Enumeration;

public class EnumerationConstraints implements Constraints {
    private final int maxLength;
    private final Enumeration enumeration;

    public EnumerationConstraints(int maxLength, Enumeration enumeration) {
        this.maxLength = maxLength;
        this.enumeration = enumeration;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public Enumeration getEnumerationData(DomainContext context) {
        return enumeration;
    }
}
