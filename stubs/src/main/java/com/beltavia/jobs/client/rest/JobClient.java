// Stand-in for the maker's job runner: jobs kept in memory; running one files its source blob and writes a receipt as output.
package com.beltavia.jobs.client.rest;

import com.beltavia.core.util.IdFactory;
import com.beltavia.jobs.api.model.Job;
import com.beltavia.jobs.api.model.JobArtifact;
import com.beltavia.jobs.api.model.JobState;
import com.beltavia.storage.api.BlobContent;
import com.beltavia.storage.api.BlobInfo;
import com.beltavia.storage.api.BlobStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;

public class JobClient {

    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final BlobStore blobStore;
    private final String sourceBucket;
    private final String outputBucket;

    /** a runner reading sources from one bucket of the blob store and writing outputs to another */
    public JobClient(BlobStore blobStore, String sourceBucket, String outputBucket) {
        this.blobStore = blobStore;
        this.sourceBucket = sourceBucket;
        this.outputBucket = outputBucket;
    }

    public String submit(Job job) throws IOException {
        job.setId(IdFactory.newId().toString());
        job.setState(JobState.PENDING);
        jobs.put(job.getId(), job);
        return job.getId();
    }

    public Job getJob(String id) throws IOException {
        Job job = jobs.get(id);
        if (job == null) {
            throw new JobClientException("404 Job not found: " + id);
        }
        return job;
    }

    /** stops a pending job; true if the job had already run (its outputs are ready) */
    public boolean cancel(String id) throws IOException {
        Job job = getJob(id);
        if (job.getState() == JobState.PENDING) {
            job.setState(JobState.CANCELLED);
        }
        return job.getState() == JobState.READY;
    }

    /** runs a pending job: the receipt of its source blobs (name, size, SHA-256) becomes its output artifact */
    public void run(String id) throws IOException {
        Job job = getJob(id);
        if (job.getState() != JobState.PENDING) {
            return;
        }
        StringBuilder receipt = new StringBuilder("<receipt job=\"" + id + "\" name=\"" + job.getName() + "\">");
        for (JobArtifact artifact : job.getArtifacts()) {
            BlobContent blob = artifact.isSource() ? blobStore.getBlob(artifact.getKey(), sourceBucket) : null;
            if (blob != null) {
                try (InputStream in = blob.getStream()) {
                    receipt.append("<filed size=\"").append(blob.getInfo().getLongMetadata("length")).append("\" sha256=\"")
                            .append(DigestUtils.sha256Hex(in)).append("\"/>");
                }
            }
        }
        receipt.append("</receipt>");
        BlobInfo info = new BlobInfo();
        info.setString("filename", "receipt.xml");
        info.setString("content-type", "application/xml");
        JobArtifact output = new JobArtifact();
        output.setName("receipt.xml");
        output.setKey(blobStore.storeBlob(new ByteArrayInputStream(receipt.toString().getBytes(StandardCharsets.UTF_8)), outputBucket, info));
        job.getArtifacts().add(output);
        job.setState(JobState.READY);
    }
}
