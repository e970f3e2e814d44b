/*
 * Tests SubmissionService against real collaborators: a file blob store in a temporary folder, a
 * job client over the "outgoing" and "incoming" containers, a domain model registry as context
 * provider and DataModelService backed by an in-memory H2 database. A submitted job exports the
 * data model as XML into "outgoing", stays pending until the job client runs it, then exposes a
 * receipt and lets its outputs be collected, which deletes both the export and the output blob.
 * Stored submissions keep blob keys in the "tax" container, and deleting a submission removes its
 * row and those blobs. The database outlives each test, so every test uses fresh random ids.
 */
package com.beltavia.taxcloud.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.jobs.api.model.Job;
import com.beltavia.jobs.api.model.JobState;
import com.beltavia.jobs.client.rest.JobClient;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.model.SubmissionBase;
import com.beltavia.taxcloud.service.api.model.JobResult;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Persistence;

import org.apache.aries.jpa.support.impl.ResourceLocalJpaTemplate;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubmissionServiceTest
{
    /**
     * Static so one entity manager factory and database serve the whole class; H2 keeps an
     * in-memory database alive while DB_CLOSE_DELAY is -1, even after connections close.
     */
    private static final DataModelService DATA_MODELS = new DataModelService();
    static
    {
        DATA_MODELS.setJpaTemplate(new ResourceLocalJpaTemplate(Persistence.createEntityManagerFactory("taxcloud",
                Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:submissions;DB_CLOSE_DELAY=-1", "javax.persistence.jdbc.user", "sa"))));
    }
    /**
     * A new folder for each test, so blobs never carry over between tests.
     */
    @TempDir
    File dir;
    private final DomainModelPackage module = TestModule.create();
    private final SubmissionService service = new SubmissionService();
    /**
     * A random data model id keeps submission listings apart, since rows stay in the shared
     * database.
     */
    private final UUID dmId = UUID.randomUUID();
    private BlobStore blobs;
    private JobClient jobs;

    @BeforeEach
    void wire()
    {
        blobs = new BlobStore(dir);
        jobs = new JobClient(blobs, "outgoing", "incoming");
        DomainModelRegistry registry = new DomainModelRegistry();
        registry.bindModel(module);
        service.setBlobStore(blobs);
        service.setJobClient(jobs);
        service.setContextProvider(registry);
        service.setSubmissionRepository(DATA_MODELS);
        // These container names must match the ones given to the job client, which reads the
        // export from "outgoing" and writes its output to "incoming".
        service.setOutputContainer("outgoing");
        service.setInputContainer("incoming");
        service.setTaxContainer("tax");
    }

    @Test
    void submitAndFetchResult() throws IOException
    {
        // Submitting exports the data model and records the export as the job's first artifact.
        String id = service.submitJob(base(), Map.of("mode", "SUBMISSION"));
        Job job = service.getJobStatus(id);
        assertEquals(JobState.PENDING, job.getState());
        String exportKey = job.getArtifacts().get(0).getKey();
        byte[] exported = blobs.getBlob(exportKey, "outgoing").getStream().readAllBytes();
        String xml = new String(exported, StandardCharsets.UTF_8);
        assertTrue(xml.contains("<income>200000</income>"), xml);
        // Calculated fields are exported with a calculated flag; 20000 is the tax the module
        // computes for an income of 200000.
        assertTrue(xml.contains("<tax calculated=\"true\">20000</tax>"), xml);
        // Before the job has run there is no result, and asking for it is refused.
        assertThrows(IllegalArgumentException.class, () -> service.getJobResult(id));
        // Outputs of a pending job are not ready, so nothing is copied and the job stays pending.
        assertFalse(service.copyReadyJobOutputs(id));
        assertEquals(JobState.PENDING, job.getState());

        jobs.run(id);
        JobResult result = service.getJobResult(id);
        assertEquals("application/xml", result.getHeaders().get("contentType"));
        assertEquals("receipt.xml", result.getArtifactName());
        try (InputStream in = result.getContent())
        {
            // The receipt produced by the job contains the SHA-256 hex digest of the exported
            // bytes, tying it to this export.
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains(DigestUtils.sha256Hex(exported)));
        }
        String outputKey = job.getArtifacts().get(1).getKey();
        // Copying succeeds once the job has run and removes both the export and the job output
        // from their containers.
        assertTrue(service.copyReadyJobOutputs(id));
        assertNull(blobs.getBlob(exportKey, "outgoing"));
        assertNull(blobs.getBlob(outputKey, "incoming"));
    }

    @Test
    void finalizePendingJob() throws IOException
    {
        // Null job parameters are accepted.
        String id = service.submitJob(base(), null);
        String exportKey = service.getJobStatus(id).getArtifacts().get(0).getKey();
        // Finalizing a pending job cancels it and deletes its export.
        assertTrue(service.finalizeJob(id));
        assertEquals(JobState.CANCELLED, service.getJobStatus(id).getState());
        assertNull(blobs.getBlob(exportKey, "outgoing"));
    }

    @Test
    void storedSubmission() throws IOException
    {
        String id = UUID.randomUUID().toString();
        SubmissionDto submission = new SubmissionDto();
        submission.setId(id);
        submission.setDataModelId(dmId.toString());
        submission.setSubmitterId("anna");
        submission.setTaxDeclarationKey(store("declaration"));
        submission.setReceiptKey(store("receipt"));
        submission.setAttachmentsKey(store("attachments"));
        String debug = store("debug");
        // "Artifacts" maps artifact type to blob key; the artifact lookup below uses it, and
        // deletion also removes the blobs it names.
        submission.setMetaData(Map.of("Artifacts", Map.of("typeSubmissionDebugOutput", debug,
                "typeSubmissionSteOutput", submission.getTaxDeclarationKey())));
        DATA_MODELS.addSubmission(submission);

        assertEquals("declaration", read(service.getTaxDeclarationStream(id)));
        assertEquals("receipt", read(service.getReceiptStream(id)));
        assertEquals("attachments", read(service.getAttachmentsStream(id)));
        assertEquals("debug", read(service.getSubmissionArtifact(id, "typeSubmissionDebugOutput").getStream()));
        assertEquals(List.of(id), service.listSubmissions(dmId.toString()).stream().map(SubmissionDto::getId).toList());
        assertEquals(submission.getReceiptKey(), service.getSubmission(id).getReceiptKey());

        service.deleteSubmission(id);
        assertNull(service.getSubmission(id));
        assertNull(blobs.getBlob(submission.getTaxDeclarationKey(), "tax"));
        // Deletion also removes blobs named only in the metadata, such as the debug output.
        assertNull(blobs.getBlob(debug, "tax"));

        submission.setId(UUID.randomUUID().toString());
        // Reuses the DTO under a new id without metadata, so deletion must also work when no
        // artifact map exists.
        submission.setMetaData(null);
        DATA_MODELS.addSubmission(submission);
        service.deleteSubmission(submission.getId());
        assertNull(service.getSubmission(submission.getId()));
    }

    @Test
    void errors()
    {
        // An unknown job gives null status, while unknown submissions below raise exceptions.
        assertNull(service.getJobStatus("no-job"));
        assertThrows(IllegalArgumentException.class, () -> service.getTaxDeclarationStream("no-submission"));
        assertThrows(IllegalArgumentException.class, () -> service.getReceiptStream("no-submission"));
        assertThrows(IllegalArgumentException.class, () -> service.getAttachmentsStream("no-submission"));
        assertThrows(AttachmentNotFoundException.class, () -> service.getSubmissionArtifact("no-submission", "typeSubmissionDebugOutput"));
    }

    /** a data model with an income, as a session fills it */
    private SubmissionBase base()
    {
        // The facade is created directly with null collaborators, which is enough to fill values
        // before export.
        AttachmentModelFacade session = new AttachmentModelFacade(module, null, null, null);
        session.setValue("/income", "/", "200000");
        SubmissionBase base = new SubmissionBase();
        base.setDmId(dmId);
        base.setModelKey("income-2024");
        // The model state is the data model the session filled, so the export carries the income
        // of 200000.
        base.setModelState(session.getDataModel());
        return base;
    }

    private String store(String text) throws IOException
    {
        // Stores the text in the "tax" container and returns the generated key.
        return blobs.storeBlob(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "tax", null);
    }

    private static String read(InputStream in) throws IOException
    {
        // The stream passed in is closed once read, whatever happens.
        try (in)
        {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
