// Stand-in for the maker's data-model writer: writes a data model's header, element scopes and values as binary records.
package com.beltavia.core.datamodel.impl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class DataModelWriter {
    static final int ELEMENT = 'E';
    static final int VALUE = 'V';

    private final DataOutputStream out;

    public DataModelWriter(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    /** a writer for a data model of the domain model; the data model writes its own header (id, upgrade level) */
    public DataModelWriter(OutputStream out, String domainModelId, long upgradeLevel) {
        this(out);
    }

    public void writeHeader(String domainModelId, long upgradeLevel) throws IOException {
        writeString(domainModelId);
        out.writeLong(upgradeLevel);
    }

    public void writeElement(String id, String arrayPath, String parentId) throws IOException {
        out.write(ELEMENT);
        writeString(id);
        writeString(arrayPath);
        writeString(parentId);
    }

    public void writeValue(String scopeId, String path, String layer, Object value) throws IOException {
        out.write(VALUE);
        writeString(scopeId);
        writeString(path);
        writeString(layer);
        if (value instanceof String) {
            out.write('S');
            writeString((String) value);
        } else if (value instanceof BigDecimal) {
            out.write('N');
            writeString(value.toString());
        } else if (value instanceof Date) {
            out.write('D');
            out.writeLong(((Date) value).getTime());
        } else if (value instanceof Boolean) {
            out.write('B');
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Long) {
            out.write('L');
            out.writeLong((Long) value);
        } else if (value instanceof Integer) {
            out.write('I');
            out.writeInt((Integer) value);
        } else {
            throw new IOException("Value of type " + value.getClass().getName() + " can't be written at " + path);
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    private void writeString(String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
