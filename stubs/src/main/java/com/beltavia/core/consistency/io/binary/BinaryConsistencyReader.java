// Stand-in for the maker's consistency io: reads the findings BinaryConsistencyWriter wrote.
package com.beltavia.core.consistency.io.binary;

import com.beltavia.core.consistency.io.ConsistencyReader;
import com.beltavia.core.consistency.model.ConsistencyFinding;
import com.beltavia.core.datamodel.DataModel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryConsistencyReader implements ConsistencyReader {
    private final DataInputStream in;

    public BinaryConsistencyReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public void read(ConsistencyData data, DataModel model) throws IOException {
        while (in.read() > 0) {
            String path = in.readUTF();
            data.getFindings().add(new ConsistencyFinding(path, model.toScope(in.readUTF())));
        }
    }
}
