/*
 * Tests PdfScannerImporter, which stores uploaded scans as scanner jobs and turns them into model
 * data, anchor documents or receipts with thumbnails. The importer, the scanner job DAO and JPA
 * share one in-memory H2 database, so a job written through the DAO is visible to the importer and
 * attachment rows can be checked through JPA. The scan helper stores a one-page PDF and then
 * updates the job itself with a file name, a status and, if given, page XML. Each test then calls
 * one importer path on that job id and checks the model, the attachment rows, the thumbnail job
 * and whether the job is gone afterwards.
 */
package com.beltavia.taxcloud.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.module.domain.api.DuplicateItemException;
import com.beltavia.module.domain.api.ImportDataException;
import com.beltavia.module.domain.api.ImporterRegistry;
import com.beltavia.pdfscanner.dao.ScannerJob;
import com.beltavia.pdfscanner.dao.impl.ScannerJobDaoImpl;
import com.beltavia.storage.api.BlobInfo;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.service.api.model.ScanJobInfo;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.service.exception.FileTooLargeException;
import com.beltavia.thumbnail.dao.ThumbnailService;
import com.beltavia.thumbnail.dao.ThumbnailStatus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Persistence;

import org.apache.aries.jpa.support.impl.ResourceLocalJpaTemplate;
import org.apache.aries.jpa.template.JpaTemplate;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfScannerImporterTest
{
    /**
     * The URL matches the one given to dataSource, so JPA and the JDBC users of the importer and
     * scanner see the same tables.
     */
    private static final JpaTemplate JPA = new ResourceLocalJpaTemplate(Persistence.createEntityManagerFactory("taxcloud",
            Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:scans;DB_CLOSE_DELAY=-1", "javax.persistence.jdbc.user", "sa")));
    /**
     * An XML page whose id, institution and total the statement importer maps into a new tax
     * statement element.
     */
    private static final String STATEMENT = "<taxStatement id=\"CH-2024-1\"><institution>Bank</institution><total>1200</total></taxStatement>";
    @TempDir
    File dir;
    private final AttachmentModelFacade context = new AttachmentModelFacade(TestModule.create(), null, null, null);
    private final DataModel model = context.getDataModel();
    private final PdfScannerImporter importer = new PdfScannerImporter();
    private final ScannerJobDaoImpl scanner = new ScannerJobDaoImpl();
    private final JdbcDataSource dataSource = new JdbcDataSource();
    private BlobStore blobs;
    private ThumbnailService thumbnails;

    /**
     * Runs before each test because the temporary folder is injected only after construction; the
     * data source and both DAOs are set up again on each run.
     */
    @BeforeEach
    void wire()
    {
        dataSource.setURL("jdbc:h2:mem:scans;DB_CLOSE_DELAY=-1");
        dataSource.setUser("sa");
        blobs = new BlobStore(dir);
        thumbnails = new ThumbnailService(blobs);
        ImporterRegistry importers = new ImporterRegistry();
        TestModule.registerImporters(importers);
        importer.setBlobStore(blobs);
        // The tenant id "scans" is also the bucket in which storeScan puts the blob, which
        // storeScan checks with getBlob(blob, "scans").
        importer.setTenantId("scans");
        importer.setClientId("web");
        importer.setThumbnailDao(thumbnails);
        importer.setImporterRegistry(importers);
        importer.setJpaTemplate(JPA);
        importer.setAttachmentDao(new JpaAttachmentDao());
        importer.setDataSource(dataSource);
        scanner.setDataSource(dataSource);
    }

    @Test
    void storeScan() throws IOException
    {
        // Status and file name come from the scan helper, while the page count of 1 comes from the
        // one-page PDF.
        String id = scan(STATEMENT);
        ScanJobInfo info = importer.getJobInfo(id);
        assertEquals("scan.pdf", info.getFileName());
        assertEquals("SCANNED", info.getStatus());
        assertNotNull(info.getCreatedAt());
        assertEquals(1, info.getPageCount());

        String blob = scanner.find(id).getBlobId();
        // deleteJob returns true for an existing job and removes both the job and its stored blob.
        assertTrue(importer.deleteJob(id));
        assertNull(importer.getJobInfo(id));
        assertNull(blobs.getBlob(blob, "scans"));
    }

    @Test
    void importStatementOnce() throws IOException
    {
        String first = importer.importJob(context, scan(STATEMENT), "statement").getContentKey();
        ElementScope statement = model.getElements(model.getRootScope(), "/taxStatements/taxStatement").get(0);
        // The content key is the anchor id A3, an @ and the scope of the new statement element.
        assertEquals("A3@" + statement, first);
        assertEquals("Bank", model.getValue(statement, "/taxStatements/taxStatement/institution", null));
        assertEquals(new BigDecimal("1200"), model.getValue(statement, "/taxStatements/taxStatement/total", null));

        // Only the case of the id differs, so the duplicate check ignores case and the import is
        // refused.
        String again = scan(STATEMENT.replace("CH-2024-1", "ch-2024-1"));
        assertThrows(DuplicateItemException.class, () -> importer.importJob(context, again, "statement"));

        String second = importer.importJob(context, scan(STATEMENT.replace("CH-2024-1", "CH-2024-2")), "statement").getContentKey();
        assertEquals("A3@" + model.getElements(model.getRootScope(), "/taxStatements/taxStatement").get(1), second);
        // createAnchorDocument takes the content key of the second statement, and the attachment
        // it makes carries that key as its anchor identifier.
        Attachment attachment = context.getAttachment(importer.createAnchorDocument(context, scan(null), second));
        assertEquals(second, attachment.getAnchorIdentifier());
        // Anchor A3 gives field code F300, while A2 in the next test gives F200.
        assertEquals("F300", attachment.getFieldCode());
    }

    @Test
    void createAnchorDocument() throws IOException
    {
        String id = scan(null);
        String blob = scanner.find(id).getBlobId();
        Attachment attachment = context.getAttachment(importer.createAnchorDocument(context, id, "A2"));
        // The attachment's uuid is the id of the scan's blob.
        assertEquals(blob, attachment.getUuid());
        assertEquals("scan.pdf", attachment.getFileName());
        assertEquals("F200", attachment.getFieldCode());
        // The thumbnail job is run directly here, so its status can be checked as READY at once.
        thumbnails.run(attachment.getUuidThumbnailJob());
        assertEquals(ThumbnailStatus.READY, thumbnails.getJob(attachment.getUuidThumbnailJob()).getStatus());
        // Making the anchor document uses up the scanner job, so its info is gone.
        assertNull(importer.getJobInfo(id));
    }

    @Test
    void scheduleThumbnailJob() throws IOException
    {
        UUID dmId = UUID.randomUUID();
        String id = scan(null);
        String blob = scanner.find(id).getBlobId();
        // Adds a new /receipts element in the root scope and a matching attachment row keyed by
        // the generated ref and the data model id.
        importer.scheduleThumbnailJob(dmId, context, id, "/receipts", "/");
        ElementScope receipt = model.getElements(model.getRootScope(), "/receipts").get(0);
        String ref = (String) model.getValue(receipt, "/receipts/ref", null);
        AttachmentDto row = JPA.txExpr(em -> new JpaAttachmentDao().findByRef(em, ref, dmId));
        assertEquals(blob, row.getBlobName());
        assertEquals("scan.pdf", row.getMetadata().get("fileName"));
        // The thumbnail job id is kept only in the row's metadata, so it is read from there to run
        // the job.
        String thumbnailJob = (String) row.getMetadata().get("uuidThumbnailJob");
        thumbnails.run(thumbnailJob);
        assertEquals(ThumbnailStatus.READY, thumbnails.getJob(thumbnailJob).getStatus());
        assertNull(importer.getJobInfo(id));
    }

    @Test
    void errors() throws IOException
    {
        importer.setMaxSizeMb(1);
        // With a 1 MB limit, 1024 * 1024 + 1 bytes is one byte over and is refused.
        assertThrows(FileTooLargeException.class, () -> importer.storeScan(new ByteArrayInputStream(new byte[1024 * 1024 + 1]), new BlobInfo()));
        // An unknown job id and an unknown importer name both fail as not found.
        assertThrows(AttachmentNotFoundException.class, () -> importer.importJob(context, "no-job", "statement"));
        String id = scan(null);
        assertThrows(AttachmentNotFoundException.class, () -> importer.importJob(context, id, "no-importer"));
        // This scan has no XML pages, so the statement importer has no data to read and fails.
        assertThrows(ImportDataException.class, () -> importer.importJob(context, id, "statement"));
        // Once the data source is removed, job lookups fail with IllegalStateException instead of
        // returning null.
        importer.unsetDataSource(dataSource);
        assertThrows(IllegalStateException.class, () -> importer.getJobInfo(id));
    }

    /** a one-page PDF stored as scan, read by the scanner (the XML of its page, if any) */
    private String scan(String xml) throws IOException
    {
        BlobInfo meta = new BlobInfo();
        meta.setString("filename", "scan.pdf");
        // The PDF comes from AttachmentServiceTest, so both tests work on the same one-page
        // document.
        String id = importer.storeScan(new ByteArrayInputStream(AttachmentServiceTest.pdf()), meta);
        // The test plays the scanner's part: it reads the job back, copies the file name from the
        // blob's info, marks it SCANNED and adds the page XML before saving it.
        ScannerJob job = scanner.find(id);
        job.setFileName(blobs.getBlob(job.getBlobId(), job.getBucket()).getInfo().getFileName());
        job.setStatus("SCANNED");
        if (xml != null)
        {
            job.getXmlData().add(xml);
        }
        scanner.update(job);
        return id;
    }
}
