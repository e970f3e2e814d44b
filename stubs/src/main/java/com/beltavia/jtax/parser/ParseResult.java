// Stand-in for the maker's tax-data parser: what a parsed XML document turned out to be.
package com.beltavia.jtax.parser;

public class ParseResult {

    private final String rootElement;

    public ParseResult(String rootElement) {
        this.rootElement = rootElement;
    }

    /** the local name of the document's root element, null if it could not be read */
    public String getRootElement() {
        return rootElement;
    }

    public boolean isStatement() {
        return false;
    }
}
