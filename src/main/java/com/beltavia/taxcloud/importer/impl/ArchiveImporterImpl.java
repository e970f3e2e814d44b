/*
 * Imports one zipped archive into blob storage and the repository. ArchiveReader parses the
 * archive's item list. importArchive then loads the data model entry and creates its repository
 * record. It stores every other content entry as a blob, then rewrites attachment, thumbnail and
 * submission references from the archive's source ids to the new blob ids. The instance keeps
 * per-archive state in fields (open zip, reader, blob-id maps, record), so its private steps only
 * work in the order importArchive calls them. Every service setter must be called before
 * importArchive; readHeader needs only Gson.
 */
package com.beltavia.taxcloud.importer.impl;

import com.google.gson.Gson;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.impl.DataModelReader;
import com.beltavia.core.datamodel.impl.InMemoryDataModel;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.storage.api.BlobInfo;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.importer.ArchiveImporter;
import com.beltavia.taxcloud.archive.importer.model.ImportRecord;
import com.beltavia.taxcloud.common.context.ImportContext;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.dto.DataModelDto;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.export.dto.HeaderDto;
import com.beltavia.taxcloud.export.dto.ItemDto;
import com.beltavia.taxcloud.export.format.api.ArchiveFormatException;
import com.beltavia.taxcloud.export.archive.ArchiveReader;
import com.beltavia.taxcloud.export.archive.EntryType;
import com.beltavia.taxcloud.service.AttachmentService;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.DomainModelService;
import com.beltavia.taxcloud.service.DataModelFactory;
import com.beltavia.taxcloud.service.ImportRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveImporterImpl implements ArchiveImporter {
	/**
	 * Keys in a submission's Artifacts metadata map (ARTIFACTS_KEY) under which linkSubmissions
	 * files output blob ids.
	 */
	public static final String TYPE_OFFICIAL_PRINT_OUTPUT = "typeOfficialPrintOutput";
	public static final String TYPE_SUBMISSION_STE_OUTPUT = "typeSubmissionSteOutput";
	public static final String TYPE_SUBMISSION_RECEIPT_OUTPUT = "typeSubmissionReceiptOutput";
	public static final String TYPE_SUBMISSION_DEBUG_OUTPUT = "typeSubmissionDebugOutput";
	public static final String ARTIFACTS_KEY = "Artifacts";

	private static final Logger LOG = LoggerFactory
			.getLogger(ArchiveImporterImpl.class);

	/**
	 * Open only during readHeader or importArchive; readDataModel and processEntry read entries
	 * through it, so they cannot run after the finally block closes it.
	 */
	private ZipFile zipFile;
	private ImportContext context;
	private Gson gson;
	private DataModelFactory dataModelFactory;
	/**
	 * Archive item id to the blob id returned by storeBlob; linkSubmissions resolves Declaration,
	 * Receipt, Attachments and SubmissionArtifact items through it.
	 */
	private Map<String, String> blobIdsByItemId = new HashMap<>();

	private BlobStore blobStore;
	private ImportRepository repository;
	private DomainModelService domainService;
	private ArchiveReader archiveReader;
	private HeaderDto header;
	/**
	 * Filled by readDataModel; the same object is set on importRecord, so
	 * importRecord.getDataModel() and this field refer to one model after that step.
	 */
	private DataModel.Option dataModel;
	private ImportRecord importRecord;
	/**
	 * Key is the folder from resolveFolder, a slash and the item's sourceId attribute. For
	 * example, a Thumbnail item with sourceId t7 gives thumbnails/t7, and the value is its blob
	 * id. Archive source ids are translated to stored blob ids through these keys.
	 */
	private Map<String, String> blobIdsByAttachmentKey = new HashMap<>();
	/**
	 * Repository record for the data model; created once, then saved again by applyMetadata and
	 * saveAttachments.
	 */
	private DataModelDto dataModelRecord;

	private AttachmentService attachmentService;

	public ImportRecord getImportRecord() {
		return importRecord;
	}

	public void setContext(ImportContext context) {
		this.context = context;
	}

	public void setGson(Gson gson) {
		this.gson = gson;
	}

	public void setRepository(ImportRepository repository) {
		this.repository = repository;
	}

	public void setDomainService(DomainModelService domainService) {
		this.domainService = domainService;
	}

	public void setDataModelFactory(DataModelFactory dataModelFactory) {
		this.dataModelFactory = dataModelFactory;
	}

	public void setBlobStore(BlobStore blobStore) {
		this.blobStore = blobStore;
	}

	public void setAttachmentService(AttachmentService attachmentService) {
		this.attachmentService = attachmentService;
	}

	@Override
	public HeaderDto readHeader(File file) throws IOException {
		// Assigns the shared zipFile field and closes it in finally, so the header is the only
		// result that outlives the call.
		zipFile = new ZipFile(file);

		archiveReader = new ArchiveReader();
		archiveReader.setGson(gson);
		try {
			archiveReader.read(zipFile);
			return archiveReader.getHeader();
		} finally {
			zipFile.close();
		}

	}

	@Override
	public void importArchive(File file) throws IOException {
		zipFile = new ZipFile(file);

		archiveReader = new ArchiveReader();
		archiveReader.setGson(gson);
		try {
			archiveReader.read(zipFile);
			header = archiveReader.getHeader();

			// The item whose id equals the archive's data model id carries the domainModelId
			// attribute used for the record.
			ItemDto itemDto = archiveReader.getItem(archiveReader.getDataModelId());
			// Created before the data model is read so readDataModel can attach the model to it.
			importRecord = new ImportRecord();
			importRecord
					.setDomainModelId((String) itemDto.getAttributes().get(
							"domainModelId"));
			importRecord.setItemId(itemDto.getId());
			// The context id is also the id passed to every repository create and save in this
			// import.
			importRecord.setId(context.getId());

			// filter out only the data model to create the DataModel table
			// record
			for (Enumeration<? extends ZipEntry> zipFileEnum = zipFile
					.entries(); zipFileEnum.hasMoreElements();) {

				ZipEntry entry = zipFileEnum.nextElement();
				// Precondition: a CONTENT entry whose id equals the data model id must exist.
				// Otherwise dataModel stays null, and createDataModelRecord and saveAttachments
				// read its domain model id.
				if (archiveReader.entryType(entry) == EntryType.CONTENT
						&& StringUtils.equals(archiveReader.getDataModelId(),
								archiveReader.entryId(entry))) {
					readDataModel(entry);
					break;
				}
			}

			// create the DataModel table record
			createDataModelRecord();

			// and do the real import
			for (Enumeration<? extends ZipEntry> zipFileEnum = zipFile
					.entries(); zipFileEnum.hasMoreElements();) {

				// Second pass over every entry. processEntry skips the data model already read,
				// and it needs the record id from createDataModelRecord to tag each blob.
				ZipEntry entry = zipFileEnum.nextElement();
				if (archiveReader.entryType(entry) == EntryType.CONTENT) {
					processEntry(entry);
				}
			}

			// Order matters: applyMetadata needs the metadata JSON that processEntry captured, and
			// the three later steps need the blob-id maps it filled.
			applyMetadata();
			saveAttachments();
			linkAttachments();
			linkSubmissions();

		} finally {
			zipFile.close();
		}
	}

	private void readDataModel(ZipEntry entry) throws IOException {
		// The entry stream is handed to DataModelReader, which reads it into a fresh in-memory
		// model that replaces any earlier one.
		DataModelReader dataModelReader = new DataModelReader(zipFile.getInputStream(entry));

		dataModel = new InMemoryDataModel();
		dataModelReader.read(dataModel);
		
		// importArchive creates importRecord before calling this, so the model is always attached
		// there.
		if (importRecord != null) {
			importRecord.setDataModel(dataModel);
		}
		

	}

	private void processEntry(ZipEntry entry) throws IOException {
		// Entries map to items by the reader's entry id; the item type decides whether the bytes
		// are skipped, kept as metadata text, or stored as a blob.
		String itemId = archiveReader.entryId(entry);
		ItemDto itemDto = archiveReader.getItem(itemId);

		InputStream inputStream = zipFile.getInputStream(entry);
		try {

			if ("DataModel".equals(itemDto.getType())) {
				// already been read
			} else if ("Metadata".equals(itemDto.getType())) {

				// The whole metadata entry is buffered and decoded as UTF-8; applyMetadata parses
				// it later.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				IOUtils.copy(inputStream, baos);
				importRecord.setMetadataJson(new String(baos.toByteArray(),
						"UTF-8"));

			} else {
				// An item type that resolveFolder does not know throws ArchiveFormatException and
				// ends the import.
				String folder = resolveFolder(itemDto);

				BlobInfo fileMetadata = new BlobInfo();
				// Copies the optional FileMetadata attribute into typed blob metadata. Dates stay
				// dates, any Number becomes a long through longValue (2.9 becomes 2), and Booleans
				// stay Booleans. Anything else is stored as its string, with a null value becoming
				// the text null through Objects.toString.
				Map<String, Object> map = (Map<String, Object>) itemDto
						.getAttributes().get("FileMetadata");
				if (map != null) {
					for (Map.Entry<String, Object> e : map.entrySet()) {
						String key = e.getKey();
						Object value = e.getValue();
						if (value instanceof Date) {
							fileMetadata.setDate(key, (Date) value);
						} else if (value instanceof Number) {
							fileMetadata.setLong(key, ((Number) value).longValue());
						} else if(value instanceof Boolean){
							
							fileMetadata.setBoolean(key, Boolean.TRUE.equals(value));
						} else {
							fileMetadata.setString(key, Objects.toString(value));
						}
					}
				}
				// Each stored blob is tagged with the id of the data model record created earlier
				// in importArchive.
				fileMetadata.setString("data-model-id", importRecord.getDataModelId());

				// The blob is read straight from the zip entry stream, which the finally block
				// closes afterwards.
				String blobId = blobStore.storeBlob(inputStream,
						folder, fileMetadata);

				blobIdsByItemId.put(itemDto.getId(), blobId);
				blobIdsByAttachmentKey.put(
						folder + "/"
								+ itemDto.getAttributes().get(
										"sourceId"), blobId);

			}
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * The returned folder both places the blob and prefixes its blobIdsByAttachmentKey key; an
	 * unlisted type, null included, throws ArchiveFormatException.
	 */
	private String resolveFolder(ItemDto itemDto) {
		if (StringUtils.equals("Attachment", itemDto.getType())) {
			return "attachment";
		}

		if (StringUtils.equals("AttachmentV2", itemDto.getType())) {
			return "attachment";
		}

		if (StringUtils.equals("Thumbnail", itemDto.getType())) {
			return "thumbnails";
		}

		if (StringUtils.equals("Declaration", itemDto.getType())) {
			return "submission";
		}

		if (StringUtils.equals("Receipt", itemDto.getType())) {
			return "submission";
		}
		if (StringUtils.equals("Attachments", itemDto.getType())) {
			return "submission";
		}
		if (StringUtils.equals("SubmissionArtifact", itemDto.getType())) {
			return "submission";
		}

		throw new ArchiveFormatException("Unknown item type: "
				+ itemDto.getType());
	}

	/**
	 * go over the AttachmentV2s and link the uploaded contents (record ids) to
	 * the new AttachmentV2 entities.
	 */
	private void linkAttachments() {
		List<ItemDto> items = archiveReader.getItems();
		for (ItemDto itemDto : items) {
			if ("AttachmentV2".equals(itemDto.getType())) {
				AttachmentDto attachment = new AttachmentDto();
				// The record id is parsed back to a UUID for the attachment's data model
				// reference.
				attachment.setDmId(UUID.fromString(importRecord.getDataModelId()));
				attachment.setRef((String) itemDto.getAttributes().get("ref"));

				Map<String, String> metadata = (Map<String, String>) itemDto
						.getAttributes().get("metadata");

				String attachmentUuid = (String) itemDto.getAttributes().get(
						"sourceId");
				// The archive sourceId becomes the stored blob id through its attachment/ key; the
				// result is null when no Attachment or AttachmentV2 item had that sourceId.
				attachment.setBlobName(blobIdsByAttachmentKey.get("attachment/" + attachmentUuid));

				// Precondition: the item must carry a metadata map. Its uuidThumbnail is rewritten
				// in place from the source id to a stored blob id; for example, t7 becomes the
				// blob id under thumbnails/t7, or null if none was stored.
				String thumbnailUuid = metadata.get("uuidThumbnail");
				metadata.put("uuidThumbnail",
						blobIdsByAttachmentKey.get("thumbnails/"
								+ thumbnailUuid));

				attachment.setMetadata((Map) metadata);

				repository.addFile(attachment);

			}
		}
	}

	/**
	 * go over the Declaration and Receipt archive items and link the uploaded
	 * blobs to the new Submission entities.
	 */
	private void linkSubmissions() {
		// Submission item id to the DTO built for it; child items in the second pass find their
		// parent here by parentId.
		Map<String, SubmissionDto> submissions = new HashMap<>();

		List<ItemDto> items = archiveReader.getItems();
		for (ItemDto itemDto : items) {
			if ("Submission".equals(itemDto.getType())) {

				SubmissionDto submission = new SubmissionDto();
				submission.setDataModelId(importRecord.getDataModelId());
				submission.setMetaData(new HashMap<String, Object>());

				// move the attribute keys
				for (Map.Entry<String, Object> entry : itemDto.getAttributes()
						.entrySet()) {

					// Known keys become typed fields, with the two timestamps converted by
					// parseDate; every other attribute is copied unchanged into metadata.
					String key = entry.getKey();
					Object value = entry.getValue();
					// must convert into correct entity type first

					if ("Status".equals(key)) {
						submission.setStatus((String) value);
					} else if ("HashCodeOfBarcodeContent".equals(key)) {
						submission.setBarcodeHash((String) value);

					} else if ("SubmissionTimestamp".equals(key)) {
						submission.setSubmissionTimestamp(parseDate(value));
					} else if ("OpenUntil".equals(key)) {
						submission.setOpenUntil(parseDate(value));
					} else if ("AttachmentsMode".equals(key)) {
						submission.setAttachmentsMode((String) value);
					} else if ("SubmissionMode".equals(key)) {
						submission.setCategory((String) value);
					} else {
						// keep any other attribute as it is
						submission.getMetaData().put(key, value);
					}

				}

				// The typed fields are then assigned again straight from the attributes, so a
				// missing key leaves the field null.
				submission.setStatus((String) itemDto.getAttributes().get("Status"));
				submission.setBarcodeHash((String) itemDto.getAttributes().get(
						"HashCodeOfBarcodeContent"));

				submission.setSubmissionTimestamp(parseDate(itemDto.getAttributes().get(
						"SubmissionTimestamp")));
				submission.setOpenUntil(parseDate(itemDto.getAttributes()
						.get("OpenUntil")));
				submission.setAttachmentsMode((String) itemDto.getAttributes().get(
						"AttachmentsMode"));
				submission.setCategory((String) itemDto.getAttributes().get(
						"SubmissionMode"));
				// Replaces any attribute named Artifacts copied above with an empty map, which the
				// second pass fills with output blob ids.
				submission.getMetaData().put(ARTIFACTS_KEY, new HashMap<String, String>());

				submissions.put(itemDto.getId(), submission);
			}

		}

		// Second pass: each child item's parentId must name a Submission item from the first pass,
		// because the looked-up DTO is used without a null check.
		for (ItemDto itemDto : items) {
			String type = itemDto.getType();
			if ("Declaration".equals(type)) {
				SubmissionDto submission = submissions
						.get(itemDto.getParentId());

				String blobId = blobIdsByItemId.get(itemDto.getId());
				submission.setTaxDeclarationKey(blobId);
				Map<String, String> artifacts = (Map<String, String>) submission
						.getMetaData().get(ARTIFACTS_KEY);
				// Category comes from SubmissionMode. OFFICIAL_PRINT files the declaration blob
				// under typeOfficialPrintOutput; any other value, null included, files it under
				// typeSubmissionSteOutput.
				if ("OFFICIAL_PRINT".equals(submission.getCategory())) {
					artifacts.put(TYPE_OFFICIAL_PRINT_OUTPUT, blobId);
				} else {
					artifacts.put(TYPE_SUBMISSION_STE_OUTPUT, blobId);
				}

			} else if ("Receipt".equals(type)) {
				SubmissionDto submission = submissions
						.get(itemDto.getParentId());
				String blobId = blobIdsByItemId.get(itemDto.getId());
				submission.setReceiptKey(blobId);
				Map<String, String> artifacts = (Map<String, String>) submission
						.getMetaData().get(ARTIFACTS_KEY);
				artifacts.put(TYPE_SUBMISSION_RECEIPT_OUTPUT,
						blobId);
			} else if ("Attachments".equals(type)) {
				SubmissionDto submission = submissions
						.get(itemDto.getParentId());
				// Attachments items only set the attachments key and add no Artifacts entry.
				submission.setAttachmentsKey(blobIdsByItemId.get(itemDto.getId()));

			}else if ("SubmissionArtifact".equals(type)) {
				SubmissionDto submission = submissions
						.get(itemDto.getParentId());
				String blobId = blobIdsByItemId.get(itemDto.getId());
				// Each artifact is filed under its own artifactId attribute, so two artifacts with
				// the same id keep only the later blob.
				String artifactId = (String) itemDto.getAttributes().get("artifactId");
				Map<String, String> artifacts = (Map<String, String>) submission
						.getMetaData().get(ARTIFACTS_KEY);
				artifacts.put(artifactId,blobId);
			}
		}

		// Submissions are added only after all children are linked; the HashMap gives no defined
		// order between them.
		for (SubmissionDto sub : submissions.values()) {
			repository.addSubmission(sub);
		}
	}

	/**
	 * go over the attachments of the data model, link the uploaded blobs to
	 * them and store the data model record.
	 */
	private void saveAttachments() {
		// get the new uploaded blob storage ids
		DomainModel domainModel = domainService.getDomainModel(dataModel
				.getDomainModelId());
		// The attachments listed for the record are read, and written back, through this context
		// over the imported data model.
		DomainContext dataRecordContext = dataModelFactory
				.createQuery(domainModel, importRecord.getDataModel());

		List<Attachment> attachments = attachmentService.listFileInfos(
				dataModelRecord.getId(), dataRecordContext);
		for (Attachment attachment : attachments) {
			// Attachment uuids in the model still hold archive source ids; each is swapped for its
			// stored blob id, and a missing one is logged and set to null.
			String attachmentUuid = blobIdsByAttachmentKey.get("attachment/"
					+ attachment.getUuid());
			if (attachmentUuid == null) {
				LOG.warn("No blob found for attachment {}", attachment.getUuid());
			}
			attachment.setUuid(attachmentUuid);

			String thumbnailUuid = blobIdsByAttachmentKey.get("thumbnails/"
					+ attachment.getUuidThumbnail());
			// A null thumbnail id looks up thumbnails/null, finds nothing, and stays null without
			// a warning.
			if (thumbnailUuid == null && attachment.getUuidThumbnail() != null) {
				LOG.warn("No blob found for thumbnail {}", attachment.getUuidThumbnail());
			}
			attachment.setUuidThumbnail(thumbnailUuid);

			dataRecordContext.setAttachment(attachment, attachment.getElementScope());
		}

		// The model is set on the record and saved only after every attachment has been rewritten.
		dataModelRecord.setModel(dataModel);

		repository.save(dataModelRecord,
				context.getId());
	}

	/**
	 * Creates the repository record before any blob is stored, since processEntry tags blobs with
	 * its id and linkAttachments and linkSubmissions reference it. The model key is the data
	 * model's domain model id, and the id read back after create becomes importRecord's data model
	 * id.
	 */
	private void createDataModelRecord() {
		this.dataModelRecord = new DataModelDto();
		dataModelRecord.setModel(importRecord.getDataModel());
		dataModelRecord.setModelKey(dataModel.getDomainModelId());

		repository.create(dataModelRecord,
				context.getId());

		importRecord.setDataModelId(dataModelRecord.getId().toString());
	}

	/**
	 * Skips the save when the Metadata entry was absent or blank; otherwise the JSON object
	 * becomes the record's metadata map, and the record is saved again.
	 */
	private void applyMetadata() {
		if (StringUtils.isBlank(importRecord.getMetadataJson())) {
			// no db update necessary
			return;
		}
		Map<String, Object> map = gson.fromJson(importRecord.getMetadataJson(),
				Map.class);
		dataModelRecord.setMetaData(map);
		repository.save(dataModelRecord,
				context.getId());
	}

	/**
	 * Expects yyyy-MM-dd'T'HH:mm:ss.SSS followed by an offset such as +01:00 or Z.
	 * SimpleDateFormat keeps mutable state, so one importer serves one thread at a time.
	 */
	private SimpleDateFormat isoDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);

	/**
	 * Null stays null and a Date passes through. Anything else is parsed from its toString, and
	 * text that does not match the pattern yields null instead of an error.
	 */
	private Date parseDate(Object object) {
		if (object == null) {
			return null;
		} else if (object instanceof Date) {
			return (Date) object;
		} else {
			try {
				return isoDateFormat.parse(object.toString());
			} catch (ParseException e) {
				return null;
			}
		}

	}

}
