// Stand-in for the maker's tax-data parser: a parsed tax statement and its id.
package com.beltavia.jtax.parser.statement;

import com.beltavia.jtax.parser.ParseResult;

public class StatementResult extends ParseResult {

    private final String statementId;

    public StatementResult(String rootElement, String statementId) {
        super(rootElement);
        this.statementId = statementId;
    }

    public boolean isStatement() {
        return true;
    }

    public String getStatementId() {
        return statementId;
    }
}
