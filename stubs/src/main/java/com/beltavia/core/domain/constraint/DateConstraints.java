// Stand-in for the maker's domain-model engine: a date value limited in range or to one year.
package com.beltavia.core.domain.constraint;

import com.beltavia.core.domain.context.DomainContext;

import java.util.Date;

public class DateConstraints implements Constraints {
    private final Date minimumValue;
    private final Date maximumValue;
    private final Integer fixedYear;

    public DateConstraints(Date minimumValue, Date maximumValue, Integer fixedYear) {
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.fixedYear = fixedYear;
    }

    public Date getMinimumValue(DomainContext context) {
        return minimumValue;
    }

    public Date getMaximumValue(DomainContext context) {
        return maximumValue;
    }

    public Integer getFixedYear(DomainContext context) {
        return fixedYear;
    }
}
