// Stand-in for the maker's job runner: the states of a job.
package com.beltavia.jobs.api.model;

public enum JobState {
    PENDING, READY, CANCELLED
}
