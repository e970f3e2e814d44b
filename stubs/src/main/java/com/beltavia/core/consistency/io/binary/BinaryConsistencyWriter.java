// Stand-in for the maker's consistency io: writes each finding as its case path and scope id.
package com.beltavia.core.consistency.io.binary;

import com.beltavia.core.consistency.io.ConsistencyWriter;
import com.beltavia.core.consistency.model.ConsistencyFinding;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BinaryConsistencyWriter implements ConsistencyWriter {
    private final DataOutputStream out;

    public BinaryConsistencyWriter(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public void writeFinding(ConsistencyFinding finding) throws IOException {
        out.writeByte(1);
        out.writeUTF(finding.getPath());
        out.writeUTF(finding.getScope().toString());
    }

    public void close() throws IOException {
        out.close();
    }
}
