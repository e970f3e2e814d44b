// Stand-in for the maker's consistency io: writes the consistency findings of a data model.
package com.beltavia.core.consistency.io;

import com.beltavia.core.consistency.model.ConsistencyFinding;

import java.io.IOException;

public interface ConsistencyWriter {

    void writeFinding(ConsistencyFinding finding) throws IOException;

    void close() throws IOException;
}
