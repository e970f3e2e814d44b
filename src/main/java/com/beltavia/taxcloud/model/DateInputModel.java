package com.beltavia.taxcloud.model;

/**
 * A date input with its format.
 */
public class DateInputModel extends InputModel {
    /**
     * Stored as given; no pattern is parsed or checked here.
     */
    private String dateFormat;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
