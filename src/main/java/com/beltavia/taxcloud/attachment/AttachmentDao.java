/*
 * Persistence operations for attachment records, looked up by data model id or by a reference
 * string within one data model; each call runs on the caller's EntityManager.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.taxcloud.model.AttachmentDto;

import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;

public interface AttachmentDao {
	void save(EntityManager em, AttachmentDto attachment);
	void delete(EntityManager em, AttachmentDto attachment);
	List<AttachmentDto> findByDmId(EntityManager em, UUID dmId);
	AttachmentDto findByRef(EntityManager em, String ref, UUID dmId);
}
