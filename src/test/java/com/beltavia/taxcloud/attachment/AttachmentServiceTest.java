/*
 * Runs the attachment service and the snapshare client end to end against a blob store in a
 * temporary directory, an in-memory H2 database shared by all tests and a local snapshare server.
 * wire builds fresh collaborators and starts the server before each test, and stop shuts the
 * server down afterwards. Uploads go through upload and listings through list, while transfer and
 * file write snapshare rows straight into the database. Checks read back through the model facade,
 * the blob store and JPA queries.
 */
package com.beltavia.taxcloud.attachment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.core.config.app.AppSettings;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.snapshare.server.SnapshareServer;
import com.beltavia.storage.api.BlobInfo;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.model.AttachmentFilter;
import com.beltavia.taxcloud.persistence.entity.SnapshareTransfer;
import com.beltavia.taxcloud.persistence.entity.SnapshareTransferFile;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.service.exception.CodecException;
import com.beltavia.taxcloud.service.exception.FileTooLargeException;
import com.beltavia.taxcloud.service.transfer.api.TransferRequest;
import com.beltavia.taxcloud.service.transfer.api.TransferResult;
import com.beltavia.thumbnail.dao.ThumbnailService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.persistence.Persistence;

import org.apache.aries.jpa.support.impl.ResourceLocalJpaTemplate;
import org.apache.aries.jpa.template.JpaTemplate;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AttachmentServiceTest
{
    /**
     * Static, so every test shares one entity manager factory. DB_CLOSE_DELAY=-1 keeps the
     * in-memory database alive while the JVM runs, so rows outlive a test; the queries here stay
     * apart by filtering on each instance's random dmId.
     */
    private static final JpaTemplate JPA = new ResourceLocalJpaTemplate(Persistence.createEntityManagerFactory("taxcloud",
            Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:attachments;DB_CLOSE_DELAY=-1", "javax.persistence.jdbc.user", "sa")));
    /**
     * JUnit fills this with a new empty directory for each test, so every blob store starts empty.
     */
    @TempDir
    File dir;
    private final DomainModelPackage module = TestModule.create();
    /**
     * Facade on the test module with three null collaborators; tests read values and attachments
     * through it to see what the service wrote into the model.
     */
    private final AttachmentModelFacade context = new AttachmentModelFacade(module, null, null, null);
    private final UUID dmId = UUID.randomUUID();
    private final AttachmentServiceImpl service = new AttachmentServiceImpl();
    private final SnapshareClient snapshare = new SnapshareClient();
    private final SnapshareServer server = new SnapshareServer();
    private BlobStore blobs;
    private ThumbnailService thumbnails;
    private byte[] pdf;

    /**
     * Runs on each fresh instance. The service gets the store, the thumbnail service, two bucket
     * names, JPA, a DAO and the registry as its license service, and the client is pointed at the
     * started server.
     */
    @BeforeEach
    void wire() throws IOException
    {
        pdf = pdf();
        blobs = new BlobStore(dir);
        thumbnails = new ThumbnailService(blobs);
        DomainModelRegistry registry = new DomainModelRegistry();
        registry.bindModel(module);
        service.setStorage(blobs);
        service.setThumbnailService(thumbnails);
        service.setBucketName("attachments");
        service.setThumbnailBucketName("thumbnails");
        service.setJpaTemplate(JPA);
        service.setAttachmentDao(new JpaAttachmentDao());
        service.setLicenseService(registry);
        // Started before its base URL is read; snapshareTransfer sets the URL again after a
        // restart, so the client does not treat the address as fixed.
        server.start();
        snapshare.setSettings(new AppSettings());
        snapshare.setJpaTemplate(JPA);
        snapshare.setBaseUrl(server.getBaseUrl());
    }

    @AfterEach
    void stop()
    {
        server.stop();
    }

    @Test
    void storeUpload() throws IOException
    {
        // Without an anchor, the upload returns a scope, and the ref is read from /receipts/ref in
        // that scope. The stored row keeps the name under fileName, and its blob holds exactly the
        // uploaded bytes.
        String scope = upload(null, "/receipts", pdf);
        String ref = (String) context.readValue("/receipts/ref", scope);
        AttachmentDto row = list(ref).get(0);
        assertEquals("receipt.pdf", row.getMetadata().get("fileName"));
        assertArrayEquals(pdf, blobs.getBlob(row.getBlobName(), "attachments").getStream().readAllBytes());

        // With anchor A2 and no path, the call returns an element id instead; the model attachment
        // read back has field code F200 and an existing blob.
        String element = upload("A2", null, pdf);
        assertEquals("receipt.pdf", context.getAttachment(element).getFileName());
        assertEquals("F200", context.getAttachment(element).getFieldCode());
        assertNotNull(blobs.getBlob(context.getAttachment(element).getUuid(), "attachments"));
    }

    @Test
    void listAttachments() throws IOException
    {
        String pdfRef = (String) context.readValue("/receipts/ref", upload(null, "/receipts", pdf));
        // Plain text under a .pdf name makes its thumbnail job fail, and the failure is recorded
        // as thumbnailError instead of a thumbnail blob.
        String textRef = (String) context.readValue("/receipts/ref", upload(null, "/receipts", "no pdf".getBytes()));
        // Thumbnail jobs are run by hand here, one for each listed row, using the job id stored
        // under uuidThumbnailJob.
        list(null).forEach(a -> thumbnails.run((String) a.getMetadata().get("uuidThumbnailJob")));
        assertNotNull(blobs.getBlob((String) list(pdfRef).get(0).getMetadata().get("uuidThumbnail"), "thumbnails"));
        assertNotNull(list(textRef).get(0).getMetadata().get("thumbnailError"));
        assertEquals(2, list(null).size());

        TransferResult done = snapshare.createTransfer(request("Receipt"));
        String blob = blobs.storeBlob(new ByteArrayInputStream(pdf), "snapshare", info("scan.pdf"));
        JPA.tx(em -> em.persist(file(done.getRequestId(), blob)));
        // Adds a second transfer row that expired a second ago, next to the registered transfer
        // with its SUCCESS file.
        transfer(new Date(System.currentTimeMillis() - 1000));
        // Called for its side effect: listing turns the finished file into a model attachment
        // named scan.pdf, whose uuid is the stored blob, and leaves no SnapshareTransfer row for
        // dmId, neither the registered one nor the expired one.
        list(null);
        assertEquals(List.of("scan.pdf"), context.getAttachments().stream().map(Attachment::getFileName).toList());
        assertEquals(blob, context.getAttachments().get(0).getUuid());
        assertEquals(0L, (long) JPA.txExpr(em -> em.createQuery("select count(st) from SnapshareTransfer st where st.dataModelId = :id")
                .setParameter("id", dmId).getSingleResult()));
    }

    @Test
    void listFileInfos() throws IOException
    {
        module.setCloudKey("cloud-licence");
        String element = upload("A1", null, pdf);
        // Valid for another minute, so it is still open and is listed as the second file info,
        // after the upload.
        SnapshareTransfer open = transfer(new Date(System.currentTimeMillis() + 60000));
        // Before its thumbnail job runs, the upload is reported as not ready.
        assertFalse(service.listFileInfos(dmId, context).get(0).isThumbnailReady());

        // Once the job has run, the info is ready and active, and its size equals the uploaded
        // byte count.
        thumbnails.run(context.getAttachment(element).getUuidThumbnailJob());
        List<Attachment> infos = service.listFileInfos(dmId, context);
        assertTrue(infos.get(0).isThumbnailReady());
        assertTrue(infos.get(0).isActive());
        assertEquals(pdf.length, infos.get(0).getFileSize());
        assertEquals(open.getTransferId(), infos.get(1).getSnapshareId());
    }

    @Test
    void convertedPdfReplacesTheUpload() throws IOException
    {
        module.setCloudKey("cloud-licence");
        String element = upload("A1", null, pdf);
        String upload = context.getAttachment(element).getUuid();
        String job = context.getAttachment(element).getUuidThumbnailJob();
        thumbnails.run(job);
        byte[] converted = "converted".getBytes();
        // Gives the finished job a separately stored blob as its PDF. The next listing reports
        // that blob's filename and size, opening the element serves its bytes, and the original
        // upload's blob is gone.
        thumbnails.getJob(job).setPdfId(blobs.storeBlob(new ByteArrayInputStream(converted), "attachments", info("scan.pdf")));

        Attachment attachment = service.listFileInfos(dmId, context).get(0);
        assertTrue(attachment.isThumbnailReady());
        assertEquals("scan.pdf", attachment.getFileName());
        assertEquals(converted.length, attachment.getFileSize());
        assertArrayEquals(converted, service.openResource(dmId, context, element).getStream().readAllBytes());
        assertNull(blobs.getBlob(upload, "attachments"));
    }

    @Test
    void openAndDelete() throws IOException
    {
        module.setCloudKey("cloud-licence");
        String element = upload("A1", null, pdf);
        String job = context.getAttachment(element).getUuidThumbnailJob();
        thumbnails.run(job);
        // ImageIO decoding the thumbnail stream into a non-null image shows it is a readable
        // picture.
        assertNotNull(ImageIO.read(service.openThumbnail(dmId, context, element).getStream()));
        assertArrayEquals(pdf, service.openResource(dmId, context, element).getStream().readAllBytes());
        Attachment attachment = context.getAttachment(element);
        // Deleting an element removes the model attachment, its upload and thumbnail blobs, and
        // the thumbnail job.
        service.delete(dmId, context, element);
        assertTrue(context.getAttachments().isEmpty());
        assertNull(blobs.getBlob(attachment.getUuid(), "attachments"));
        assertNull(blobs.getBlob(attachment.getUuidThumbnail(), "thumbnails"));
        assertNull(thumbnails.getJob(job));

        module.setCloudKey(null);
        String ref = (String) context.readValue("/receipts/ref", upload(null, "/receipts", pdf));
        String blob = list(ref).get(0).getBlobName();
        service.delete(dmId, context, ref);
        // A second delete of the same ref must not throw; afterwards neither the blob nor any row
        // for dmId remains.
        service.delete(dmId, context, ref);
        assertNull(blobs.getBlob(blob, "attachments"));
        assertTrue(list(null).isEmpty());
    }

    @Test
    void snapshareTransfer() throws IOException
    {
        TransferResult result = snapshare.createTransfer(request("Receipt"));
        // The upload URL points at the local server and expires in the future. A row keyed by the
        // request id records the transfer id and dmId.
        assertTrue(result.getUploadUrl().startsWith(server.getBaseUrl()));
        assertTrue(result.getValidUntil().after(new Date()));
        SnapshareTransfer row = JPA.txExpr(em -> em.createQuery("select st from SnapshareTransfer st where st.requestId = :r",
                SnapshareTransfer.class).setParameter("r", result.getRequestId()).getSingleResult());
        assertEquals(result.getTransferId(), row.getTransferId());
        assertEquals(dmId, row.getDataModelId());

        // With the server down, cancel fails with a CodecException. After a restart and
        // re-pointing the client, cancel succeeds, and a second cancel of the same request throws
        // AttachmentNotFoundException.
        server.stop();
        assertThrows(CodecException.class, () -> snapshare.cancelTransfer(dmId, result.getRequestId()));
        server.start();
        snapshare.setBaseUrl(server.getBaseUrl());
        snapshare.cancelTransfer(dmId, result.getRequestId());
        assertThrows(AttachmentNotFoundException.class, () -> snapshare.cancelTransfer(dmId, result.getRequestId()));
    }

    @Test
    void errors() throws IOException
    {
        // Limit of 1 MB, with the array one byte over it. The upload fails both with a declared
        // length of 1048577 and, in the next call, without any length, where only the stream
        // itself shows the size.
        service.setMaxSizeMb(1);
        byte[] big = new byte[1024 * 1024 + 1];
        assertThrows(FileTooLargeException.class, () -> service.storeUpload(dmId, null, "/receipts", "/",
                new ByteArrayInputStream(big), Map.of("filename", "big.pdf", "length", (long) big.length), context));
        assertThrows(FileTooLargeException.class, () -> service.storeUpload(dmId, null, "/receipts", "/",
                new ByteArrayInputStream(big), Map.of("filename", "big.pdf"), context));
        // Neither rejected upload may leave a blob behind: the bucket directory is absent or
        // empty.
        File bucket = new File(dir, "attachments");
        assertTrue(!bucket.exists() || bucket.list().length == 0);
        // An unknown ref and, once a cloud key is set, an unknown element id both give
        // AttachmentNotFoundException.
        assertThrows(AttachmentNotFoundException.class, () -> service.openResource(dmId, context, "no-ref"));

        module.setCloudKey("cloud-licence");
        assertThrows(AttachmentNotFoundException.class, () -> service.openResource(dmId, context, "7"));

        // Written only to the database, so the server never registered it and cancelling it fails.
        SnapshareTransfer unknown = transfer(new Date(System.currentTimeMillis() + 60000));
        assertThrows(AttachmentNotFoundException.class, () -> snapshare.cancelTransfer(dmId, unknown.getRequestId()));
        // A null title is refused with a RuntimeException whose message starts with 400.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> snapshare.createTransfer(request(null)));
        assertTrue(refused.getMessage().startsWith("400"), refused.getMessage());
    }

    /**
     * Always passes "/" as the fourth argument and names the file receipt.pdf, giving the true
     * byte length whatever the content is.
     */
    private String upload(String anchor, String path, byte[] content) throws IOException
    {
        return service.storeUpload(dmId, anchor, path, "/", new ByteArrayInputStream(content),
                Map.of("filename", "receipt.pdf", "length", (long) content.length), context);
    }

    /**
     * A null ref leaves the filter's refs null, which lists every attachment of dmId; any other
     * value narrows the listing to that one ref.
     */
    private List<AttachmentDto> list(String ref)
    {
        AttachmentFilter filter = new AttachmentFilter();
        filter.setRefs(ref == null ? null : List.of(ref));
        return service.listAttachments(dmId, context, filter);
    }

    /**
     * Metadata is always "{}"; the title may be null, which the errors test relies on.
     */
    private TransferRequest request(String title)
    {
        TransferRequest request = new TransferRequest();
        request.setDataModelId(dmId);
        request.setTitle(title);
        request.setMetadata("{}");
        return request;
    }

    /**
     * Persists a transfer row with random request and transfer ids directly, without the server,
     * so tests control its expiry.
     */
    private SnapshareTransfer transfer(Date validUntil)
    {
        SnapshareTransfer transfer = new SnapshareTransfer();
        transfer.setId(UUID.randomUUID());
        transfer.setDataModelId(dmId);
        transfer.setRequestId(UUID.randomUUID().toString());
        transfer.setTransferId(UUID.randomUUID().toString());
        transfer.setValidUntil(validUntil);
        JPA.tx(em -> em.persist(transfer));
        return transfer;
    }

    /**
     * Row of a finished file for a request: status SUCCESS, plus the blob key and the snapshare
     * bucket the blob sits in.
     */
    private static SnapshareTransferFile file(String requestId, String blob)
    {
        SnapshareTransferFile file = new SnapshareTransferFile();
        file.setId(UUID.randomUUID());
        file.setRequestId(requestId);
        file.setStatus("SUCCESS");
        file.setBlobKey(blob);
        file.setBucket("snapshare");
        return file;
    }

    private static BlobInfo info(String fileName)
    {
        BlobInfo info = new BlobInfo();
        info.setString("filename", fileName);
        return info;
    }

    /**
     * Builds a minimal one-page PDF with PDFBox; try-with-resources closes the document and the
     * stream once the bytes are taken.
     */
    static byte[] pdf() throws IOException
    {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream())
        {
            document.addPage(new PDPage());
            document.save(out);
            return out.toByteArray();
        }
    }
}
