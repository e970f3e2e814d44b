// Stand-in for the maker's job runner: a job, its state and artifacts.
package com.beltavia.jobs.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Job {

    private String id;
    private String name;
    private Map<String, Object> metaData;
    private JobState state;
    private final List<JobArtifact> artifacts = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    public void setMetaData(Map<String, Object> metaData) {
        this.metaData = metaData;
    }

    public JobState getState() {
        return state;
    }

    public void setState(JobState state) {
        this.state = state;
    }

    public List<JobArtifact> getArtifacts() {
        return artifacts;
    }
}
