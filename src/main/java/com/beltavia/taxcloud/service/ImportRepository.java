package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.dto.DataModelDto;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.model.AttachmentDto;

import java.util.UUID;

/** stores what an import brings: the data model, its files and submissions */
public interface ImportRepository {

	/**
	 * Both create and save take the data model together with a user id.
	 */
	void create(DataModelDto dto, UUID userId);

	void save(DataModelDto dto, UUID userId);

	void addFile(AttachmentDto fileDto);

	void addSubmission(SubmissionDto submissionDto);
}
