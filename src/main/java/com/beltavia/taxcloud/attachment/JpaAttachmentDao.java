/*
 * Implements AttachmentDao on JPA, mapping AttachmentEntity rows to AttachmentDto objects and
 * storing the metadata map as a Gson JSON string. Saves and deletes flush at once, so database
 * errors surface inside the caller's transaction.
 */
package com.beltavia.taxcloud.attachment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beltavia.core.util.IdFactory;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.persistence.entity.AttachmentEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JpaAttachmentDao implements AttachmentDao {
	private static final Logger logger = LoggerFactory.getLogger(JpaAttachmentDao.class);
	/**
	 * Metadata read back into a raw Map gets numbers as Double and dates as yyyy-MM-dd strings,
	 * not the types that were stored.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

	@Override
	public void save(EntityManager em, AttachmentDto attachment) {
		AttachmentEntity entity;
		// A null id marks a new record: a fresh id is assigned to both the DTO and a new entity;
		// otherwise the existing entity is loaded and overwritten.
		if (attachment.getId() == null) {
			attachment.setId(IdFactory.newId());
			entity = new AttachmentEntity();
			entity.setId(attachment.getId());
		} else {
			entity = em.find(AttachmentEntity.class, attachment.getId());
		}
		entity.setDmId(attachment.getDmId());
		entity.setRef(attachment.getRef());
		entity.setBlobName(attachment.getBlobName());
		// With null metadata the entity keeps whatever JSON it already had.
		if (attachment.getMetadata() != null) {
			entity.setMetadata(gson.toJson(attachment.getMetadata()));
		}
		em.persist(entity);
		em.flush();
	}

	@Override
	public void delete(EntityManager em, AttachmentDto attachment) {
		em.remove(em.find(AttachmentEntity.class, attachment.getId()));
		em.flush();
	}

	@Override
	public List<AttachmentDto> findByDmId(EntityManager em, UUID dmId) {
		List<?> attachments = em.createQuery("select att from Attachment att where att.dmId = :dmId")
					.setParameter("dmId", dmId).getResultList();
		List<AttachmentDto> result = new ArrayList<>();
		for (AttachmentEntity entity : (List<AttachmentEntity>) attachments) {
			result.add(toDto(entity));
		}
		return result;
	}

	@Override
	public AttachmentDto findByRef(EntityManager em, String ref, UUID dmId) {
		List<?> attachments = em.createQuery("select att from Attachment att where att.ref = :ref and att.dmId = :dmId")
					.setParameter("ref", ref).setParameter("dmId", dmId).getResultList();
		if (attachments.isEmpty()) {
			return null;
		}
		// Duplicates are only logged; the first row the query returns is used.
		if (attachments.size() > 1) {
			logger.warn("Expected exactly one attachment for ref <{}>, got {}", ref, attachments.size());
		}
		return toDto((AttachmentEntity) attachments.get(0));
	}

	private AttachmentDto toDto(AttachmentEntity entity) {
			if (entity == null) {
			return null;
		}
		AttachmentDto dto = new AttachmentDto();
		dto.setId(entity.getId());
		dto.setDmId(entity.getDmId());
		dto.setRef(entity.getRef());
		dto.setBlobName(entity.getBlobName());
		if (StringUtils.isNotEmpty(entity.getMetadata())) {
			dto.setMetadata(gson.fromJson(entity.getMetadata(), Map.class));
		}
		// Returned DTOs never have null metadata, so callers can read it without a null check.
		if (dto.getMetadata() == null) {
			dto.setMetadata(new HashMap<>());
		}
		return dto;
	}
}
