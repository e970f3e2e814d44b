// Stand-in for the maker's job runner: a blob a job reads (source) or writes.
package com.beltavia.jobs.api.model;

public class JobArtifact {

    private String key;
    private String name;
    private boolean source;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSource() {
        return source;
    }

    public void setSource(boolean source) {
        this.source = source;
    }
}
