package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.model.AttachmentFilter;

import java.util.List;
import java.util.UUID;

/** the attachments of a data model */
public interface AttachmentService {

	/**
	 * Unlike listFileInfos, it takes a filter and returns DTOs.
	 */
	List<AttachmentDto> listAttachments(UUID dmId, DomainContext context, AttachmentFilter filter);

	/** the attachments held in the data model, their thumbnail state brought up to date */
	List<Attachment> listFileInfos(UUID dmId, DomainContext context);
}
