// Stand-in for the maker's module API: the importers modules register, by id.
package com.beltavia.module.domain.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImporterRegistry {

    private final Map<String, Importer> importers = new ConcurrentHashMap<>();

    public void register(String id, Importer importer) {
        importers.put(id, importer);
    }

    /** null if no module registered an importer of this id */
    public Importer getImporter(String id) {
        return importers.get(id);
    }
}
