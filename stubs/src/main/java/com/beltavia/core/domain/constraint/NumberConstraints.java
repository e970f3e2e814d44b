// Stand-in for the maker's domain-model engine: a number value limited in digits and range.
package com.beltavia.core.domain.constraint;

import com.beltavia.core.domain.context.DomainContext;

import java.math.BigDecimal;

public class NumberConstraints implements Constraints {
    private final int maximumDigits;
    private final BigDecimal minimumValue;
    private final BigDecimal maximumValue;

    public NumberConstraints(int maximumDigits, BigDecimal minimumValue, BigDecimal maximumValue) {
        this.maximumDigits = maximumDigits;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
    }

    public int getMaximumDigits() {
        return maximumDigits;
    }

    public BigDecimal getMinimumValue(DomainContext context) {
        return minimumValue;
    }

    public BigDecimal getMaximumValue(DomainContext context) {
        return maximumValue;
    }
}
