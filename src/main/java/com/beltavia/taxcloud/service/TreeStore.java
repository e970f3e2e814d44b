package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.dto.AccessTokenDto;
import com.beltavia.taxcloud.dto.AttachmentReferenceDto;
import com.beltavia.taxcloud.dto.DataModelFilter;
import com.beltavia.taxcloud.dto.DataModelInfo;
import com.beltavia.taxcloud.dto.DataModelSubmissionDto;
import com.beltavia.taxcloud.dto.RecordDto;

import java.util.List;
import java.util.UUID;

/** stores tree structures */
public interface TreeStore {
	
	/** adds a new datamodel */
	void addNode(DataModelInfo node, UUID userId);
	
	/** updates a datamodel with current access token (including temporary token. So pay attention to permission sets*/
	DataModelInfo updateNode(DataModelInfo node, UUID nodeId, AccessTokenDto currentToken);
	
	/** remove a datamodel, does not check references from children. Done by caller. */
	void deleteNode(DataModelInfo node, UUID userId);
	
	/** sets the state of the session */
	void setSessionState(UUID sessionId, SessionState state);
	
	/**
	 * Opens a data model by its UUID for a user in the given access mode.
	 */
	DataModelInfo openNode(UUID nodeId, UUID userId, AccessMode accessMode);
	
	List<DataModelSubmissionDto> listMatches(DataModelFilter criteria);
	
	/**
	 * Tags are found, saved and removed without a user id but listed per user.
	 */
	RecordDto findTag(final String tagName);
	void saveTag(final RecordDto metadata);
	void removeTag(final String tag);
	List<RecordDto> listTags(UUID userId);
	
	/**
	 * Documents are saved and removed as whole references but listed and found per user.
	 */
	void saveDocument(AttachmentReferenceDto doc);
	
	void removeDocument(AttachmentReferenceDto doc); 

	List<AttachmentReferenceDto> listDocuments(UUID userId);
	
	AttachmentReferenceDto findDocument(final String name, UUID userId);

	/**
	 * Sets a single boolean flag on the node for the given user.
	 */
	void setNodeFlag(DataModelInfo node, UUID userId, boolean flag);
	
}
