/*
 * Facade over the archive import. Each call builds a fresh ArchiveImporterImpl or
 * SignatureVerifier, because both keep per-file state in fields, then wires in the injected
 * services and delegates. Import and signature runs are timed with Prometheus summaries that
 * record the duration even when the call throws.
 */
package com.beltavia.taxcloud.importer.impl;

import com.beltavia.core.config.app.AppSettings;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.importer.DeclarationImporter;
import com.beltavia.taxcloud.importer.ImportException;
import com.beltavia.taxcloud.common.context.ImportContext;
import com.beltavia.taxcloud.export.dto.HeaderDto;
import com.beltavia.taxcloud.export.format.api.ArchiveFormatException;
import com.beltavia.taxcloud.export.signing.SignatureService;
import com.beltavia.taxcloud.export.signing.SignatureVerificationException;
import com.beltavia.taxcloud.service.AttachmentService;
import com.beltavia.taxcloud.service.DomainModelService;
import com.beltavia.taxcloud.service.DataModelFactory;
import com.beltavia.taxcloud.service.ImportRepository;

import io.prometheus.client.Summary;

import java.io.File;
import java.io.IOException;

public class DeclarationImporterImpl implements DeclarationImporter {
	/**
	 * Registered once per class load in the default Prometheus registry, where each metric name
	 * may be registered only once.
	 */
	private static final Summary DECLARATION_SUMMARY = Summary
			.build().name("import_declaration")
			.help("Run import summary").register();
	private static final Summary SIGNATURE_SUMMARY = Summary.build()
			.name("import_verify_signature")
			.help("Verify import file signature summary").register();

	private ImportRepository repository;
	private DomainModelService domainService;
	private DataModelFactory dataModelFactory;
	/**
	 * Supplies the Gson that ArchiveImporterImpl uses for the archive header and the metadata
	 * JSON.
	 */
	private AppSettings gsonProvider;
	private AttachmentService attachmentService;
	private BlobStore blobStore;

	public void setBlobStore(BlobStore blobStore) {
		this.blobStore = blobStore;

	}

	public void setAttachmentService(AttachmentService attachmentService) {
		this.attachmentService = attachmentService;
	}

	public void setGsonProvider(AppSettings gsonProvider) {
		this.gsonProvider = gsonProvider;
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

	@Override
	public HeaderDto readHeader(File file) throws IOException {
		// Header reading needs only Gson, so no other service is set.
		ArchiveImporterImpl archiveImporter = new ArchiveImporterImpl();
		archiveImporter.setGson(gsonProvider.getGson());
		return archiveImporter.readHeader(file);
	}

	@Override
	public String importDeclaration(File file, ImportContext context)
			throws IOException {

		Summary.Timer timer = DECLARATION_SUMMARY.startTimer();
		try {

			// A new importer per call keeps one archive's zip, blob-id maps and record apart from
			// any other.
			ArchiveImporterImpl archiveImporter = new ArchiveImporterImpl();
			archiveImporter.setContext(context);
			archiveImporter.setGson(gsonProvider.getGson());
			archiveImporter.setRepository(repository);
			archiveImporter.setBlobStore(blobStore);
			archiveImporter.setDomainService(domainService);
			archiveImporter.setDataModelFactory(dataModelFactory);
			archiveImporter.setAttachmentService(attachmentService);
			archiveImporter.importArchive(file);

			// Returns the id of the repository record created for the archive's data model, as a
			// string.
			return archiveImporter.getImportRecord().getDataModelId();
		} finally {
			timer.observeDuration();
		}

	}

	@Override
	public void verifySignature(File file, SignatureService signatureService)
			throws IOException, SignatureVerificationException,
			ArchiveFormatException, ImportException {
		Summary.Timer timer = SIGNATURE_SUMMARY.startTimer();
		try {

			// A new verifier per call, as it collects entry names and checksums in lists that
			// would otherwise mix files.
			SignatureVerifier signatureVerifier = new SignatureVerifier();
			signatureVerifier.verifySignature(file, signatureService);
		} finally {
			timer.observeDuration();
		}

	}

}
