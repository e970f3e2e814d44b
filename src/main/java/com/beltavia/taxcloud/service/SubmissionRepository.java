/*
 * Declares listing a data model's submissions by its uuid, and fetching or deleting one submission
 * by its string id.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.dto.SubmissionDto;

import java.util.List;
import java.util.UUID;

/** stores the submissions of data models */
public interface SubmissionRepository {

	List<SubmissionDto> getSubmissions(UUID dataModelId);

	SubmissionDto getSubmission(String id);

	void deleteSubmission(String id);
}
