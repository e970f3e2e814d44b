// Stand-in for the maker's data-model export: a regular expression of the value paths to export.
package com.beltavia.core.datamodel.export.config.jaxb;

public class RegexPath {

    private String regex;

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }
}
