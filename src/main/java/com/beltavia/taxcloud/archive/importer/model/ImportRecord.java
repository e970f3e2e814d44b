/*
 * Mutable holder for the state of one archive import: ArchiveImporterImpl fills it while reading
 * an archive, and DeclarationImporterImpl returns its data model id to the caller. No field is
 * validated or defaulted, so each getter returns null until its setter runs.
 */
package com.beltavia.taxcloud.archive.importer.model;

import com.beltavia.core.datamodel.DataModel;

import java.util.UUID;

public class ImportRecord {

	private UUID id;

	private String domainModelId;
	/**
	 * Set from the created data model record's id as a string; linkAttachments parses it back with
	 * UUID.fromString, so it must be in UUID text form.
	 */
	private String dataModelId;
	private String itemId;

	private String metadataJson;
	private DataModel.Option dataModel;

	public String getDomainModelId() {
		return domainModelId;
	}

	public void setDomainModelId(String domainModelId) {
		this.domainModelId = domainModelId;
	}

	public String getMetadataJson() {
		return metadataJson;
	}

	public void setMetadataJson(String metadataJson) {
		this.metadataJson = metadataJson;
	}

	public DataModel.Option getDataModel() {
		return dataModel;
	}

	public void setDataModel(DataModel.Option dataModel) {
		this.dataModel = dataModel;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getDataModelId() {
		return dataModelId;
	}

	public void setDataModelId(String dataModelId) {
		this.dataModelId = dataModelId;
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

}
