// Stand-in for the maker's domain-model engine: entities by path.
package com.beltavia.core.domain;

public interface Repository {
    Entity findEntity(String path);

    boolean isParentEntityPath(String path);
}
