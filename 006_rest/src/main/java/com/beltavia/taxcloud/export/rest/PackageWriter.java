package com.beltavia.taxcloud.export.rest;

import com.google.gson.Gson;
import com.beltavia.core.datamodel.io.DataModelWriter;
import com.beltavia.core.datamodel.model.DataModelSerializer;
import com.beltavia.core.util.UuidUtils;
import com.beltavia.storage.content.ContentResolver;
import com.beltavia.storage.content.ResolvedContent;
import com.beltavia.taxcloud.security.auth.AuthenticatedUser;
import com.beltavia.taxcloud.model.AttachmentItem;
import com.beltavia.taxcloud.model.AttachmentRecord;
import com.beltavia.taxcloud.model.Declaration;
import com.beltavia.taxcloud.model.Submission;
import com.beltavia.taxcloud.export.dto.HeaderDto;
import com.beltavia.taxcloud.export.dto.ItemDto;
import com.beltavia.taxcloud.export.dto.SignatureDto;
import com.beltavia.taxcloud.export.security.signing.KeyStore;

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

    private final static Summary exportSummary = Summary.build()
            .name("export_declaration")
            .help("Export tax declaration summary")
            .register();

    private Declaration declaration;
    private AuthenticatedUser user;
    private Gson gson;
    private String id;
    private ContentResolver contentResolver;
    private List<AttachmentItem> items;
    private List<AttachmentRecord> attachments;
    private List<Submission> submissions;
    private KeyStore keyStore;
    private boolean includeSignature;


    public void setIncludeSignature(boolean includeSignature) {
        this.includeSignature = includeSignature;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public void setSubmissions(List<Submission> submissions) {
        this.submissions = submissions;
    }

    public void setItems(List<AttachmentItem> items) {
        this.items = items;
    }

    public void setAttachments(List<AttachmentRecord> attachments) {
        this.attachments = attachments;
    }

    public void setContentResolver(ContentResolver contentResolver) {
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

    public void setDeclaration(Declaration declaration) {
        this.declaration = declaration;
    }

    public void setUser(AuthenticatedUser user) {
        this.user = user;
    }

    private ZipOutputStream zip;
    private ItemDto packageItem;

    private List<String> entryNames = new ArrayList<String>();
    private List<String> checksums = new ArrayList<String>();

    public void writeTo(OutputStream output) throws IOException {
        Summary.Timer requestTimer = exportSummary.startTimer();
        try {
            if (id == null) {
                this.id = UuidUtils.randomUuid().toString();
            }

            this.zip = new ZipOutputStream(output);

            writeHeader();
            writeDeclaration();

            writeAttachments();
            writeAttachmentsV2();
            writeSubmissions();

            if (includeSignature) {
                writeSignature();
            }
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
        header.addAttribute("dbId", this.declaration.getId().toString());
        header.addAttribute("domainModelId", this.declaration.getDomainModelId());
        header.addAttribute("exportedBy", this.user.getName());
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

        String sign = keyStore.sign(signatureDto);

        InputStream signStream = new ByteArrayInputStream(sign.getBytes("UTF-8"));

        writeEntry(zip, "signature", signStream);
    }

    private void writeDeclaration()
            throws IOException {
        packageItem = new ItemDto();

        packageItem.setId(declaration.getId().toString());
        packageItem.setType("DataModel");
        packageItem.addAttribute("domainModelId", this.declaration.getDomainModelId());
        packageItem.addAttribute("sourceId", this.declaration.getId().toString());
        packageItem.addAttribute("CreatedBy", this.declaration.getCreatedBy());
        packageItem.addAttribute("CreatedAt", this.declaration.getCreatedAt());
        packageItem.addAttribute("LastModified", this.declaration.getLastModified());

        writeItem(zip, packageItem);

        DataModelSerializer dataModelSerializer = declaration.getDataModel();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataModelWriter dataModelWriter = new DataModelWriter(baos, declaration.getDomainModelId(), 0L);
        dataModelSerializer.serialize(dataModelWriter);
        dataModelWriter.finish();

        writeEntry(zip, packageItem.getId() + "/" + "content",
                new ByteArrayInputStream(baos.toByteArray()));

        if (declaration.getMetadata() != null) {
            ItemDto metadataItem = new ItemDto();

            metadataItem.setParentId(packageItem.getId());
            metadataItem.setType("Metadata");

            writeItem(zip, metadataItem);

            writeEntry(zip, metadataItem.getId() + "/" + "content",
                    declaration.getMetadata());
        }
    }

    private void writeAttachments() throws IOException {
        for (AttachmentItem item : items) {
            String sourceId = item.getContentId();
            if (sourceId == null) {
                continue;
            }

            ItemDto attachmentItem = new ItemDto();

            attachmentItem.setParentId(packageItem.getId());
            attachmentItem.setType("Attachment");
            attachmentItem.addAttribute("sourceId", sourceId);

            writeAttachment(zip, attachmentItem, "attachment", sourceId);
            writeItem(zip, attachmentItem);

            if (item.getThumbnailId() != null) {
                ItemDto thumbnailItem = new ItemDto();
                thumbnailItem.setParentId(attachmentItem.getId());
                thumbnailItem.setType("Thumbnail");
                thumbnailItem.addAttribute("sourceId", item.getThumbnailId());

                writeAttachment(zip, thumbnailItem, "thumbnails", item.getThumbnailId());
                writeItem(zip, thumbnailItem);
            }
        }
    }

    private void writeAttachmentsV2() throws IOException {
        if (attachments == null) {
            return;
        }

        for (AttachmentRecord item : attachments) {
            String sourceId = item.getContentId();
            if (sourceId == null) {
                continue;
            }

            Map<String, Object> metadata = (item.getMetadata() != null ?
                    item.getMetadata() : Collections.emptyMap());

            ItemDto attachmentItem = new ItemDto();

            attachmentItem.setParentId(packageItem.getId());
            attachmentItem.setType("AttachmentV2");
            attachmentItem.addAttribute("sourceId", sourceId);
            attachmentItem.addAttribute("ref", item.getRef());

            Properties props = new Properties();
            metadata.forEach((key, val) -> props.put(key, val));
            attachmentItem.addAttribute("metadata", props);

            writeAttachment(zip, attachmentItem, "attachment", sourceId);
            writeItem(zip, attachmentItem);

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
        for (Submission item : submissions) {
            ItemDto submission = new ItemDto();

            submission.setId(item.getId());
            submission.setParentId(packageItem.getId());
            submission.setType("Submission");
            submission.addAttribute("SubmissionTimestamp", item.getSubmissionTimestamp());
            submission.addAttribute("OpenUntil", item.getOpenUntil());
            submission.addAttribute("HashCodeOfBarcodeContent", item.getBarcodeContentHash());
            submission.addAttribute("Status", item.getStatus());
            submission.addAttribute("SubmissionMode", item.getSubmissionMode());
            submission.addAttribute("AttachmentsMode", item.getAttachmentsMode());

            if (item.getProperties() != null) {
                for (Map.Entry<String, Object> entry : item.getProperties().entrySet()) {
                    submission.addAttribute(entry.getKey(), entry.getValue());
                }
            }

            writeItem(zip, submission);

            if (item.getDeclarationId() != null) {
                ItemDto declaration = new ItemDto();
                declaration.setParentId(submission.getId());
                declaration.setType("Declaration");

                writeAttachment(zip, declaration, "submission", item.getDeclarationId());
                writeItem(zip, declaration);
            }

            if (item.getReceiptId() != null) {
                ItemDto receipt = new ItemDto();
                receipt.setParentId(submission.getId());
                receipt.setType("Receipt");

                writeAttachment(zip, receipt, "submission", item.getReceiptId());
                writeItem(zip, receipt);
            }
            if (item.getAttachmentsId() != null) {
                ItemDto attachment = new ItemDto();
                attachment.setParentId(submission.getId());
                attachment.setType("Attachments");

                writeAttachment(zip, attachment, "submission", item.getAttachmentsId());
                writeItem(zip, attachment);
            }

            Map<String, String> artifacts = null;
            if (item.getProperties() != null) {
                artifacts = (Map<String, String>) item.getProperties().get(ARTIFACTS_KEY);
            }
            if (artifacts != null) {
                for (Map.Entry<String, String> entry : artifacts.entrySet()) {
                    String key = entry.getKey();
                    String sourceId = entry.getValue();

                    if (sourceId == null) {
                        continue;
                    }
                    // artifacts already written above are skipped
                    if (sourceId.equals(item.getDeclarationId())
                            || sourceId.equals(item.getReceiptId())
                            || sourceId.equals(item.getAttachmentsId())) {
                        continue;
                    }

                    ItemDto gda = new ItemDto();
                    gda.setParentId(submission.getId());
                    gda.setType("SubmissionArtifact");
                    gda.addAttribute("artifactId", key);

                    writeAttachment(zip, gda, "submission", entry.getValue());
                    writeItem(zip, gda);
                }
            }
        }
    }

    private void writeItem(ZipOutputStream zip, ItemDto item)
            throws IOException {
        if (item.getId() == null) {
            item.setId(UuidUtils.randomUuid().toString());
        }

        writeJson(zip, item.getId() + "/" + "item", item);
    }

    private void writeJson(ZipOutputStream zip, String name, Object obj)
            throws IOException {
        String value = gson.toJson(obj);

        InputStream input = new ByteArrayInputStream(value.getBytes("UTF-8"));

        writeEntry(zip, name, input);
    }

    private void writeAttachment(ZipOutputStream zip, ItemDto item,
                                 String sourceBucket, String sourceId)
            throws IOException {
        if (item.getId() == null) {
            item.setId(UuidUtils.randomUuid().toString());
        }

        if (sourceId == null) {
            return;
        }

        ResolvedContent ret = contentResolver.resolve(sourceId, sourceBucket);

        if (ret == null) {
            return;
        }

        writeEntry(zip, item.getId() + "/" + "content", ret.getStream());

        if (ret.getMetadata() != null) {
            Properties props = new Properties();

            for (String key : ret.getMetadata().getKeys()) {
                props.put(key, ret.getMetadata().get(key));
            }

            item.addAttribute("FileMetadata", props);
        }
    }

    private void writeEntry(ZipOutputStream zip, String name, InputStream content)
            throws IOException {
        MessageDigest digestCalc = DigestUtils.getSha256Digest();
        DigestInputStream digestInputStream = new DigestInputStream(content, digestCalc);

        zip.putNextEntry(new ZipEntry(name));
        try {
            IOUtils.copy(digestInputStream, zip);
        } finally {
            IOUtils.closeQuietly(digestInputStream);
            zip.closeEntry();
        }

        // entry names and SHA-256 checksums are collected for the signature
        String checksum = Hex.encodeHexString(digestCalc.digest());

        this.entryNames.add(name);
        this.checksums.add(checksum);
    }
}
