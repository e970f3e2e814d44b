/*
 * Builds a zip archive for one declaration. It holds a JSON header, plus JSON item descriptors at
 * "<itemId>/item" and binary content at "<itemId>/content", with items linked by parentId into a
 * tree rooted at the declaration item. writeTo drives a fixed order: header, declaration and its
 * metadata, attachments from items, V2 attachments, submissions with their artifacts, then an
 * optional signature. Every entry passes through writeEntry, which records its name and SHA-256
 * hex, and the signature signs those lists, so it must come last to cover every earlier entry. The
 * setters must be called before writeTo: items and submissions are iterated without null checks,
 * while attachments may be null. Per-run state is never reset, so an instance serves one export.
 */
package com.beltavia.taxcloud.export.rest;

import com.google.gson.Gson;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.impl.DataModelWriter;
import com.beltavia.core.util.IdFactory;
import com.beltavia.storage.api.BlobContent;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.security.UserPrincipal;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.dto.DataModelDto;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.export.dto.HeaderDto;
import com.beltavia.taxcloud.export.dto.ItemDto;
import com.beltavia.taxcloud.export.dto.SignatureDto;
import com.beltavia.taxcloud.export.signing.SignatureService;

import io.prometheus.client.Summary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public class PackageWriter {
    public final static int VERSION = 2;
    public final static String RAW_CODE = "raw";
    public final static String ARTIFACTS_KEY = "Artifacts";

    /**
     * Registered once, when the class loads. writeTo times each run in its finally block, so
     * failed exports are observed too.
     */
    private final static Summary exportSummary = Summary.build()
            .name("export_declaration")
            .help("Export tax declaration summary")
            .register();

    private DataModelDto declaration;
    private UserPrincipal user;
    private Gson gson;
    private String id;
    private BlobStore contentResolver;
    private List<Attachment> items;
    private List<AttachmentDto> attachments;
    private List<SubmissionDto> submissions;
    private SignatureService signatureService;
    private boolean includeSignature;


    public void setIncludeSignature(boolean includeSignature) {
        this.includeSignature = includeSignature;
    }

    public void setSignatureService(SignatureService signatureService) {
        this.signatureService = signatureService;
    }

    public void setSubmissions(List<SubmissionDto> submissions) {
        this.submissions = submissions;
    }

    public void setItems(List<Attachment> items) {
        this.items = items;
    }

    public void setAttachments(List<AttachmentDto> attachments) {
        this.attachments = attachments;
    }

    public void setContentResolver(BlobStore contentResolver) {
        this.contentResolver = contentResolver;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public void setDeclaration(DataModelDto declaration) {
        this.declaration = declaration;
    }

    public void setUser(UserPrincipal user) {
        this.user = user;
    }

    /**
     * zip and packageItem are filled in during writeTo. Every later step uses packageItem's id as
     * its parentId, so writeDeclaration must run before them.
     */
    private ZipOutputStream zip;
    private ItemDto packageItem;

    /**
     * Parallel lists: checksums.get(i) is the SHA-256 hex of the entry named entryNames.get(i),
     * appended in write order.
     */
    private List<String> entryNames = new ArrayList<String>();
    private List<String> checksums = new ArrayList<String>();

    public void writeTo(OutputStream output) throws IOException {
        Summary.Timer requestTimer = exportSummary.startTimer();
        try {
            // A random archive id is used only when the caller did not set one. ExportResource
            // always sets it.
            if (id == null) {
                this.id = IdFactory.newId().toString();
            }

            // The zip wraps the caller's stream, so closing it also closes that stream.
            this.zip = new ZipOutputStream(output);

            writeHeader();
            writeDeclaration();

            writeAttachments();
            writeAttachmentsV2();
            writeSubmissions();

            if (includeSignature) {
                writeSignature();
            }
            // Closing inside the try lets a failure while finishing the archive propagate.
            // closeQuietly in the finally block covers the error path.
            zip.close();
        } finally {
            IOUtils.closeQuietly(zip);
            requestTimer.observeDuration();
        }
    }

    private void writeHeader()
            throws IOException {
        HeaderDto header = new HeaderDto();

        header.setCode(RAW_CODE);
        header.setVersion(VERSION);
        header.setTimestamp(new Date());
        header.setId(this.id);
        header.addAttribute("Type", "DataModel");
        // declaration.getId() must be non-null here and in writeDeclaration, because toString is
        // called on it.
        header.addAttribute("dbId", this.declaration.getId().toString());
        header.addAttribute("domainModelId", this.declaration.getDomainModelId());
        header.addAttribute("exportedBy", this.user.getUsername());
        header.addAttribute("CreatedBy", this.declaration.getCreatedBy());
        header.addAttribute("CreatedAt", this.declaration.getCreatedAt());
        header.addAttribute("LastModified", this.declaration.getLastModified());

        writeJson(zip, "header", header);
    }

    private void writeSignature()
            throws IOException {
        SignatureDto signatureDto = new SignatureDto();
        signatureDto.setChecksumAlgorithm("SHA-256");
        signatureDto.setEntryNames(entryNames);
        signatureDto.setChecksums(checksums);

        // The signature covers every entry written so far. The "signature" entry itself is then
        // recorded through writeEntry but is not part of the signed lists.
        String sign = signatureService.sign(signatureDto);

        InputStream signStream = new ByteArrayInputStream(sign.getBytes("UTF-8"));

        writeEntry(zip, "signature", signStream);
    }

    private void writeDeclaration()
            throws IOException {
        packageItem = new ItemDto();

        // The root item takes the declaration's own id, so its entries are "<declarationId>/item"
        // and "<declarationId>/content".
        packageItem.setId(declaration.getId().toString());
        packageItem.setType("DataModel");
        packageItem.addAttribute("domainModelId", this.declaration.getDomainModelId());
        packageItem.addAttribute("sourceId", this.declaration.getId().toString());
        packageItem.addAttribute("CreatedBy", this.declaration.getCreatedBy());
        packageItem.addAttribute("CreatedAt", this.declaration.getCreatedAt());
        packageItem.addAttribute("LastModified", this.declaration.getLastModified());

        writeItem(zip, packageItem);

        DataModel dataModel = declaration.getModel();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole data model is serialized into memory first, then copied into the zip from a
        // byte array.
        DataModelWriter dataModelWriter = new DataModelWriter(baos, declaration.getDomainModelId(), 0L);
        dataModel.writeTo(dataModelWriter);
        dataModelWriter.flush();

        writeEntry(zip, packageItem.getId() + "/" + "content",
                new ByteArrayInputStream(baos.toByteArray()));

        // The metadata item has no id yet. writeItem assigns one, and the content entry below
        // relies on it, so this order matters; swapping the two calls would name the entry
        // "null/content".
        if (declaration.getMetadata() != null) {
            ItemDto metadataItem = new ItemDto();

            metadataItem.setParentId(packageItem.getId());
            metadataItem.setType("Metadata");

            writeItem(zip, metadataItem);

            // The metadata stream is consumed and closed by writeEntry.
            writeEntry(zip, metadataItem.getId() + "/" + "content",
                    declaration.getMetadata());
        }
    }

    private void writeAttachments() throws IOException {
        for (Attachment item : items) {
            String sourceId = item.getUuid();
            // Entries without a uuid are skipped entirely: no item descriptor and no content entry
            // is written for them.
            if (sourceId == null) {
                continue;
            }

            ItemDto attachmentItem = new ItemDto();

            attachmentItem.setParentId(packageItem.getId());
            attachmentItem.setType("Attachment");
            attachmentItem.addAttribute("sourceId", sourceId);

            // writeAttachment runs before writeItem because it assigns the item id and adds the
            // FileMetadata attribute, which must exist before the item is serialized. A missing
            // blob still leaves an item descriptor with no content entry.
            writeAttachment(zip, attachmentItem, "attachment", sourceId);
            writeItem(zip, attachmentItem);

            // The thumbnail's parent is the attachment item's id, which writeAttachment has just
            // assigned. Its bytes are read from the "thumbnails" bucket.
            if (item.getUuidThumbnail() != null) {
                ItemDto thumbnailItem = new ItemDto();
                thumbnailItem.setParentId(attachmentItem.getId());
                thumbnailItem.setType("Thumbnail");
                thumbnailItem.addAttribute("sourceId", item.getUuidThumbnail());

                writeAttachment(zip, thumbnailItem, "thumbnails", item.getUuidThumbnail());
                writeItem(zip, thumbnailItem);
            }
        }
    }

    private void writeAttachmentsV2() throws IOException {
        // A null list skips this whole section, while an empty list writes nothing.
        if (attachments == null) {
            return;
        }

        for (AttachmentDto item : attachments) {
            String sourceId = item.getBlobName();
            if (sourceId == null) {
                continue;
            }

            // Null metadata is replaced by an empty map, so the copy and the thumbnail lookup
            // below never see null.
            Map<String, Object> metadata = (item.getMetadata() != null ?
                    item.getMetadata() : Collections.emptyMap());

            ItemDto attachmentItem = new ItemDto();

            attachmentItem.setParentId(packageItem.getId());
            attachmentItem.setType("AttachmentV2");
            attachmentItem.addAttribute("sourceId", sourceId);
            attachmentItem.addAttribute("ref", item.getRef());

            // Properties is a Hashtable, so a null key or value in the metadata makes put throw a
            // NullPointerException.
            Properties props = new Properties();
            metadata.forEach((key, val) -> props.put(key, val));
            attachmentItem.addAttribute("metadata", props);

            writeAttachment(zip, attachmentItem, "attachment", sourceId);
            writeItem(zip, attachmentItem);

            // The uuidThumbnail value must be a String, or the cast throws a ClassCastException.
            String thumbnailId = (String) metadata.get("uuidThumbnail");
            if (thumbnailId != null) {
                ItemDto thumbnailItem = new ItemDto();
                thumbnailItem.setParentId(attachmentItem.getId());
                thumbnailItem.setType("Thumbnail");
                thumbnailItem.addAttribute("sourceId", thumbnailId);

                writeAttachment(zip, thumbnailItem, "thumbnails",
                        thumbnailId);
                writeItem(zip, thumbnailItem);
            }
        }
    }

    private void writeSubmissions() throws IOException {
        for (SubmissionDto item : submissions) {
            ItemDto submission = new ItemDto();

            // The submission keeps its own id when it has one. If that is null, writeItem
            // generates one.
            submission.setId(item.getId());
            submission.setParentId(packageItem.getId());
            submission.setType("Submission");
            submission.addAttribute("SubmissionTimestamp", item.getSubmissionTimestamp());
            submission.addAttribute("OpenUntil", item.getOpenUntil());
            submission.addAttribute("HashCodeOfBarcodeContent", item.getBarcodeHash());
            submission.addAttribute("Status", item.getStatus());
            submission.addAttribute("SubmissionMode", item.getCategory());
            submission.addAttribute("AttachmentsMode", item.getAttachmentsMode());

            // The full metadata map is added as attributes, including any "Artifacts" map, which
            // is also expanded into items further below.
            if (item.getMetaData() != null) {
                for (Map.Entry<String, Object> entry : item.getMetaData().entrySet()) {
                    submission.addAttribute(entry.getKey(), entry.getValue());
                }
            }

            writeItem(zip, submission);

            // The Declaration, Receipt and Attachments children are each fetched by key from the
            // "submission" bucket and hang under the submission item.
            if (item.getTaxDeclarationKey() != null) {
                ItemDto declaration = new ItemDto();
                declaration.setParentId(submission.getId());
                declaration.setType("Declaration");

                writeAttachment(zip, declaration, "submission", item.getTaxDeclarationKey());
                writeItem(zip, declaration);
            }

            if (item.getReceiptKey() != null) {
                ItemDto receipt = new ItemDto();
                receipt.setParentId(submission.getId());
                receipt.setType("Receipt");

                writeAttachment(zip, receipt, "submission", item.getReceiptKey());
                writeItem(zip, receipt);
            }
            if (item.getAttachmentsKey() != null) {
                ItemDto attachment = new ItemDto();
                attachment.setParentId(submission.getId());
                attachment.setType("Attachments");

                writeAttachment(zip, attachment, "submission", item.getAttachmentsKey());
                writeItem(zip, attachment);
            }

            Map<String, String> artifacts = null;
            if (item.getMetaData() != null) {
                // The Artifacts value is cast unchecked. A value that is not a map throws a
                // ClassCastException, while a map with non-String values fails only when those
                // values are read.
                artifacts = (Map<String, String>) item.getMetaData().get(ARTIFACTS_KEY);
            }
            if (artifacts != null) {
                for (Map.Entry<String, String> entry : artifacts.entrySet()) {
                    String key = entry.getKey();
                    String sourceId = entry.getValue();

                    if (sourceId == null) {
                        continue;
                    }
                    // artifacts already written above are skipped
                    if (sourceId.equals(item.getTaxDeclarationKey())
                            || sourceId.equals(item.getReceiptKey())
                            || sourceId.equals(item.getAttachmentsKey())) {
                        // For example, with Artifacts {"pdf": K1, "xml": K2} and receipt key K1,
                        // only "xml" becomes a SubmissionArtifact item, so no blob is exported
                        // twice.
                        continue;
                    }

                    ItemDto artifact = new ItemDto();
                    artifact.setParentId(submission.getId());
                    artifact.setType("SubmissionArtifact");
                    artifact.addAttribute("artifactId", key);

                    writeAttachment(zip, artifact, "submission", entry.getValue());
                    writeItem(zip, artifact);
                }
            }
        }
    }

    private void writeItem(ZipOutputStream zip, ItemDto item)
            throws IOException {
        if (item.getId() == null) {
            item.setId(IdFactory.newId().toString());
        }

        // An item with id "ab12" is stored as "ab12/item", next to its "ab12/content" entry when
        // one exists.
        writeJson(zip, item.getId() + "/" + "item", item);
    }

    private void writeJson(ZipOutputStream zip, String name, Object obj)
            throws IOException {
        // The Gson comes from AppSettings through ExportResource, so its configuration decides how
        // dates and attributes are rendered. The result is stored as UTF-8.
        String value = gson.toJson(obj);

        InputStream input = new ByteArrayInputStream(value.getBytes("UTF-8"));

        writeEntry(zip, name, input);
    }

    private void writeAttachment(ZipOutputStream zip, ItemDto item,
                                 String sourceBucket, String sourceId)
            throws IOException {
        // The id is assigned even when nothing is copied below, so callers can still write the
        // item and use it as a parent.
        if (item.getId() == null) {
            item.setId(IdFactory.newId().toString());
        }

        if (sourceId == null) {
            return;
        }

        // A null blob simply leaves the item without a content entry or FileMetadata attribute;
        // nothing is thrown.
        BlobContent blob = contentResolver.getBlob(sourceId, sourceBucket);

        if (blob == null) {
            return;
        }

        // The blob stream is consumed and closed by writeEntry.
        writeEntry(zip, item.getId() + "/" + "content", blob.getStream());

        if (blob.getInfo() != null) {
            Properties props = new Properties();

            // Each key of the blob info is copied into a Properties map, which becomes the
            // "FileMetadata" attribute of the item.
            for (String key : blob.getInfo().getKeys()) {
                props.put(key, blob.getInfo().getValue(key));
            }

            item.addAttribute("FileMetadata", props);
        }
    }

    private void writeEntry(ZipOutputStream zip, String name, InputStream content)
            throws IOException {
        // A fresh digest is used for each entry. It is computed over the bytes read from the
        // input, so it reflects the uncompressed content.
        MessageDigest digestCalc = DigestUtils.getSha256Digest();
        DigestInputStream digestInputStream = new DigestInputStream(content, digestCalc);

        // ZipOutputStream throws a ZipException on a duplicate entry name, so each item id must be
        // unique within one archive.
        zip.putNextEntry(new ZipEntry(name));
        try {
            IOUtils.copy(digestInputStream, zip);
        } finally {
            IOUtils.closeQuietly(digestInputStream);
            // The source stream is always closed, and the entry is closed even if the copy fails.
            zip.closeEntry();
        }

        // entry names and SHA-256 checksums are collected for the signature
        String checksum = Hex.encodeHexString(digestCalc.digest());

        // The name and checksum are recorded only after a successful copy, because any exception
        // above leaves this method first.
        this.entryNames.add(name);
        this.checksums.add(checksum);
    }
}
