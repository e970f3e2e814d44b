// Stand-in for the maker's module API: the outcome of an import, with the key of the content it added.
package com.beltavia.module.domain.api;

public class ImportResult {

    private String contentKey;

    public String getContentKey() {
        return contentKey;
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }
}
