// Stand-in for the maker's id library: new ids are random UUIDs.
package com.beltavia.core.util;

import java.util.UUID;

public final class IdFactory {

    private IdFactory() {
    }

    public static UUID newId() {
        return UUID.randomUUID();
    }

    /** the id a UUID stands for */
    public static UUID fromUuid(UUID uuid) {
        return uuid;
    }

    /** the id written as text; IllegalArgumentException if the text is no id */
    public static UUID fromString(String id) {
        return UUID.fromString(id);
    }
}
