/*
 * Persists tax data models and their submissions through JPA transactions, serving both submission
 * and import callers. Each public method wraps its work in a transaction and in the
 * active-operations gauge. Model writes are turned into snapshots outside the transaction, with
 * the model serialized by the configured codec, and then copied onto the entity by applyToEntity.
 * Reads and writes are gated by per-user ACL rows and by a single open editing session per data
 * model, which openSession and findOpenSession manage. Submissions are stored separately, with
 * timestamps shifted between local and UTC by toLocalDate and fromLocalDate.
 */
package com.beltavia.taxcloud.attachment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beltavia.taxcloud.service.DataModelCodec;
import com.beltavia.taxcloud.service.ImportRepository;
import com.beltavia.taxcloud.service.SubmissionRepository;
import com.beltavia.taxcloud.service.AccessMode;
import com.beltavia.taxcloud.service.SessionState;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.service.exception.TaggedException;
import com.beltavia.taxcloud.service.exception.AccessException;
import com.beltavia.taxcloud.service.exception.TokenInUseException;
import com.beltavia.taxcloud.dto.AccessTokenDto;
import com.beltavia.taxcloud.dto.DataModelDto;
import com.beltavia.taxcloud.dto.DataModelFilter;
import com.beltavia.taxcloud.dto.DataModelSummaryDto;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.persistence.entity.DataModelAcl;
import com.beltavia.taxcloud.persistence.entity.DataModelAclId;
import com.beltavia.taxcloud.persistence.entity.DataModelAccessTokenEntity;
import com.beltavia.taxcloud.persistence.entity.DataModelEntity;
import com.beltavia.taxcloud.persistence.entity.DataModelSessionEntity;
import com.beltavia.taxcloud.persistence.entity.SessionStatus;
import com.beltavia.taxcloud.persistence.entity.SubmissionEntity;
import com.beltavia.taxcloud.persistence.entity.UserEntity;
import com.beltavia.core.util.IdFactory;
import com.beltavia.core.consistency.io.ConsistencyReader;
import com.beltavia.core.consistency.io.ConsistencyWriter;
import com.beltavia.core.consistency.io.binary.BinaryConsistencyReader;
import com.beltavia.core.consistency.io.binary.BinaryConsistencyWriter;
import com.beltavia.core.consistency.io.binary.ConsistencyData;
import com.beltavia.core.domain.DomainException;

import io.prometheus.client.Gauge;
import io.prometheus.client.SimpleTimer;
import io.prometheus.client.Summary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.aries.jpa.template.JpaTemplate;
import org.apache.aries.jpa.template.TransactionType;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataModelService implements SubmissionRepository, ImportRepository {
	private static final Logger log = LoggerFactory.getLogger(DataModelService.class);
	/**
	 * Metrics are registered once with the default Prometheus registry when the class loads; they
	 * record binary consistency size and the time spent encoding and decoding.
	 */
	private static final Summary sizeSummary = Summary.build().name("consistency_binary_serialization_size").help("Consistency serialization to binary size").register();
	private static final Summary serializeTimer = Summary.build().name("consistency_binary_serialization_timer").help("Consistency serialization to binary time").register();
	private static final Summary deserializeTimer = Summary.build().name("consistency_binary_deserialization_timer").help("Consistency deserialization from binary time").register();
	/**
	 * Counts in-flight transactional calls: every public transactional method increments it before
	 * the transaction and decrements it in a finally block, so the count also drops when the
	 * transaction throws.
	 */
	private static final Gauge activeOperations = Gauge.build().name("active_data_model_transactional_operations").help("Active data model transactional operations").register();

	/**
	 * Codec used when no key is configured; resolveStrategy also accepts its algorithm name when
	 * decoding stored models.
	 */
	private DataModelCodec defaultStrategy = new BinaryDataModelCodec();
	/**
	 * Stays null until configureAlgorithm gets a non-blank key; once set, currentStrategy uses it
	 * for all new writes.
	 */
	private DataModelCodec activeStrategy;

	private JpaTemplate jpaTemplate;
	/**
	 * Dates inside metadata maps are written as yyyy-MM-dd, so any time of day in those values is
	 * not kept in the JSON.
	 */
	private Gson gson = new GsonBuilder()
		.setDateFormat("yyyy-MM-dd")
		.create();
	private AttachmentDao attachmentDao;
	
	public void setAttachmentDao(AttachmentDao attachmentDao) {
		this.attachmentDao = attachmentDao;
	}

	public void setJpaTemplate(JpaTemplate jpaTemplate) {
		this.jpaTemplate = jpaTemplate;
	}
	
	/**
	 * A blank or null key returns early and leaves the current codec as it is; otherwise an
	 * AES-256 codec built with the key replaces any earlier one. Models stored under an earlier
	 * codec's algorithm name then fail to decode in resolveStrategy.
	 */
	public void configureAlgorithm(String key) {
		if (StringUtils.isBlank(key))
			return;
		Aes256DataModelCodec aes256Strategy = new Aes256DataModelCodec();
		aes256Strategy.setKey(key);
		activeStrategy = aes256Strategy;
	}

	/**
	 * Assigns a new id to the DTO when it has none, so the caller can read the id after the call.
	 * The model is serialized before the transaction starts, which keeps codec work out of the
	 * database transaction.
	 */
	public void create(final DataModelDto dto, final UUID userId) {
		if (dto == null)
			throw new IllegalArgumentException("create: dto must not be null");
		if (dto.getId() == null)
			dto.setId(IdFactory.newId());
		if (userId == null)
			throw new IllegalArgumentException("create: userId must not be null");
		log.debug("create dto.id = {}", dto.getId());
		final SubmissionSnapshot snapshot = toSnapshot(dto);
		activeOperations.inc();
		try {
			jpaTemplate.tx(TransactionType.Required, em -> {
				DataModelEntity e = createDataModel(em, snapshot, userId);
				// Flushing inside the transaction makes insert failures surface here; detaching
				// keeps the returned entity from being tracked after commit.
				em.flush();
				em.detach(e);
			});
		} finally {
			activeOperations.dec();
		}
	}
	
	/**
	 * Runs inside a caller's transaction and writes three rows: the data model, a full
	 * read/write/admin ACL row for the creating user, and an OPEN session for that user. The model
	 * name is the user's first name, or the username when the first name is empty, cut to 50
	 * characters. The ACL and session are detached here; the caller must detach the returned
	 * entity.
	 */
	private DataModelEntity createDataModel(final EntityManager em, final SubmissionSnapshot snapshot, final UUID userId) {
		final Date now = new Date();
		final UserEntity user = em.find(UserEntity.class, userId);
		final DataModelEntity e = new DataModelEntity();
		e.setId(snapshot.getId());
		e.setName(StringUtils.substring(StringUtils.defaultIfEmpty(user.getFirstName(), user.getUsername()), 0, 50));
		e.setCreatedAt(now);
		e.setModifiedAt(now);
		// applyToEntity sets the id again from the snapshot and fills the serialized model,
		// metadata and hashed keys.
		applyToEntity(e, snapshot);
		em.persist(e);
		// Copies the creation time back to the snapshot and marks it persisted.
		snapshot.setCreatedAt(e.getCreatedAt());
		snapshot.setPersisted(true);
		final DataModelAcl acl = new DataModelAcl();
		acl.setDataModelId(snapshot.getId());
		acl.setUserId(userId);
		acl.setRead(true);
		acl.setWrite(true);
		acl.setAdmin(true);
		em.persist(acl);
		final DataModelSessionEntity s = new DataModelSessionEntity();
		s.setId(IdFactory.newId());
		s.setDataModelId(e.getId());
		s.setUserId(userId);
		s.setStartDate(now);
		s.setStatus(SessionStatus.OPEN);
		em.persist(s);
		em.flush();
		em.detach(acl);
		em.detach(s);
		return e;
	}

	/**
	 * Creates a model bound to an external access token, where a token type and value pair may
	 * belong to only one live data model. A token held by a non-deleted model throws
	 * TokenInUseException; a token held by a deleted model is removed and the new model takes it.
	 * Returns the new model decoded through toDto.
	 */
	public DataModelDto createWithToken(final DataModelDto dto, final UUID userId, final AccessTokenDto tokenDto) {
		if (dto == null)
			throw new IllegalArgumentException("create: dto must not be null");
		if (tokenDto == null)
			throw new IllegalArgumentException("create: tokenDto must not be null");
		if (dto.getId() == null)
			dto.setId(IdFactory.newId());
		if (userId == null)
			throw new IllegalArgumentException("create: userId must not be null");
		log.debug("createWithToken dto.id = {}, userId={}", dto.getId(), userId);
		DataModelEntity e = null;
		final SubmissionSnapshot snapshot = toSnapshot(dto);
		activeOperations.inc();
		try {
			e = jpaTemplate.txExpr(TransactionType.Required, em -> {
				// Only the first matching token is checked; the query has no ordering.
				List<DataModelAccessTokenEntity> existingTokens = em
					.createQuery("select dmat from DataModelAccessToken as dmat where dmat.tokenType = :tokenType and dmat.token = :token")
					.setParameter("tokenType", tokenDto.getTokenType())
					.setParameter("token", tokenDto.getToken())
					.getResultList();
				if (!existingTokens.isEmpty()) {
					final DataModelAccessTokenEntity existingToken = existingTokens.get(0);
					final DataModelEntity existingDataModel = em.find(DataModelEntity.class, existingToken.getDataModelId());
					if (!existingDataModel.isDeleted()) {
						// Token is in use by another data model, tokens cannot be reused
						log.warn("Given token is in use by data model {}", existingDataModel.getId());
						throw new TokenInUseException();
					} else {
						// Token is in use by a deleted data model, therefore it has to be removed
						log.info("Data model {} was deleted, there will be a new empty data model created for the same token", existingDataModel.getId());
						em.remove(existingToken);
						// Flushed so the old token row is removed in the database before the new
						// token row for the same value is inserted.
						em.flush();
					}
				}
				DataModelEntity newDataModel = createDataModel(em, snapshot, userId);
				DataModelAccessTokenEntity token = new DataModelAccessTokenEntity();
				token.setId(IdFactory.newId());
				token.setDataModelId(dto.getId());
				token.setToken(tokenDto.getToken());
				token.setTokenType(tokenDto.getTokenType());
				em.persist(token);
				em.flush();
				// createDataModel has already opened a session for this user. With KICKOUT,
				// openSession keeps an open session held by the same user and closes and replaces
				// one held by another user.
				openSession(em, newDataModel.getId(), userId, AccessMode.KICKOUT);
				em.flush();
				em.detach(newDataModel);
				em.detach(token);
				return newDataModel;
			});
		} finally {
			activeOperations.dec();
		}
		return toDto(e);
	}

	/**
	 * Updates an existing model only when three checks pass in order: the model exists, the user
	 * has a write ACL, and there is an open session owned by this same user. A session held by
	 * someone else throws TaggedException tagged with that user's id, which callers can use to
	 * report who holds it. On success the session's last activity is set to now.
	 */
	public void save(final DataModelDto dto, final UUID userId) {
		if (dto == null)
			throw new IllegalArgumentException("save: dto must not be null");
		if (dto.getId() == null)
			throw new IllegalArgumentException("save: dto.dbId must not be null");
		if (userId == null)
			throw new IllegalArgumentException("save: userId must not be null");
		log.debug("save dto.id = {}", dto.getId());
		// The snapshot is built before the transaction, so a codec failure throws before any
		// database work.
		final SubmissionSnapshot s = toSnapshot(dto);
		activeOperations.inc();
		try {
			jpaTemplate.tx(TransactionType.Required, em -> {
				final Date now = new Date();
				final DataModelEntity de = em.find(DataModelEntity.class, dto.getId());
				if (de == null) {
					throw new AttachmentNotFoundException("DataModel with ID <" + dto.getId() + "> doesn't exist");
				}
				final UserEntity user = em.find(UserEntity.class, userId);
				DataModelAcl acl = null;
				DataModelAclId aclId = new DataModelAclId();
				aclId.setDataModelId(dto.getId());
				aclId.setUserId(userId);
				acl = em.find(DataModelAcl.class, aclId);
				if (acl == null || !acl.canWrite()) {
					throw new AccessException("No rights to save DataModel");
				}
				DataModelSessionEntity session = findOpenSession(em, dto.getId());
				if (session == null) {
					// Empty tag: there is no session holder to report.
					throw new TaggedException("", "Not allowed to update existing DataModel without opening session");
				}
				if (!userId.equals(session.getUserId())) {
					throw new TaggedException(session.getUserId().toString(), "DataModel is currently processed by another user");
				}
				de.setModifiedAt(now);
				applyToEntity(de, s);
				em.persist(de);
				session.setLastActivity(now);
				em.persist(session);
				em.flush();
				// We want the dto updated
				dto.setId(de.getId());
				dto.setCreatedAt(de.getCreatedAt());
				em.detach(de);
				em.detach(session);
			});
		} finally {
			activeOperations.dec();
		}
	}

	/**
	 * Ends the model's current open session and stores the given state as the session status. The
	 * state is mapped by name through SessionStatus.valueOf, so every accepted SessionState must
	 * have a SessionStatus constant with the same name. Throws AttachmentNotFoundException when
	 * the model is missing or has no open session.
	 */
	public void close(final UUID id, final SessionState type) {
		log.debug("close id={}, type={}", id, type);
		if (id == null)
			throw new IllegalArgumentException("DataModelID is obligatory");
		if (type == null)
			throw new IllegalArgumentException("EndType is obligatory");
		// Only these four states pass; any other value is rejected before a transaction is opened.
		switch (type) {
			case OPEN:
			case CLOSED:
			case CLOSED_TIMEOUT:
			case KICKOUT:
				break;
			default:
				throw new IllegalArgumentException("EndType <" + type + "> is invalid for operation 'close'");
		}
		activeOperations.inc();
		try {
			jpaTemplate.tx(TransactionType.Required, em -> {
				final DataModelEntity de = em.find(DataModelEntity.class, id);
				if (de == null) {
					throw new AttachmentNotFoundException("DataModel with ID <" + id + "> doesn't exist");
				}
				final DataModelSessionEntity session = findOpenSession(em, id);
				if (session == null) {
					throw new AttachmentNotFoundException("DataModel with ID <" + id + "> doesn't have opened session");
				}
				session.setEndDate(new Date());
				session.setStatus(SessionStatus.valueOf(type.name()));
				em.persist(session);
				em.flush();
				em.detach(de);
				em.detach(session);
			});
		} finally {
			activeOperations.dec();
		}
	}

	/**
	 * Returns null both when the model does not exist and when the user has no read ACL, so
	 * callers cannot tell the two cases apart. Any mode except READ_ONLY also opens or takes over
	 * the editing session through openSession, which may throw if another user holds it and the
	 * mode is not KICKOUT. Decoding the model happens inside the transaction through toDto.
	 */
	public DataModelDto load(final UUID id, final UUID userId, final AccessMode accessMode) {
		log.debug("load id={}", id);
		activeOperations.inc();
		try {
			return jpaTemplate.txExpr(TransactionType.Required, em -> {
				final DataModelEntity de = em.find(DataModelEntity.class, id);
				if (de == null) {
					return null;
				}
				final DataModelAclId aclId = new DataModelAclId();
				aclId.setDataModelId(id);
				aclId.setUserId(userId);
				final DataModelAcl acl = em.find(DataModelAcl.class, aclId);
				if (acl != null && acl.canRead()) {
					if (!AccessMode.READ_ONLY.equals(accessMode)) {
						openSession(em, id, userId, accessMode);
					}
					final DataModelDto res = toDto(de);
					em.detach(de);
					em.detach(acl);
					return res;
				} else {
					log.debug("Blocked read of DataModel {} for user {}", id, userId);
					return null;
				}
			});
		} finally {
			activeOperations.dec();
		}
	}
	
	/**
	 * Ensures the model has one open session owned by userId. An existing session of the same user
	 * is kept as it is. An existing session of another user throws TaggedException with that
	 * user's id, unless the mode is KICKOUT; in that case it is ended with status KICKOUT and a
	 * fresh OPEN session is created. With no open session, a new one is created.
	 */
	private void openSession(EntityManager em, final UUID id, final UUID userId, final AccessMode accessMode) {
		DataModelSessionEntity session = findOpenSession(em, id);
		if (session != null) {
			// An active session is already opened
			if (!userId.equals(session.getUserId())) {
				// Trying to open a session, by a different user than the one who created the session
				if (!AccessMode.KICKOUT.equals(accessMode)) {
					// Kick-out was not requested, the session cannot be opened while the other user's session is active
					throw new TaggedException(session.getUserId().toString(), "DataModel is currently processed by another user");
				} else {
					// The kick-out was requested, therefore we must close the session
					session.setEndDate(new Date());
					session.setStatus(SessionStatus.KICKOUT);
					em.persist(session);
					// Flushed so the ended session has its end date in the database before the new
					// session row is inserted.
					em.flush();
					em.detach(session);
					session = null;
				}
			}
		}
		if (session == null) {
			DataModelSessionEntity se = new DataModelSessionEntity();
			se.setId(IdFactory.newId());
			se.setDataModelId(id);
			se.setUserId(userId);
			se.setStartDate(new Date());
			se.setStatus(SessionStatus.OPEN);
			em.persist(se);
			em.flush();
			em.detach(se);
		}
	}

	/**
	 * Picks the codec from the algorithm name stored on the entity, so each row decodes with the
	 * codec that wrote it. The ahvNumber field receives the stored SHA-256 hash, not the original
	 * number. A failure while reading consistency bytes is only logged, leaving consistency unset,
	 * while the decode time is recorded in every case.
	 */
	private DataModelDto toDto(DataModelEntity entity) {
		final DataModelCodec strategy = resolveStrategy(entity.getAlgorithm());
		final DataModelDto res = new DataModelDto();
		res.setId(entity.getId());
		res.setName(entity.getName());
		res.setCreatedAt(entity.getCreatedAt());
		res.setModel(strategy.deserialize(entity.getModelBytes()));
		res.setAhvNumber(entity.getAhvHash());
		res.setTaxId(entity.getTaxId());
		res.setCreatedBy(entity.getCreatedBy());
		res.setLastModified(entity.getModifiedAt());
		if (entity.getConsistencyBytes() != null) {
			SimpleTimer timer = new SimpleTimer();
			try {
				final ConsistencyReader reader = new BinaryConsistencyReader(new ByteArrayInputStream(entity.getConsistencyBytes()));
				final ConsistencyData cd = new ConsistencyData();
				// The consistency reader reads against the already decoded model, so the model
				// must be set first.
				reader.read(cd, res.getModel());
				res.setConsistency(cd);
			} catch (Throwable t) {
				log.error("Problem by deserializing consistency data: ", t);
			} finally {
				deserializeTimer.observe(timer.elapsedSeconds());
			}
		}
		if (StringUtils.isNotBlank(entity.getMetaData()))
			res.setMetaData(gson.fromJson(entity.getMetaData(), Map.class));
		return res;
	}

	/**
	 * Requires an existing model and a write ACL for the user. A physical delete removes the
	 * model's ACL rows, sessions, access tokens, transfer files and transfers by bulk JPQL and
	 * then the entity itself. A logical delete only sets the deleted flag with the username and
	 * time; createWithToken treats such a model's token as free.
	 */
	public void delete(final DataModelDto dto, final UUID userId, final boolean physical) {
		if (dto == null)
			throw new IllegalArgumentException("save: dto must not be null");
		if (dto.getId() == null)
			throw new IllegalArgumentException("save: dtoId must not be null");
		if (userId == null)
			throw new IllegalArgumentException("save: userId must not be null");
		activeOperations.inc();
		try {
			jpaTemplate.tx(TransactionType.Required, em -> {
				final DataModelEntity de = em.find(DataModelEntity.class, dto.getId());
				final UserEntity user = em.find(UserEntity.class, userId);
				if (de == null) {
					throw new AttachmentNotFoundException("DataModel with ID <" + dto.getId() + "> doesn't exist");
				}
				DataModelAcl acl = null;
				DataModelAclId aclId = new DataModelAclId();
				aclId.setDataModelId(dto.getId());
				aclId.setUserId(userId);
				acl = em.find(DataModelAcl.class, aclId);
				if (acl == null || !acl.canWrite()) {
					throw new AccessException("No rights to delete DataModel");
				}
				if (physical) {
					em.createQuery("DELETE FROM DataModelACL acl WHERE acl.dataModelId = :dbId").setParameter("dbId", dto.getId()).executeUpdate();
					em.createQuery("DELETE FROM DataModelSession dms WHERE dms.dataModelId = :dbId").setParameter("dbId", dto.getId()).executeUpdate();
					em.createQuery("DELETE FROM DataModelAccessToken dmat WHERE dmat.dataModelId = :dbId").setParameter("dbId", dto.getId()).executeUpdate();
					// Transfer files are matched through their transfer's requestId, so they must
					// be deleted before the transfers they join to.
					em.createQuery("DELETE FROM SnapshareTransferFile snaptrfile WHERE exists (SELECT snaptr.id FROM SnapshareTransfer snaptr WHERE snaptr.dataModelId = :dbId AND snaptr.requestId = snaptrfile.requestId)").setParameter("dbId", dto.getId()).executeUpdate();
					em.createQuery("DELETE FROM SnapshareTransfer snaptr WHERE snaptr.dataModelId = :dbId").setParameter("dbId", dto.getId()).executeUpdate();
					em.remove(de);
				} else {
					de.setDeleted(true);
					de.setDeletedBy(user.getUsername());
					de.setDeletedAt(new Date());
					em.persist(de);
				}
				em.flush();
			});
		} finally {
			activeOperations.dec();
		}
	}

	/**
	 * Lists summaries of the user's non-deleted models that match the optional filter fields,
	 * joined through the ACL table. Each present field adds a numbered positional parameter after
	 * the two fixed ones. Each row also gets a count of its READY submissions and the latest
	 * submission, receipt and official print timestamps. The final list is sorted by last modified
	 * date, newest first.
	 */
	public List<DataModelSummaryDto> filter(final DataModelFilter filter) {
		log.debug("filter {}", filter);
		activeOperations.inc();
		try {
			return jpaTemplate.txExpr(TransactionType.Required, em -> {

				List<Object> params = new ArrayList<>();
				StringBuilder builder = new StringBuilder();

				/*
				 * Build the query for a native join query
				 */
				builder.append("SELECT dm.id, dm.model, dm.created_At, dm.created_By, dm.last_Modified, dm.summary, dm.meta_Data ")
				 .append(" FROM Data_Model AS dm ")
				 .append(" INNER JOIN Data_Model_ACL AS acl ON dm.id = acl.data_model_id ")
				 .append(" WHERE acl.user_id = ?1 AND NOT dm.deleted = ?2");
				 // Parameters 1 and 2 are the user id and TRUE for the NOT deleted test. Each
				 // added condition takes number params.size()+1: with an id and a tax id, the id
				 // becomes ?3 and the tax id ?4.
				 params.add(filter.getUserId());
				 params.add(Boolean.TRUE);
				if (filter.getId() != null) {
					builder.append(" AND dm.id = ?" + (params.size() + 1));
					params.add(filter.getId().toString());
				}
				// AHV numbers are handled as hashes, therefore we are matching hashes
				if (StringUtils.isNotEmpty(filter.getAhvNumber())) {
					builder.append(" AND dm.ahv_number = ?" + (params.size() + 1));
					// Stored AHV values are SHA-256 hex of the normalized number, so the filter
					// value is normalized and hashed the same way: "AB-12 34" becomes "AB1234"
					// before hashing.
					params.add(DigestUtils.sha256Hex(normalizeKey(filter.getAhvNumber())));
				}
				if (StringUtils.isNotEmpty(filter.getTaxId())) {
					builder.append(" AND dm.tax_id = ?" + (params.size() + 1));
					params.add(normalizeKey(filter.getTaxId()));
				}
				if (StringUtils.isNotEmpty(filter.getVatNumber())) {
					builder.append(" AND dm.vat_number = ?" + (params.size() + 1));
					params.add(normalizeKey(filter.getVatNumber()));
				}
				// Each model name gets its own placeholder: two names after the fixed parameters
				// give "IN (?3,?4)".
				if (CollectionUtils.isNotEmpty(filter.getModels())) {
					boolean first = true;
					builder.append(" AND dm.model IN (");
					for (String model : filter.getModels()) {
						if (first)
							first = false;
						else 
							builder.append(",");
						builder.append("?" + (params.size() + 1));
						params.add(model);
					}
					builder.append(")");
				}
				// Ordering in SQL is only needed for limit or offset to select the right page; the
				// full result is sorted again in Java below.
				if(filter.getLimit() > 0 || filter.getOffset() > 0) {
					builder.append(" ORDER BY dm.last_modified DESC");
				}

				Query q = em.createNativeQuery(builder.toString());
				q.setParameter(1, filter.getUserId());
				q.setParameter(2, Boolean.TRUE);
				// Sets every collected parameter by position, including 1 and 2 again with the
				// same values.
				for (int i = 0; i < params.size(); i++)
					q.setParameter(1 + i, params.get(i));
				if(filter.getLimit() > 0) {
					q.setMaxResults(filter.getLimit());
				}
				if(filter.getOffset() > 0) {
					q.setFirstResult(filter.getOffset());
				}
				List<Object[]> models = q.getResultList();
				List<DataModelSummaryDto> result = new ArrayList<DataModelSummaryDto>();
				for (Object[] row: models) {
					// the native query may return the id as UUID or as text
					UUID uuid = (row[0] instanceof UUID) ? (UUID) row[0] : UUID.fromString(row[0].toString());
					DataModelSummaryDto summary = new DataModelSummaryDto();
					summary.setId(IdFactory.fromUuid(uuid));
					summary.setModel((String) row[1]);
					summary.setCreatedAt((Date) row[2]);
					summary.setCreatedBy((String) row[3]);
					summary.setLastModified((Date) row[4]);
					summary.setSummary((String) row[5]);
					result.add(summary);
					String metaData = (String) row[6];
					if (StringUtils.isNotBlank(metaData))
						summary.setMetaData(gson.fromJson(metaData, Map.class));
					
					/*
					 * Find all ready submissions for this data model so we can 
					 * set the submission count and timestamps.
					 */
					Query submissionQuery = em.createQuery("select sub from Submission sub where sub.dataModelId = :dataModelId and sub.status = :status order by sub.submissionTimestamp desc");
					submissionQuery.setParameter("dataModelId", uuid.toString());
					submissionQuery.setParameter("status", "READY");
					@SuppressWarnings("unchecked")
					List<SubmissionEntity> submissions = submissionQuery.getResultList();
					summary.setSubmissionCount(submissions.size());
					SubmissionEntity officialPrint = null;
					SubmissionEntity latest = null;
					for (SubmissionEntity  submissionEntity : submissions) {
						if (StringUtils.equals("OFFICIAL_PRINT", submissionEntity.getCategory())) {
							if (officialPrint == null) {
								officialPrint = submissionEntity;
							}
						} else {
							if (latest == null) {
								latest = submissionEntity;
							}
						}
					}
					if (latest != null) {
						// Stored timestamps are shifted into the JVM's local zone before they are
						// returned, in the same way as for submission DTOs.
						summary.setLastSubmissionTimestamp(toLocalDate(latest.getSubmissionTimestamp()));
						summary.setLastReceiptTimestamp(toLocalDate(latest.getReceiptTimestamp()));
					}
					if (officialPrint != null) {
						summary.setOfficialPrintTimestamp(toLocalDate(officialPrint.getSubmissionTimestamp()));
					}
				}
				
				/*
				* Sort the list on lastModified date
				*/
				Collections.sort(result, new Comparator() {
					// Sorts by last modified date, newest first, with entries that have no date
					// placed first; a null summary is treated as having no date.
					public int compareSummaries(DataModelSummaryDto a, DataModelSummaryDto b) {
						Date dateA = a == null ? null : a.getLastModified();
						Date dateB = b == null ? null : b.getLastModified();
						if (dateA == null && dateB == null) return 0;
						if (dateA == null) return -1;
						if (dateB == null) return 1;
						return -dateA.compareTo(dateB);
					}
		
					@Override
					public int compare(Object o1, Object o2) {
					return compareSummaries((DataModelSummaryDto)o1, (DataModelSummaryDto)o2);
					}
				});
				return result;
			});
		} finally {
			activeOperations.dec();
		}
	}
	
	/**
	 * This and the three file methods that follow only run the attachment DAO call in a
	 * transaction and track it in the gauge.
	 */
	public void addFile(final AttachmentDto fileDto) {
		activeOperations.inc();
		try {
			jpaTemplate.tx(TransactionType.Required, em -> attachmentDao.save(em, fileDto));
		} finally {
			activeOperations.dec();
		}
	}
	
	public AttachmentDto findFile(final String ref, final UUID dataModelId) {
		activeOperations.inc();
		try {
			return jpaTemplate.txExpr(TransactionType.Required, em -> attachmentDao.findByRef(em, ref, dataModelId));
		} finally {
			activeOperations.dec();
		}
	}
	
	public List<AttachmentDto> listFiles(final UUID dataModelId) {
		activeOperations.inc();
		try {
			return jpaTemplate.txExpr(TransactionType.Required, em -> attachmentDao.findByDmId(em, dataModelId));
		} finally {
			activeOperations.dec();
		}
	}

	public void removeFile(final AttachmentDto fileDto) {
		activeOperations.inc();
		try {
			jpaTemplate.tx(TransactionType.Required, em -> attachmentDao.delete(em, fileDto));
		} finally {
			activeOperations.dec();
		}
	}

	/**
	 * The entity is built outside the transaction. A given id is kept, otherwise a new one is
	 * generated as text. The boolean flag is stored as 1 or 0, and both timestamps are shifted
	 * from local time back by fromLocalDate.
	 */
	public void addSubmission(SubmissionDto submissionDto) {
		final SubmissionEntity entity = new SubmissionEntity();
		if (StringUtils.isNotEmpty(submissionDto.getId())) {
			entity.setId(submissionDto.getId());
		} else {
			entity.setId(IdFactory.newId().toString());
		}
		entity.setStatus(submissionDto.getStatus());
		entity.setFlag(submissionDto.isFlag() ? 1 : 0);
		entity.setSubmitterId(submissionDto.getSubmitterId());
		entity.setPrimaryKey(submissionDto.getPrimaryKey());
		entity.setSecondaryKey(submissionDto.getSecondaryKey());
		entity.setType(submissionDto.getType());
		entity.setReceiptTimestamp(fromLocalDate(submissionDto.getReceiptTimestamp()));
		entity.setDataModelId(submissionDto.getDataModelId());
		entity.setStatusText(submissionDto.getStatusText());
		entity.setCategory(submissionDto.getCategory());
		entity.setVersion(submissionDto.getVersion());
		entity.setSubmissionTimestamp(fromLocalDate(submissionDto.getSubmissionTimestamp()));
		entity.setFileName(submissionDto.getFileName());
		entity.setFormat(submissionDto.getFormat());
		entity.setDocumentName(submissionDto.getDocumentName());
		entity.setOpenUntil(submissionDto.getOpenUntil());
		entity.setBarcodeHash(submissionDto.getBarcodeHash());
		entity.setAttachmentsMode(submissionDto.getAttachmentsMode());
		entity.setTaxDeclarationKey(submissionDto.getTaxDeclarationKey());
		entity.setReceiptKey(submissionDto.getReceiptKey());
		entity.setAttachmentsKey(submissionDto.getAttachmentsKey());
		if (submissionDto.getMetaData() != null) {
			entity.setMetaData(gson.toJson(submissionDto.getMetaData()));
		}
		activeOperations.inc();
		try {
			jpaTemplate.tx(TransactionType.Required, em -> {
				em.persist(entity);
				em.flush();
			});
		} finally {
			activeOperations.dec();
		}
	}
	
	@Override
	public List<SubmissionDto> getSubmissions(UUID dataModelId) {
		activeOperations.inc();
		try {
			return jpaTemplate.txExpr(TransactionType.Required, em -> {
				Query q = em.createQuery("select sub from Submission sub where sub.dataModelId = :dataModelId order by sub.submissionTimestamp desc");
				q.setParameter("dataModelId", dataModelId.toString());
				@SuppressWarnings("unchecked")
				List<SubmissionEntity> submissions = q.getResultList();
				List<SubmissionDto> result = new ArrayList<SubmissionDto>();
				for (SubmissionEntity submissionEntity : submissions) {
					result.add(toSubmissionDto(submissionEntity));
				}
				return result;
			});
		} finally {
			activeOperations.dec();
		}
	}

	@Override
	public SubmissionDto getSubmission(String id) {
		activeOperations.inc();
		try {
			return jpaTemplate.txExpr(TransactionType.Required, em -> {
				final SubmissionEntity submission = em.find(SubmissionEntity.class, id);
				if (submission == null) {
					return null;
				}
				return toSubmissionDto(submission);
			});
		} finally {
			activeOperations.dec();
		}
	}

	@Override
	public void deleteSubmission(String id) {
		activeOperations.inc();
		try {
			jpaTemplate.tx(TransactionType.Required, em -> {
				em.remove(em.find(SubmissionEntity.class, id));
				em.flush();
			});
		} finally {
			activeOperations.dec();
		}
	}



	/**
	 * Reverses addSubmission: any flag value above zero becomes true, timestamps are shifted into
	 * local time and metadata JSON is parsed back into a map.
	 */
	private SubmissionDto toSubmissionDto(SubmissionEntity entity) {
		SubmissionDto dto = new SubmissionDto();
		dto.setId(entity.getId());
		dto.setStatus(entity.getStatus());
		dto.setFlag(entity.getFlag() > 0);
		dto.setSubmitterId(Objects.toString(entity.getSubmitterId(), null));
		dto.setPrimaryKey(entity.getPrimaryKey());
		dto.setSecondaryKey(entity.getSecondaryKey());
		dto.setType(entity.getType());
		dto.setReceiptTimestamp(toLocalDate(entity.getReceiptTimestamp()));
		dto.setDataModelId(entity.getDataModelId());
		dto.setStatusText(entity.getStatusText());
		dto.setCategory(entity.getCategory());
		dto.setVersion(entity.getVersion());
		dto.setSubmissionTimestamp(toLocalDate(entity.getSubmissionTimestamp()));
		dto.setFileName(entity.getFileName());
		dto.setFormat(entity.getFormat());
		dto.setDocumentName(entity.getDocumentName());
		dto.setOpenUntil(entity.getOpenUntil());
		dto.setBarcodeHash(entity.getBarcodeHash());
		dto.setAttachmentsMode(entity.getAttachmentsMode());
		dto.setTaxDeclarationKey(entity.getTaxDeclarationKey());
		dto.setReceiptKey(entity.getReceiptKey());
		dto.setAttachmentsKey(entity.getAttachmentsKey());
		if (StringUtils.isNotBlank(entity.getMetaData()))
			dto.setMetaData(gson.fromJson(entity.getMetaData(), Map.class));
		return dto;
	}

	/**
	 * Builds the storable form of a DTO. It locks the model object so that model serialization and
	 * consistency writing see the same state as any other code locking that object. The model is
	 * encoded with the current codec, whose algorithm name is stored beside it. Consistency data,
	 * when present, is written to binary with its byte count and timing recorded.
	 */
	private SubmissionSnapshot toSnapshot(DataModelDto dto) {
		final SubmissionSnapshot res;
		synchronized (dto.getModel()) {
			res = new SubmissionSnapshot(dto);
			final DataModelCodec strategy = currentStrategy();
			res.setModelBytes(strategy.serialize(dto.getModel()));
			res.setAlgorithm(strategy.algorithmName());
			if (dto.getConsistency() != null) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				SimpleTimer timer = new SimpleTimer();
				try {
					CountingOutputStream cos = new CountingOutputStream(baos);
					final ConsistencyWriter writer = new BinaryConsistencyWriter(cos);
					dto.getConsistency().writeTo(writer);
					// Closing the writer before taking the bytes ensures everything written so far
					// reaches the byte buffer.
					writer.close();
					sizeSummary.observe(cos.getByteCount());
				} catch (IOException e) {
					throw new RuntimeException("Impossible exception");
				} finally {
					serializeTimer.observe(timer.elapsedSeconds());
				}
				res.setConsistencyBytes(baos.toByteArray());
			}
		}
		return res;
	}

	/**
	 * Copies a snapshot onto an entity. Consistency bytes are only replaced when the snapshot has
	 * them, so a save without consistency keeps the stored bytes. Without metadata, the metadata
	 * column is cleared while the AHV hash, tax id and VAT number keep their earlier values. With
	 * metadata, the AHV number is normalized and hashed, an empty result giving a null hash, and
	 * it is set to null in the map before the map is stored as JSON.
	 */
	private void applyToEntity(DataModelEntity target, SubmissionSnapshot snapshot) {
		target.setId(snapshot.getDataModelId());
		target.setCreatedBy(snapshot.getCreatedBy());
		target.setAlgorithm(snapshot.getAlgorithm());
		target.setModel(snapshot.getModelKey());
		target.setSummary(snapshot.getSummary());
		if (snapshot.getConsistencyBytes() != null)
			target.setConsistencyBytes(snapshot.getConsistencyBytes());
		target.setModelBytes(snapshot.getModelBytes());
		if (snapshot.getMetaData() == null) {
			target.setMetaData(null);
		} else {
			Map<String, Object> snapshotMD = snapshot.getMetaData();
			String ahvNumber = normalizeKey(snapshotMD.get("ahvNumber"));
			target.setAhvHash(StringUtils.isNotEmpty(ahvNumber) ? DigestUtils.sha256Hex(ahvNumber) : null);
			snapshotMD.put("ahvNumber", null); // Remove unhashed data
			target.setMetaData(gson.toJson(snapshotMD));
			// Tax id and VAT number are read from the map after the AHV entry is cleared, and
			// stored normalized.
			target.setTaxId(normalizeKey(snapshotMD.get("taxId")));
			target.setVatNumber(normalizeKey(snapshotMD.get("vatNumber")));
		}
	}
	
	/**
	 * Keeps only ASCII letters and digits and cuts the result to 50 characters: "CH-123.456 x"
	 * becomes "CH123456x". Non-string keys are turned to text first, null stays null, and a key
	 * without letters or digits becomes an empty string.
	 */
	private String normalizeKey(final Object key) {
		if (key == null)
			return null;
		final String srcKey = key instanceof String ? (String) key : Objects.toString(key);
		final String normalizedKey = srcKey.replaceAll("[^A-Za-z0-9]", "");
		return StringUtils.substring(normalizedKey, 0, 50);
	}

	/**
	 * An open session is one with no end date. At most one row is fetched, without ordering, so if
	 * several were open the one returned is not defined.
	 */
	private DataModelSessionEntity findOpenSession(EntityManager em, final UUID dataModelId) {
		@SuppressWarnings("unchecked")
		List<DataModelSessionEntity> l = em.createQuery("SELECT dms FROM DataModelSession AS dms WHERE dms.dataModelId = :dmId AND dms.endDate is NULL")
			.setParameter("dmId", dataModelId)
			.setMaxResults(1)
			.getResultList();
		if (l.size() == 0)
			return null;
		else
			return l.get(0);
	}

	/**
	 * The default codec's name is checked first, then the configured codec's; any other stored
	 * name, including one from a codec replaced since, throws UNKNOWN_ALGORITHM.
	 */
	private DataModelCodec resolveStrategy(final String algorithm) {
		if (StringUtils.equals(defaultStrategy.algorithmName(), algorithm))
			return defaultStrategy;
		if (activeStrategy != null && StringUtils.equals(activeStrategy.algorithmName(), algorithm))
			return activeStrategy;
		throw new DomainException(DomainException.ErrorCode.UNKNOWN_ALGORITHM, "Unknown algorith", new Object[]{algorithm});
	}
	
	private DataModelCodec currentStrategy() {
		if (activeStrategy != null)
			return activeStrategy;
		return defaultStrategy;
	}
	
	/**
	 * Adds the JVM zone's standard and daylight offset at that instant. With a zone one hour ahead
	 * and no daylight time, 10:00 UTC becomes 11:00 UTC, so the wall time reads as local time.
	 */
	private Date toLocalDate(Date date) {
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		return new Date(date.getTime() + offset);
	}
	
	/**
	 * Reverses toLocalDate by subtracting the offset. The offset is taken at the shifted instant,
	 * so near a daylight time change the two results can differ by an hour.
	 */
	private Date fromLocalDate(Date date) {
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		return new Date(date.getTime() - offset);
	}
}
