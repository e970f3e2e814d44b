/*
 * Runs submissions through an external job runner and serves the blobs that belong to stored
 * submissions. submitJob exports the submission's data model into a blob in outputContainer that
 * expires after one hour, then submits a job whose single source artifact is that blob. The
 * runner's non-source artifacts are read from inputContainer, and the cleanup methods choose the
 * container by the same source flag. Stored submissions come from SubmissionRepository, and their
 * tax declaration, receipt, attachments and extra artifact blobs all live in taxContainer. Each
 * IOException is rethrown as an unchecked CodecException.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.storage.api.BlobContent;
import com.beltavia.storage.api.BlobInfo;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.core.datamodel.export.ExportOptions;
import com.beltavia.core.datamodel.export.config.jaxb.Config;
import com.beltavia.core.datamodel.export.xml.DataModelExporter;
import com.beltavia.jobs.api.model.Job;
import com.beltavia.jobs.api.model.JobArtifact;
import com.beltavia.jobs.api.model.JobState;
import com.beltavia.jobs.client.rest.JobClient;
import com.beltavia.jobs.client.rest.JobClientException;
import com.beltavia.taxcloud.model.SubmissionBase;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.service.LicenseService;
import com.beltavia.taxcloud.service.SubmissionRepository;
import com.beltavia.taxcloud.service.api.model.JobResult;
import com.beltavia.taxcloud.service.api.service.SubmissionGateway;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.service.exception.CodecException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmissionService implements SubmissionGateway {

    /**
     * Metadata key whose value maps artifact ids to blob keys in taxContainer.
     */
    private static final String ARTIFACTS_KEY = "Artifacts";

    private static final Logger logger = LoggerFactory.getLogger(SubmissionService.class);

    /**
     * Holds the exported submission blobs that are sent to the runner as source artifacts.
     */
    private String outputContainer;
    
    /**
     * Holds runner outputs, meaning the artifacts not marked as source.
     */
    private String inputContainer;
    
    /**
     * Holds the blobs of stored submissions.
     */
    private String taxContainer;
    
    private JobClient jobClient;
    
    private LicenseService contextProvider;
    
    private BlobStore blobStore;

    private SubmissionRepository submissionRepository;

    public void setSubmissionRepository(SubmissionRepository submissionRepository) {
        this.submissionRepository = submissionRepository;
    }
    
    public void setBlobStore(BlobStore blobStore) {
    	this.blobStore = blobStore;
    }

    public void setContextProvider(LicenseService contextProvider) {
        this.contextProvider = contextProvider;
    }

    public void setJobClient(JobClient jobClient) {
        this.jobClient = jobClient;
    }

    public void setOutputContainer(String outputContainer) {
        this.outputContainer = outputContainer;
    }

    public void setInputContainer(String inputContainer) {
        this.inputContainer = inputContainer;
    }
    
    public void setTaxContainer(String taxContainer) {
        this.taxContainer = taxContainer;
    }

    /**
     * Exports the data model of the submission and stores it as a blob.
     * 
     * @param base the submission to export
     * @return the key of the stored blob
     */
    private String storeExportedSubmission(SubmissionBase base) {
        try {
            // 1 check and prepare
        	String modelKey = base.getModelKey();
            
        	// Overridden and calculated attributes and dynamic indexes are all included in the
        	// export.
        	Config config = new Config();
            config.setExportAttributeOverridden(Boolean.TRUE);
            config.setExportAttributeCalculated(Boolean.TRUE);
            config.setExportDynamicIndex(Boolean.TRUE);
            
            DataModelExporter exporter = new DataModelExporter();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The domain model is looked up by the submission's model key, while the values come
            // from the submission's own model state.
            exporter.export(
            		out, 
            		contextProvider.getModel(modelKey).getDomainModel(), 
            		base.getModelState(), 
            		config, 
            		new ExportOptions(),
            		null);

            // write new blob
            BlobInfo blobInfo = new BlobInfo();
            blobInfo.setCreatedAt(new java.util.Date());
            // flag this declaration as persistent blob.
            blobInfo.setPersistent(true);
            // The blob is flagged persistent yet set to expire one hour after this call.
            blobInfo.setExpiresAt(DateUtils.addHours(new Date(), 1));
            
            return blobStore.storeBlob(new ByteArrayInputStream(out.toByteArray()), outputContainer, blobInfo);
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    @Override
    public String submitJob(SubmissionBase base, Map<String, Object> jobMetaData) {
        try {
        	// The export is stored before the job is built, so an export failure leaves no job
        	// behind.
        	String exportedKey = storeExportedSubmission(base);
        	Job job = new Job();
        	// Jobs are named by the data model id and carry the caller's metadata unchanged.
        	job.setName(base.getDmId().toString());
        	job.setMetaData(jobMetaData);
        	
        	JobArtifact input = new JobArtifact();
            input.setKey(exportedKey);
            input.setSource(true);
            job.getArtifacts().add(input);
            
            // submit job to runner
            return jobClient.submit(job);
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    @Override
	public Job getJobStatus(String jobId) {
        try {
            return jobClient.getJob(jobId);
        } catch (JobClientException error) {
        	// A client error response is logged and reported as null, while other IO errors become
        	// CodecException.
        	logger.info("Error response when asking for old job status {}: {}", jobId, error.getMessage());
        	return null;
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
	}

    @Override
    public boolean copyReadyJobOutputs(String jobId) {
        try {
            Job job = jobClient.getJob(jobId);
            // Nothing is copied here. Once the job is READY, all of its artifact blobs are
            // deleted, source ones from outputContainer and the rest from inputContainer, and the
            // return value tells whether that happened.
            boolean ready = job != null && JobState.READY.equals(job.getState());
            if (ready) {
                // delete inputs and outputs
                for (JobArtifact artifact : job.getArtifacts()) {
                	blobStore.deleteBlob(artifact.getKey(), artifact.isSource() ? outputContainer : inputContainer);
                }
            }
            return ready;
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    @Override
    public boolean finalizeJob(String jobId) {
        try {
            Job job = jobClient.getJob(jobId);
            if (job == null) {
                return false;
            }
            // Only a pending job is cancelled. Artifacts are deleted in every state, and false is
            // returned only when the runner has no such job.
            if (job.getState() == JobState.PENDING) {
                // cancel pending job
                jobClient.cancel(jobId);
            }
            // delete inputs and outputs
            for (JobArtifact artifact : job.getArtifacts()) {
            	blobStore.deleteBlob(artifact.getKey(), artifact.isSource() ? outputContainer : inputContainer);
            }
            return true;
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    @Override
    public JobResult getJobResult(String jobId) {
        try {
            // 1 load and check job status
            Job job = jobClient.getJob(jobId);
            // A missing job and a job that is not yet READY are rejected the same way.
            if ((job == null) || !JobState.READY.equals(job.getState())) {
                throw new IllegalArgumentException("Job not ready: " + jobId);
            }

            // 2 lookup blob
            String key = null;
            JobResult result = new JobResult();
            
            // The first artifact not marked as source is taken as the output, and its name is
            // copied to the result.
            for (JobArtifact artifact : job.getArtifacts()) {
            	if (!artifact.isSource()) {
            		key = artifact.getKey();
            		result.setArtifactName(artifact.getName());
            		break;
            	}
            }
            
            // A READY job without any output artifact is reported with the same not-ready message.
            if (key == null) {
            	throw new IllegalArgumentException("Job not ready: " + jobId);
            }
            
            BlobContent blob = blobStore.getBlob(key, inputContainer);

            // 3 sanity checks
            if (blob == null) {
                throw new IllegalArgumentException("Job output does not exist: " + jobId);
            }
            // The blob's content-type header is used only when the result does not already carry a
            // contentType.
            if (result.getHeaders().get("contentType") == null) {
                result.getHeaders().put("contentType", blob.getInfo().getHeader("content-type"));
            }
            // 4 get content
            result.setContent(blob.getStream());
            // The blob stream is handed out open; the caller reads and closes it.
            return result;
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    @Override
    public InputStream getTaxDeclarationStream(String submissionId) {
        try {
            // 1 get record
            SubmissionDto submission = submissionRepository.getSubmission(submissionId);
            if (submission == null) {
                throw new IllegalArgumentException("Submission is not found: " + submissionId);
            }
            // 2 lookup blob
            BlobContent blob = blobStore.getBlob(submission.getTaxDeclarationKey(), taxContainer);
            if (blob == null) {
                throw new IllegalArgumentException("Tax declaration blob does not exist: " + submissionId);
            }

            // 3 stream result
            return blob.getStream();
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
    }
    
    @Override
	public InputStream getAttachmentsStream(String submissionId) {
    	try {
    		// 1 get record
    		SubmissionDto submission = submissionRepository.getSubmission(submissionId);
    		if (submission == null) {
    			throw new IllegalArgumentException("Submission is not found: " + submissionId);
    		}
    		// A submission without an attachments key has no ZIP, so null is returned, while a key
    		// whose blob is missing is an error.
    		if (submission.getAttachmentsKey() == null) {
    			return null;
    		}
    		// 2 lookup blob
    		BlobContent blob = blobStore.getBlob(submission.getAttachmentsKey(), taxContainer);
    		if (blob == null) {
    			throw new IllegalArgumentException("Attachments ZIP blob does not exist: " + submissionId);
    		}

    		// 3 stream result
    		return blob.getStream();
    	} catch (IOException e) {
    		throw new CodecException(e.getMessage(), e);
    	}
	}

    @Override
    public InputStream getReceiptStream(String submissionId) {
        try {
            // 1 get record
            SubmissionDto submission = submissionRepository.getSubmission(submissionId);
            if (submission == null) {
                throw new IllegalArgumentException("Submission is not found: " + submissionId);
            }
            // 2 lookup blob
            BlobContent blob = blobStore.getBlob(submission.getReceiptKey(), taxContainer);
            if (blob == null) {
                throw new IllegalArgumentException("Submission receipt blob does not exist: " + submissionId);
            }

            // 3 stream result
            return blob.getStream();
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    @Override
    public BlobContent getSubmissionArtifact(String submissionId, String artifactId) {
        try {
            // 1 get record
            SubmissionDto submission = submissionRepository.getSubmission(submissionId);
            if (submission == null) {
                throw new AttachmentNotFoundException("Submission not found: " + submissionId);
            }
            // 2 lookup key
            Map<String, String> keys = null;
            if (submission.getMetaData() != null) {
                // The metadata value is cast unchecked to a map from artifact id to blob key.
                keys = (Map<String, String>)submission.getMetaData().get(ARTIFACTS_KEY);
            }
            BlobContent artifactContent = null;
            if (keys != null && keys.containsKey(artifactId))
            {
                // 3 get blob
                artifactContent = blobStore.getBlob(keys.get(artifactId), taxContainer);
            }
            // Missing metadata, an unknown artifact id and a missing blob all end in the same
            // not-found error.
            if (artifactContent == null) {
                throw new AttachmentNotFoundException("Requested submission artifact doesn't exist");
            }
            return artifactContent;
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    @Override
	public List<SubmissionDto> listSubmissions(String dmId) {
		// UUID.fromString throws IllegalArgumentException for a malformed id.
		return submissionRepository.getSubmissions(UUID.fromString(dmId));
	}

    @Override
    public SubmissionDto getSubmission(String id) {
        return submissionRepository.getSubmission(id);
    }

    @Override
    public void deleteSubmission(String id) {
        try {
            // 1 load record
            SubmissionDto submission = getSubmission(id);
            if (submission == null) {
                throw new AttachmentNotFoundException("Submission not found: " + id);
            }
            // 2 delete blobs
            if (StringUtils.isNotEmpty(submission.getTaxDeclarationKey())) {
                // Null or empty keys are skipped, so submissions without a receipt or attachments
                // are still deleted.
                blobStore.deleteBlob(submission.getTaxDeclarationKey(), taxContainer);
            }
            if (StringUtils.isNotEmpty(submission.getReceiptKey())) {
                blobStore.deleteBlob(submission.getReceiptKey(), taxContainer);
            }
            if (StringUtils.isNotEmpty(submission.getAttachmentsKey())) {
                blobStore.deleteBlob(submission.getAttachmentsKey(), taxContainer);
            }
            // Extra artifact blobs come from the Artifacts metadata map. Like the others, they are
            // removed before the record, so a failing blob delete leaves the record in place for
            // another attempt.
            Map<String, String> keys = null;
            if (submission.getMetaData() != null) {
                keys = (Map<String, String>)submission.getMetaData().get(ARTIFACTS_KEY);
            }
            if (keys != null)
            {
                for (Map.Entry<String, String> e : keys.entrySet()) {
                    String key = e.getValue();
                    // Artifact keys equal to one of the three keys above are skipped, so a blob
                    // already deleted is not deleted a second time.
                    if (!StringUtils.equals(key, submission.getTaxDeclarationKey()) && 
                        !StringUtils.equals(key, submission.getReceiptKey()) &&
                        !StringUtils.equals(key, submission.getAttachmentsKey())) {
                        blobStore.deleteBlob(key, taxContainer);
                    }
                }
            }
            // 3 delete record
            submissionRepository.deleteSubmission(id);
        } catch (IOException e) {
            throw new CodecException(e.getMessage(), e);
        }
    }
}
