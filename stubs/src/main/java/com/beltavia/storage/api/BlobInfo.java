// Stand-in for the maker's blob storage: the metadata of a blob, typed values by key.
package com.beltavia.storage.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlobInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public Set<String> getKeys() {
        return values.keySet();
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public Map<String, Object> getMetadata() {
        return values;
    }

    public String getHeader(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public Long getLongMetadata(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    public String getFileName() {
        return getHeader("filename");
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public void setLong(String key, long value) {
        values.put(key, value);
    }

    public void setDate(String key, Date value) {
        values.put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void addValue(String key, String value) {
        Object list = values.get(key);
        if (!(list instanceof List)) {
            list = new ArrayList<String>();
            values.put(key, list);
        }
        ((List<String>) list).add(value);
    }

    public void setCreatedAt(Date createdAt) {
        setDate("created-at", createdAt);
    }

    public void setExpiresAt(Date expiresAt) {
        setDate("expires-at", expiresAt);
    }

    public void setPersistent(boolean persistent) {
        setBoolean("persistent", persistent);
    }
}
