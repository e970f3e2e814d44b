package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.dto.AttachmentContent;
import com.beltavia.taxcloud.dto.AttachmentInfoDto;
import com.beltavia.taxcloud.dto.AttachmentReferenceDto;
import com.beltavia.taxcloud.dto.DocumentFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Store for binary content.
 * 
 */
public interface ContentStore {

	/** save binary content and returns module local content-id *
	 *
	 * @param ownerSessionId owner of this content or null, if the content has no owner.
	 * @param storeId
	 *            id of content store.
	 * @param referenceId
	 *            reference to attachment store, typically session id.
	 * @param name
	 * 			  caption for file
	 * @param stream
	 *            content
	 * @param metaData
	 * 			  metadata information.
	 * @return module local content id.
	 */
	String saveContent(
			UUID ownerSessionId, 
			String storeId, 
			String referenceId,
			String name,
			InputStream stream,
			Map<String, Object> metaData, 
			RequestContext ctx
			) throws IOException;
	
	/** lists all folders in attachment store.
	 * 
	 * @param sessionId
	 * 			  session id
	 * @return 
	 * 			  list of all folders.
	 */
	List<AttachmentInfoDto> listFolders(
			UUID sessionId,
			RequestContext ctx
			);
	
	/** lists all content in attachment store by folder.
	 * 
	 * @param sessionId
	 * 			  session id
	 * @param ctx
	 * 			  request context
	 * @return 
	 * 			  list of all content.
	 */
	List<AttachmentReferenceDto> listDocuments(
			UUID sessionId,
			RequestContext ctx,
			DocumentFilter nodeFilter
			);	

	/** returns content by contentId. 
	 *
	 * @param ownerSessionId 
	 *            owner of this content, or null if the file has no controlled session
	 * @param ctx
	 *            request context.
	 * @param contentId
	 *            previously assigned content id.
	 * @return stream and content-type.
	 */
	AttachmentContent getContent(
		UUID ownerSessionId,
		RequestContext ctx, 
		String contentId
	) throws IOException;

	/** returns preview of content by contentId. 
	 *
	 * @param ownerSessionId 
	 *            owner of this content, or null if the file has no controlled session
	 * @param ctx
	 *            request context.
	 * @param contentId
	 *            previously assigned content id.
	 * @return stream and content-type.
	 */
	AttachmentContent getPreview(
		UUID ownerSessionId,
		RequestContext ctx, 
		String contentId
	) throws IOException;
	
	/**
	 * deletes content with given id.
	 * 
	 * @param ownerSessionId
	 *            session id
	 * @param ctx
	 *            request context
	 * @param contentId
	 *            previously assigned content id
	 */
	void deleteContent(UUID ownerSessionId, RequestContext ctx, String contentId) throws IOException;
	

}
