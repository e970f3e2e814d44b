package com.beltavia.taxcloud.importer.impl;

import com.beltavia.core.json.api.GsonProvider;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.importer.DeclarationImporter;
import com.beltavia.taxcloud.importer.ImportException;
import com.beltavia.taxcloud.common.context.ImportContext;
import com.beltavia.taxcloud.export.dto.HeaderDto;
import com.beltavia.taxcloud.export.format.api.ArchiveFormatException;
import com.beltavia.taxcloud.export.format.api.ExportFormat;
import com.beltavia.taxcloud.export.format.api.FormatException;
import com.beltavia.taxcloud.service.AttachmentRepository;
import com.beltavia.taxcloud.service.DomainService;
import com.beltavia.taxcloud.service.EntityFactory;
import com.beltavia.taxcloud.service.ImportRepository;

import io.prometheus.client.Summary;

import java.io.File;
import java.io.IOException;

public class DeclarationImporterImpl implements DeclarationImporter {
	private static final Summary DECLARATION_SUMMARY = Summary
			.build().name("import_declaration")
			.help("Run import summary").register();
	private static final Summary SIGNATURE_SUMMARY = Summary.build()
			.name("import_verify_signature")
			.help("Verify import file signature summary").register();

	private ImportRepository repository;
	private DomainService domainService;
	private EntityFactory entityFactory;
	private GsonProvider gsonProvider;
	private AttachmentRepository itemRepository;
	private BlobStore blobStore;

	public void setBlobStore(BlobStore blobStore) {
		this.blobStore = blobStore;

	}

	public void setItemRepository(AttachmentRepository itemRepository) {
		this.itemRepository = itemRepository;
	}

	public void setGsonProvider(GsonProvider gsonProvider) {
		this.gsonProvider = gsonProvider;
	}

	public void setRepository(ImportRepository repository) {
		this.repository = repository;
	}

	public void setDomainService(DomainService domainService) {
		this.domainService = domainService;
	}

	public void setEntityFactory(EntityFactory entityFactory) {
		this.entityFactory = entityFactory;
	}

	@Override
	public HeaderDto readHeader(File file) throws IOException {
		ArchiveImporterImpl archiveImporter = new ArchiveImporterImpl();
		archiveImporter.setGson(gsonProvider.getGson());
		return archiveImporter.readHeader(file);
	}

	@Override
	public String importDeclaration(File file, ImportContext context)
			throws IOException {

		Summary.Timer timer = DECLARATION_SUMMARY.startTimer();
		try {

			ArchiveImporterImpl archiveImporter = new ArchiveImporterImpl();
			archiveImporter.setContext(context);
			archiveImporter.setGson(gsonProvider.getGson());
			archiveImporter.setRepository(repository);
			archiveImporter.setBlobStore(blobStore);
			archiveImporter.setDomainService(domainService);
			archiveImporter.setEntityFactory(entityFactory);
			archiveImporter.setItemRepository(itemRepository);
			archiveImporter.importArchive(file);

			return archiveImporter.getImportRecord().getDataModelId();
		} finally {
			timer.observeDuration();
		}

	}

	@Override
	public void verifySignature(File file, ExportFormat exportFormatModel)
			throws IOException, FormatException,
			ArchiveFormatException, ImportException {
		Summary.Timer timer = SIGNATURE_SUMMARY.startTimer();
		try {

			SignatureVerifier archiveImporter = new SignatureVerifier();
			archiveImporter.verifySignature(file, exportFormatModel);
		} finally {
			timer.observeDuration();
		}

	}

}
