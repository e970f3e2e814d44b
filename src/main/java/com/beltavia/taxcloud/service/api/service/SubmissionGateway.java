/*
 * Declares the job side of filing a data model and the read side of stored submissions. submitJob
 * takes a SubmissionBase with job metadata and returns a String id, which the job methods then
 * take. The remaining methods look submissions up by submission id to open streams or artifacts,
 * or list them by data model id.
 */
package com.beltavia.taxcloud.service.api.service;

import com.beltavia.jobs.api.model.Job;
import com.beltavia.storage.api.BlobContent;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.model.SubmissionBase;
import com.beltavia.taxcloud.service.api.model.JobResult;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** files data models with the tax office through jobs and serves the stored submissions */
public interface SubmissionGateway {

	String submitJob(SubmissionBase base, Map<String, Object> jobMetaData);

	Job getJobStatus(String jobId);

	boolean copyReadyJobOutputs(String jobId);

	boolean finalizeJob(String jobId);

	JobResult getJobResult(String jobId);

	InputStream getTaxDeclarationStream(String submissionId);

	InputStream getAttachmentsStream(String submissionId);

	InputStream getReceiptStream(String submissionId);

	BlobContent getSubmissionArtifact(String submissionId, String artifactId);

	List<SubmissionDto> listSubmissions(String dmId);

	SubmissionDto getSubmission(String id);

	void deleteSubmission(String id);
}
