// Stand-in for the maker's job runner: an error answer of the runner, e.g. for an unknown job.
package com.beltavia.jobs.client.rest;

import java.io.IOException;

public class JobClientException extends IOException {

    private static final long serialVersionUID = 1L;

    public JobClientException(String message) {
        super(message);
    }
}
