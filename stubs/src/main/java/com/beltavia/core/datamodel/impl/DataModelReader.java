// Stand-in for the maker's data-model reader: reads what DataModelWriter wrote back into a data model.
package com.beltavia.core.datamodel.impl;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ElementScope;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class DataModelReader {
    private final DataInputStream in;

    public DataModelReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public void readInto(InMemoryDataModel m) throws IOException {
        m.setDomainModelId(readString());
        m.setUpgradeLevel(in.readLong());
        int record;
        while ((record = in.read()) >= 0) {
            if (record == DataModelWriter.ELEMENT) {
                String id = readString();
                String arrayPath = readString();
                m.restoreElement(id, arrayPath, m.toScope(readString()));
            } else if (record == DataModelWriter.VALUE) {
                ElementScope scope = m.toScope(readString());
                String path = readString();
                String layer = readString();
                m.setValue(scope, path, layer, readValue());
            } else {
                throw new IOException("Unknown record " + record);
            }
        }
    }

    /** reads into a data model this engine made (an in-memory one) */
    public void read(DataModel m) throws IOException {
        readInto((InMemoryDataModel) m);
    }

    private Object readValue() throws IOException {
        int type = in.read();
        switch (type) {
            case 'S':
                return readString();
            case 'N':
                return new BigDecimal(readString());
            case 'D':
                return new Date(in.readLong());
            case 'B':
                return in.readBoolean();
            case 'L':
                return in.readLong();
            case 'I':
                return in.readInt();
            default:
                throw new IOException("Unknown value type " + type);
        }
    }

    private String readString() throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
