// Stand-in for the maker's consistency io: the consistency findings stored with a data model.
package com.beltavia.core.consistency.io.binary;

import com.beltavia.core.consistency.io.ConsistencyWriter;
import com.beltavia.core.consistency.model.ConsistencyFinding;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class ConsistencyData {
    private final Set<ConsistencyFinding> findings = new LinkedHashSet<>();

    public Set<ConsistencyFinding> getFindings() {
        return findings;
    }

    public void writeTo(ConsistencyWriter writer) throws IOException {
        for (ConsistencyFinding finding : findings) {
            writer.writeFinding(finding);
        }
    }
}
