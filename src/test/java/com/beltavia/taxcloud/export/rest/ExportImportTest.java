/*
 * Tests export and import of a tax data model end to end against a running ExportServer. The
 * server starts once on a free port with an in-memory H2 database, temporary blob and signing key
 * files and TestModule's package bound. Setup stores a user, a data model with income 50000, two
 * PDF attachments with thumbnails, and a submission backed by stored blobs. Tests fetch the export
 * zip over HTTP into the shared export file, check its items, header and signature, import it as a
 * new data model, export that again and probe error statuses. Each test reading the export file
 * calls exportPackage first, so none depends on test order.
 */
package com.beltavia.taxcloud.export.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.core.datamodel.impl.DataModelReader;
import com.beltavia.core.datamodel.impl.InMemoryDataModel;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.attachment.AttachmentModelFacade;
import com.beltavia.taxcloud.attachment.TestModule;
import com.beltavia.taxcloud.common.context.ImportContext;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.dto.DataModelDto;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.export.archive.ArchiveReader;
import com.beltavia.taxcloud.export.dto.HeaderDto;
import com.beltavia.taxcloud.export.dto.ItemDto;
import com.beltavia.taxcloud.export.format.api.ArchiveFormatException;
import com.beltavia.taxcloud.importer.ImportException;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.persistence.entity.UserEntity;
import com.beltavia.taxcloud.service.AccessMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportImportTest
{
    @TempDir
    static File dir;
    private static final ExportServer SERVER = new ExportServer();
    private static final DomainModelPackage MODULE = TestModule.create();
    private static final UUID USER = UUID.randomUUID();
    /**
     * A blank one-page PDF serves as the content of both attachments.
     */
    private static final byte[] PDF = pdf();
    private static UUID dmId;
    private static File export;

    @BeforeAll
    static void start() throws Exception
    {
        Properties settings = new Properties();
        // Port 0 lets the system pick a free port, which get reads back through getPort.
        settings.setProperty("taxcloud.port", "0");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so data survives between requests.
        settings.setProperty("taxcloud.db", "jdbc:h2:mem:export;DB_CLOSE_DELAY=-1");
        settings.setProperty("taxcloud.blobs", new File(dir, "blobs").getPath());
        settings.setProperty("taxcloud.signingKey", new File(dir, "signing.key").getPath());
        SERVER.start(settings);
        // Bound before any data model uses its key; errorPaths shows that exports of an unbound
        // module answer 404.
        SERVER.getDomainModelRegistry().bindModel(MODULE);
        UserEntity user = new UserEntity();
        user.setId(USER);
        user.setUsername("anna");
        // The id stored here is what X-User carries; an unknown user id gets 404, as errorPaths
        // checks.
        SERVER.getJpaTemplate().tx(em -> em.persist(user));

        // A facade over a fresh data model; income is set as text at the root scope and is read
        // back from exports as BigDecimal 50000.
        AttachmentModelFacade context = new AttachmentModelFacade(MODULE, null, null, null);
        context.setValue("/income", "/", "50000");
        DataModelDto dto = new DataModelDto();
        dto.setModel(context.getDataModel());
        dto.setModelKey("income-2024");
        dto.setMetaData(new java.util.HashMap<>(Map.of("taxId", "CHE-1")));
        // create fills in the dto's id, read just below.
        SERVER.getDataModelService().create(dto, USER);
        dmId = dto.getId();
        Map<String, Object> file = Map.of("filename", "receipt.pdf", "length", (long) PDF.length);
        // The first upload goes through anchor A1, the second through the /receipts anchor path;
        // the returned element locates the first attachment's thumbnail job.
        String element = SERVER.getAttachmentService().storeUpload(dmId, "A1", null, "/", new ByteArrayInputStream(PDF), file, context);
        SERVER.getAttachmentService().storeUpload(dmId, null, "/receipts", "/", new ByteArrayInputStream(PDF), file, context);
        SERVER.getThumbnailService().run(context.getAttachment(element).getUuidThumbnailJob());
        // Runs the thumbnail job of every listed attachment, so both have thumbnails and the
        // export holds two Thumbnail items.
        SERVER.getAttachmentService().listAttachments(dmId, context, null)
                .forEach(a -> SERVER.getThumbnailService().run((String) a.getMetadata().get("uuidThumbnailJob")));
        SERVER.getAttachmentService().listAttachments(dmId, context, null);
        SERVER.getAttachmentService().listFileInfos(dmId, context);
        // The dto holds the facade's data model, so saving stores the attachment entries the
        // uploads added to it.
        SERVER.getDataModelService().save(dto, USER);

        // Every key refers to a blob stored just before, so the import test can compare the
        // contents read back.
        SubmissionDto submission = new SubmissionDto();
        submission.setDataModelId(dmId.toString());
        submission.setStatus("READY");
        submission.setCategory("TAX_RETURN");
        submission.setSubmitterId(USER.toString());
        submission.setSubmissionTimestamp(new Date());
        submission.setOpenUntil(new Date());
        submission.setBarcodeHash("hash");
        submission.setTaxDeclarationKey(blob("declaration"));
        submission.setReceiptKey(blob("receipt"));
        submission.setAttachmentsKey(blob("attachments"));
        submission.setMetaData(Map.of("Artifacts", Map.of("typeSubmissionDebugOutput", blob("debug"))));
        SERVER.getDataModelService().addSubmission(submission);
        export = new File(dir, "export.zip");
    }

    @AfterAll
    static void stop() throws Exception
    {
        SERVER.stop();
    }

    @Test
    void exportPackage() throws Exception
    {
        // X-User carries the user id, a semicolon and a role; raw-export is the role that succeeds
        // here, while viewer gets 403.
        HttpResponse<byte[]> response = get(dmId.toString(), USER + ";raw-export");
        assertEquals(200, response.statusCode());
        assertEquals("application/zip", response.headers().firstValue("Content-Type").get());
        // The filename is the model key, eight hex or dash characters, then .etax.zip.
        assertTrue(response.headers().firstValue("Content-Disposition").get().matches("attachment; filename=income-2024\\.[0-9a-f-]{8}\\.etax\\.zip"));
        Files.write(export.toPath(), response.body());
        // Sorted types make archive order irrelevant; Thumbnail appears once per attachment.
        assertEquals(List.of("Attachment", "AttachmentV2", "Attachments", "DataModel", "Declaration", "Metadata", "Receipt",
                "Submission", "SubmissionArtifact", "Thumbnail", "Thumbnail"), types(export));
        try (ZipFile zip = new ZipFile(export))
        {
            assertTrue(zip.getEntry("signature") != null);
        }
    }

    @Test
    void readHeader() throws Exception
    {
        // Re-exports so the export file exists whatever order the tests run in.
        exportPackage();
        HeaderDto header = SERVER.getImporter().readHeader(export);
        assertEquals("raw", header.getCode());
        assertEquals(dmId.toString(), header.getAttributes().get("dbId"));
        assertEquals("income-2024", header.getAttributes().get("domainModelId"));
    }

    @Test
    void verifySignature() throws Exception
    {
        exportPackage();
        SERVER.getImporter().verifySignature(export, SERVER.getSignatureService());
        // Three broken copies: changed content gives a checksum mismatch, a missing signature
        // entry a format error, and a missing content entry a missing signed entry.
        ImportException altered = assertThrows(ImportException.class, () -> SERVER.getImporter()
                .verifySignature(copy(name -> name.endsWith("content"), "changed".getBytes()), SERVER.getSignatureService()));
        assertTrue(altered.getMessage().startsWith("Checksum mismatch"));
        assertThrows(ArchiveFormatException.class, () -> SERVER.getImporter()
                .verifySignature(copy(name -> name.equals("signature"), null), SERVER.getSignatureService()));
        ImportException missing = assertThrows(ImportException.class, () -> SERVER.getImporter()
                .verifySignature(copy(name -> name.endsWith("content"), null), SERVER.getSignatureService()));
        assertTrue(missing.getMessage().startsWith("Missing signed entry"));
    }

    @Test
    void importDeclaration() throws Exception
    {
        exportPackage();
        ImportContext context = new ImportContext();
        context.setId(USER);
        UUID id = UUID.fromString(SERVER.getImporter().importDeclaration(export, context));
        // Import creates a new data model instead of overwriting the exported one.
        assertNotEquals(dmId, id);

        DataModelDto imported = SERVER.getDataModelService().load(id, USER, AccessMode.READ_ONLY);
        assertEquals("CHE-1", imported.getMetaData().get("taxId"));
        AttachmentModelFacade facade = new AttachmentModelFacade(MODULE, (InMemoryDataModel) imported.getModel(), null, null);
        Attachment attachment = SERVER.getAttachmentService().listFileInfos(id, facade).get(0);
        BlobStore blobs = SERVER.getBlobStore();
        // Blobs are checked by content, once through the facade's attachment list and once through
        // the stored file rows.
        assertArrayEquals(PDF, blobs.getBlob(attachment.getUuid(), "attachment").getStream().readAllBytes());
        assertTrue(blobs.getBlob(attachment.getUuidThumbnail(), "thumbnails") != null);
        AttachmentDto row = SERVER.getDataModelService().listFiles(id).get(0);
        assertArrayEquals(PDF, blobs.getBlob(row.getBlobName(), "attachment").getStream().readAllBytes());
        assertTrue(blobs.getBlob((String) row.getMetadata().get("uuidThumbnail"), "thumbnails") != null);
        SubmissionDto submission = SERVER.getDataModelService().getSubmissions(id).get(0);
        assertEquals("hash", submission.getBarcodeHash());
        assertEquals("receipt", new String(blobs.getBlob(submission.getReceiptKey(), "submission").getStream().readAllBytes()));
        assertEquals("attachments", new String(blobs.getBlob(submission.getAttachmentsKey(), "submission").getStream().readAllBytes()));
        Map<?, ?> artifacts = (Map<?, ?>) submission.getMetaData().get("Artifacts");
        // The imported declaration key shows up among the artifacts under typeSubmissionSteOutput.
        assertEquals(submission.getTaxDeclarationKey(), artifacts.get("typeSubmissionSteOutput"));
        assertEquals("debug", new String(blobs.getBlob((String) artifacts.get("typeSubmissionDebugOutput"), "submission").getStream().readAllBytes()));

        HttpResponse<byte[]> again = get(id.toString(), USER + ";raw-export");
        assertEquals(200, again.statusCode());
        File second = new File(dir, "again.zip");
        Files.write(second.toPath(), again.body());
        // Exporting the imported model gives the same item types and keeps the income of 50000.
        assertEquals(types(export), types(second));
        assertEquals(new BigDecimal("50000"), income(second));
        assertEquals(income(export), income(second));
    }

    @Test
    void errorPaths() throws Exception
    {
        // No user header gives 401, and the viewer role 403.
        assertEquals(401, get(dmId.toString(), null).statusCode());
        assertEquals(403, get(dmId.toString(), USER + ";viewer").statusCode());
        HttpResponse<byte[]> malformed = get("not-a-uuid", USER + ";raw-export");
        // A malformed id surfaces as 500 with the exception class in the JSON body.
        assertEquals(500, malformed.statusCode());
        assertTrue(new String(malformed.body()).contains("\"error\":\"java.lang.IllegalArgumentException\""));
        HttpResponse<byte[]> unknown = get(UUID.randomUUID().toString(), USER + ";raw-export");
        assertEquals(404, unknown.statusCode());
        assertTrue(new String(unknown.body()).contains("\"errorMessage\":\"Unknown DataModel\""));
        // An unknown user also gets 404.
        assertEquals(404, get(dmId.toString(), UUID.randomUUID() + ";raw-export").statusCode());
        SERVER.getDomainModelRegistry().unbindModel(MODULE);
        try
        {
            HttpResponse<byte[]> unbound = get(dmId.toString(), USER + ";raw-export");
            assertEquals(404, unbound.statusCode());
            assertTrue(new String(unbound.body()).contains("Unknown DomainModel"));
        }
        finally
        {
            // Rebinding in finally keeps the module available to the other tests even when an
            // assertion fails.
            SERVER.getDomainModelRegistry().bindModel(MODULE);
        }
    }

    private static HttpResponse<byte[]> get(String id, String user) throws IOException, InterruptedException
    {
        // Only a non-null user adds X-User, which lets errorPaths send an anonymous request.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + SERVER.getPort() + "/export/package/" + id));
        if (user != null)
        {
            request.header("X-User", user);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static List<String> types(File file) throws IOException
    {
        try (ZipFile zip = new ZipFile(file))
        {
            ArchiveReader reader = new ArchiveReader();
            reader.read(zip);
            // Sorted so comparisons ignore the order of entries.
            return reader.getItems().stream().map(ItemDto::getType).sorted().toList();
        }
    }

    private static BigDecimal income(File file) throws IOException
    {
        try (ZipFile zip = new ZipFile(file))
        {
            ArchiveReader reader = new ArchiveReader();
            reader.read(zip);
            InMemoryDataModel model = new InMemoryDataModel();
            // The data model's serialized values live in the content entry named after its item
            // id.
            new DataModelReader(zip.getInputStream(zip.getEntry(reader.getDataModelId() + "/content"))).readInto(model);
            return (BigDecimal) model.getValue(model.getRootScope(), "/income", null);
        }
    }

    /** the export with the first entry matching replaced by the content, or left out without one */
    private static File copy(Predicate<String> match, byte[] content) throws IOException
    {
        // Only the first matching entry is replaced or dropped, as done tracks; all others are
        // copied unchanged, so a predicate for names ending in content affects only the first such
        // entry in archive order.
        File file = File.createTempFile("changed", ".zip", dir);
        boolean done = false;
        try (ZipFile zip = new ZipFile(export); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
        {
            for (ZipEntry entry : zip.stream().toList())
            {
                boolean replace = !done && match.test(entry.getName());
                done |= replace;
                if (!replace || content != null)
                {
                    // A fresh ZipEntry with only the name lets the stream compute sizes and
                    // checksum anew, instead of carrying over the compressed size of the entry
                    // that was read.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(replace ? content : zip.getInputStream(entry).readAllBytes());
                    out.closeEntry();
                }
            }
        }
        return file;
    }

    private static String blob(String text) throws IOException
    {
        // Returns the key the blob store assigns, which the submission then refers to.
        return SERVER.getBlobStore().storeBlob(new ByteArrayInputStream(text.getBytes()), "submission", null);
    }

    private static byte[] pdf()
    {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream())
        {
            document.addPage(new PDPage());
            document.save(out);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            // Wrapped unchecked because the PDF is built in a static field initializer.
            throw new IllegalStateException(e);
        }
    }
}
