/*
 * Converts between a BlobInfo and a plain key/value map in both directions: toMap copies each key
 * with its value, and fromMap picks a typed BlobInfo setter from each value's runtime type.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.storage.api.BlobInfo;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DatamodelMaps {

  /**
   * A null BlobInfo yields an empty map from Collections.emptyMap, which cannot be modified;
   * otherwise the result is a new mutable HashMap.
   */
  public static final Map<String, Object> toMap(BlobInfo info) {
    if (info == null) {
      return Collections.emptyMap();
    }
    
    HashMap<String, Object> map = new HashMap<>();
    info.getKeys().forEach(key -> map.put(key, info.getValue(key)));
    
    return map;
  }
  
  @SuppressWarnings("unchecked")
  public static final BlobInfo fromMap(Map<String, Object> map) {
    BlobInfo info = new BlobInfo();
    
    if (map != null) {
      map.entrySet().forEach(entry -> {
        String key = entry.getKey();
        Object value = entry.getValue();
        
        // Date is checked before Number, and a List becomes one added string value per element.
        // Null values are skipped, so their keys are absent from the returned BlobInfo.
        if (value instanceof Date) {
          info.setDate(key, (Date) value);
        } else if (value instanceof Number) {
          info.setLong(key, ((Number) value).longValue());
        } else if (value instanceof List<?>) {
          ((List<?>) value).forEach(item -> info.addValue(key, Objects.toString(item)));
        } else if (value != null) {
          info.setString(key, Objects.toString(value));
        }    
      });      
    }
    return info;
  }

}
