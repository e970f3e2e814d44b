package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.model.AttachmentFilter;

import java.util.List;
import java.util.UUID;

/** the attachments of a data model */
public interface AttachmentService {

	List<AttachmentDto> listAttachments(UUID dmId, DomainContext context, AttachmentFilter filter);
}
