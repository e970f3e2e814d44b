/*
 * Stores uploaded attachment files in a blob store and records them in one of two places, chosen
 * by the model's license keys: inside the domain context, or as attachment rows reached through
 * AttachmentDao. An upload is size-capped, written to the bucket, queued for thumbnail generation
 * and then registered. Listing first folds finished Snapshare transfers into attachments and
 * prunes expired transfers, then polls thumbnail jobs to copy their results or errors onto each
 * record. Deleting and opening resolve the blob name through the same two storage modes and then
 * act on the blob store.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.util.IdFactory;
import com.beltavia.storage.api.BlobContent;
import com.beltavia.storage.api.BlobInfo;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.taxcloud.service.AttachmentService;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.LicenseService;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.service.exception.CodecException;
import com.beltavia.taxcloud.service.exception.FileTooLargeException;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.model.AttachmentFilter;
import com.beltavia.taxcloud.model.AttachmentResource;
import com.beltavia.taxcloud.persistence.entity.SnapshareTransfer;
import com.beltavia.taxcloud.persistence.entity.SnapshareTransferFile;
import com.beltavia.taxcloud.snapshare.sync.model.SnapshareSyncResult;
import com.beltavia.thumbnail.dao.ThumbnailJob;
import com.beltavia.thumbnail.dao.ThumbnailService;
import com.beltavia.thumbnail.dao.ThumbnailStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.apache.aries.jpa.template.JpaTemplate;
import org.apache.aries.jpa.template.TransactionType;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentServiceImpl implements AttachmentService {
	private static final Logger logger = LoggerFactory.getLogger(AttachmentServiceImpl.class);

	private BlobStore storage;
	private LicenseService licenseService;
	/**
	 * Bucket for uploaded originals and for the PDFs that thumbnail jobs produce; metadata reloads
	 * read from it too.
	 */
	private String bucketName;
	/**
	 * Output bucket handed to thumbnail jobs, and where thumbnails are read and deleted.
	 */
	private String thumbnailBucketName;
	private ThumbnailService thumbnailService;
	private JpaTemplate jpaTemplate;
	/**
	 * Upload cap in mebibytes; storeUpload multiplies it by 1024 * 1024, so the default 5 becomes
	 * 5242880 bytes.
	 */
	private int maxSizeMb  = 5; // default
	private AttachmentDao attachmentDao;

	public void setAttachmentDao(final AttachmentDao attachmentDao) {
		this.attachmentDao = attachmentDao;
	}

	public void setMaxSizeMb(final int maxSizeMb) {
		this.maxSizeMb = maxSizeMb;
	}

	public void setThumbnailService(final ThumbnailService thumbnailService) {
		this.thumbnailService = thumbnailService;
	}

	public void setBucketName(final String bucketName) {
		this.bucketName = bucketName;
	}

	public void setThumbnailBucketName(final String thumbnailBucketName) {
		this.thumbnailBucketName = thumbnailBucketName;
	}

	public void setStorage(final BlobStore storage) {
		this.storage = storage;
	}

	public void setJpaTemplate(final JpaTemplate jpaTemplate) {
		this.jpaTemplate = jpaTemplate;
	}

	public void setLicenseService(LicenseService licenseService) {
		this.licenseService = licenseService;
	}

	/**
	 * With an attachmentId, returns the id from context.addAttachment. Without one, returns the id
	 * of a newly inserted element scope and saves the attachment as a row whose ref is a fresh id
	 * written under elementPath/ref. The input stream is closed on every exit path.
	 */
	public String storeUpload(
		UUID dmId, String attachmentId, String elementPath, String elementId,
		InputStream input,
		Map<String, Object> initialMetadata,
		DomainContext context
	) throws IOException {
		// A declared "length" lets an oversized upload be rejected before any byte is stored; the
		// byte count checked after storing still catches uploads that declare no length or too
		// small a one.
		final int maxSizeBytes = maxSizeMb * 1024 * 1024;
		final Number length = (Number) initialMetadata.get("length");
		if (length != null && length.longValue() > maxSizeBytes) {
			IOUtils.closeQuietly(input);
			throw new FileTooLargeException(maxSizeBytes, length.longValue());
		}
		// The bound of maxSizeBytes + 1 lets storage read one byte past the cap, so an oversized
		// stream is caught without reading all of it: with the 5 MB default, a 6 MB upload stops
		// at 5242881 bytes, the count exceeds 5242880, and the stored blob is deleted.
		final CountingInputStream inputWithCounter = new CountingInputStream(new BoundedInputStream(input, maxSizeBytes + 1));

		String blob;
		try {
			blob = storage.storeBlob(
				inputWithCounter, bucketName, DatamodelMaps.fromMap(initialMetadata)
			);
		} catch (IOException | RuntimeException e) {
			// No blob name came back, so there is nothing to delete; only the caller's stream is
			// closed before rethrowing.
			IOUtils.closeQuietly(input);
			throw e;
		}
		if (inputWithCounter.getByteCount() > maxSizeBytes) {
			IOUtils.closeQuietly(input);
			storage.deleteBlob(blob, bucketName);
			throw new FileTooLargeException(maxSizeBytes, inputWithCounter.getByteCount());
		}
		// success stays false if creating the thumbnail job, updating the context or saving the
		// row throws, and the finally block then deletes the stored blob.
		boolean success = false;
		try {
			ThumbnailJob job = new ThumbnailJob();
			job.setBucketName(bucketName);
			job.setSourceKey(blob);
			job.setOutputBucket(thumbnailBucketName);
			job.setSourceBucket(bucketName);
			job.setFileName((String) initialMetadata.get("filename"));
			job.setCreated(new Date());
			String thumbnailJobId = thumbnailService.createJob(job);
			String result;
			// With an attachment id the record lives in the domain context; without one, a new
			// element scope is created and the attachment becomes a database row linked to that
			// scope by a generated ref.
			if (attachmentId != null) {
				Attachment attachment = context.attachmentFromMap(attachmentId, initialMetadata);
				attachment.setUuid(blob);
				attachment.setUuidThumbnailJob(thumbnailJobId);
				result = context.addAttachment(attachment);
			} else {
				result = context.insertElementScope(elementPath, elementId).toString();
				String attachmentRef = IdFactory.newId().toString();
				// The generated ref is written into the element's ref field so the element points
				// at the AttachmentDto saved below, which findByRef later resolves.
				context.setValue(elementPath + "/" + "ref", result, attachmentRef);
				Map<String, Object> metadata = new HashMap<>();
				metadata.put("uuidThumbnailJob", thumbnailJobId);
				metadata.put("fileName", initialMetadata.get("filename"));
				AttachmentDto attachment = new AttachmentDto();
				attachment.setDmId(dmId);
				attachment.setMetadata(metadata);
				attachment.setBlobName(blob);
				attachment.setRef(attachmentRef);
				jpaTemplate.tx(em -> attachmentDao.save(em, attachment));
			}
			success = true;
			return result;
		} finally {
			IOUtils.closeQuietly(input);
			if (!success) {
				// Clean up, if we failed to write attachment.
				storage.deleteBlob(blob, bucketName);
			}
		}
	}

	/**
	 * Must run inside a transaction on em. It turns each successful transfer file into an
	 * attachment, logs failed ones, removes the rows for both, drops expired transfers, and
	 * returns the transfers still pending together with the element scopes of attachments it added
	 * to the context.
	 */
	private SnapshareSyncResult syncSnapshares(EntityManager em, UUID dmId, DomainContext context) {
		List<String> addedAttachments = new ArrayList<>();
		String query =
		    "select st, stf from SnapshareTransfer st, SnapshareTransferFile stf where st.requestId = stf.requestId and st.dataModelId " +
		        "= :dataModelId";
		// Each row pairs a transfer with one of its files, matched on requestId.
		List<Object[]> resultList = em.createQuery(query)
			.setParameter("dataModelId", dmId)
			.getResultList();
		for (Object[] row : resultList) {
			SnapshareTransfer st = (SnapshareTransfer)row[0];
			SnapshareTransferFile stf = (SnapshareTransferFile)row[1];
			if (stf.getStatus().equals("SUCCESS")) {
				BlobInfo blobInfo;
				try {
					// Offsets 0, 0 are passed and only the returned info is used; a storage
					// IOException is rethrown as CodecException, which is unchecked because the
					// method declares no throws, and it ends the sync.
					blobInfo = storage.getBlob(stf.getBlobKey(), stf.getBucket(), 0, 0).getInfo();
				} catch (IOException ex) {
					throw new CodecException(ex.getMessage(), ex);
				}

				// Falls back to "SnapShare.pdf" when the blob has no info or a blank name; the
				// name is used only for attachments added to the context.
				String filename = blobInfo != null && StringUtils.isNotBlank(blobInfo.getFileName())
				    ? blobInfo.getFileName()
				    : "SnapShare.pdf";
				// A transfer with both a title and a file key updates the attachment row found by
				// the transfer's ref, creating the row if none exists; any other transfer becomes
				// a new context attachment whose id is the transfer id.
				if (StringUtils.isNotEmpty(st.getTitle()) && StringUtils.isNotEmpty(st.getFileKey())) {
					String ref = st.getRef();
					AttachmentDto dto = attachmentDao.findByRef(em, ref, dmId);
					if (dto == null) {
						logger.warn("attachment for ref {} not exists", ref);
						dto = new AttachmentDto();
						dto.setDmId(dmId);
						dto.setRef(ref);
					}
					Map<String, Object> metadata = new HashMap<>();
					metadata.put("uuidThumbnailJob", stf.getThumbnailJobId());
					dto.setMetadata(metadata);
					dto.setBlobName(stf.getBlobKey());
					// The metadata map is replaced, not merged, so keys saved earlier, such as
					// fileName, are dropped.
					attachmentDao.save(em, dto);
				} else {
					Attachment ai = context.attachmentFromMap(st.getId().toString(), DatamodelMaps.toMap(blobInfo));
					ai.setUuidThumbnailJob(stf.getThumbnailJobId());
					ai.setUuid(stf.getBlobKey());
					ai.setFileName(filename);
					addedAttachments.add(context.addAttachment(ai));
				}
			} else {
				logger.warn("Failed tranfer {}: {}", stf.getRequestId(), stf.getErrorMessage());
			}
			// Both rows are removed whatever the status, so each transfer file is processed only
			// once.
			em.remove(stf);
			em.remove(st);
		}
		Date now = new Date();
		// Transfers still left for the model are checked against expiresAt; those past it are
		// removed and the rest are reported as active.
		List<SnapshareTransfer> activeTransfers = em.createQuery(
			"select st from SnapshareTransfer st where st.dataModelId = :dataModelId", SnapshareTransfer.class
		).setParameter("dataModelId", dmId).getResultList();

		// Clean expired transfers
		List<SnapshareTransfer> filtered = new ArrayList<>();
		for (SnapshareTransfer t : activeTransfers) {
			if (now.after(t.getExpiresAt())) {
				em.remove(t);
			} else {
				filtered.add(t);
			}
		}
		SnapshareSyncResult syncResult = new SnapshareSyncResult();
		syncResult.setActiveTransfers(filtered);
		syncResult.setAttachmentIds(addedAttachments);
		return syncResult;
	}

	/**
	 * Runs the Snapshare sync first so rows it created or updated are included, then fetches by
	 * ref or by model, polls thumbnail jobs and marks Snapshare-linked attachments as valid or
	 * expired. Everything shares one Required transaction, so thumbnail state changes are saved
	 * along with it.
	 */
	@Override
	public List<AttachmentDto> listAttachments(UUID dmId, DomainContext context, AttachmentFilter filter) {
		return jpaTemplate.txExpr(TransactionType.Required, em -> {
			SnapshareSyncResult syncResult = syncSnapshares(em, dmId, context);
			List<AttachmentDto> result;
			// One or two refs are looked up one at a time; three or more refs, or no filter, load
			// every row of the model. For refs [a, b, c] all rows are loaded, and the filter below
			// keeps those whose ref is a, b or c.
			if (filter != null && CollectionUtils.isNotEmpty(filter.getRefs()) && filter.getRefs().size() < 3) {
				// fetch by ref - at least one
				result = new ArrayList<>();
				for (String ref : filter.getRefs()) {
					AttachmentDto attachment = attachmentDao.findByRef(em, ref, dmId);
					if (attachment != null) {
						result.add(attachment);
					}
				}
			} else {
				// fetch by dmId, filter after
				result = attachmentDao.findByDmId(em, dmId);
			}
			// Runs on both paths; on the per-ref path it keeps the same rows.
			if (filter != null && CollectionUtils.isNotEmpty(filter.getRefs())) {
				List<AttachmentDto> r = new ArrayList<>();
				for (AttachmentDto a : result) {
					if (filter.getRefs().contains(a.getRef())) {
						r.add(a);
					}
				}
				result = r;
			}

			// A row with no thumbnail and no recorded error may still have a job to poll;
			// refreshThumbnailState saves any change it makes.
			for (final AttachmentDto a : result) {
				if (
					StringUtils.isEmpty((String) a.getMetadata().get("uuidThumbnail")) &&
					StringUtils.isEmpty((String) a.getMetadata().get("uuidThumbnail")) &&
					StringUtils.isEmpty((String) a.getMetadata().get("thumbnailError"))
				) {
					// then remove active job if already finished
					refreshThumbnailState(em, context, a);
				}
			}
			// An attachment linked to a Snapshare job is valid only while a pending transfer with
			// that snapshare id survived the sync; otherwise it is flagged as expired and its file
			// name is replaced.
			for (final AttachmentDto a : result) {
				String snapshareJobId = (String) a.getMetadata().get("uuidSnapshareJob");
				if (snapshareJobId != null) {
					boolean jobValid = false;
					for (SnapshareTransfer jobDescription : syncResult.getActiveTransfers()) {
						if (
						    StringUtils.equals(snapshareJobId, jobDescription.getSnapshareId())) {
							jobValid = true;
							a.getMetadata().put("snapshareValidUntil", jobDescription.getExpiresAt());
							break;
						}
					}
					if (!jobValid) {
						a.getMetadata().put("thumbnailError", "Expired snapshare job");
						a.getMetadata().put("fileName", "Snapshare");
						a.getMetadata().put("snapshareJobExpired", true);
					}
				}
			}
			return result;
		});
	}

	/**
	 * Context-based counterpart of listAttachments: syncs Snapshare transfers in a transaction of
	 * its own, then sets the active and thumbnail-ready flags on each context attachment and
	 * appends one placeholder per pending transfer.
	 */
	public List<Attachment> listFileInfos(UUID dmId, DomainContext context) {
		SnapshareSyncResult syncResult = jpaTemplate.txExpr(TransactionType.Required, em -> {
			return syncSnapshares(em, dmId, context);
		});
		List<Attachment> result = context.getAttachments();
		for (Attachment attachment : result) {
			// Three cases. A pending thumbnail job is polled, and a thumbnail found makes the
			// attachment active. A stored blob without a positive file size triggers a metadata
			// reload. Any other attachment is active only if the sync just added it.
			if (StringUtils.isEmpty(attachment.getUuidThumbnail()) &&
			StringUtils.isNotEmpty(attachment.getUuidThumbnailJob()) &&
			!attachment.isRemoved()) {
				// check if thumbnail processing is done
				refreshInfoThumbnailState(context, attachment.getElementScope(), attachment);
				if (StringUtils.isNotEmpty(attachment.getUuidThumbnail())) {
					attachment.setActive(true);
				}
			} else if (StringUtils.isNotEmpty(attachment.getUuid()) && attachment.getFileSize() <= 0) {
				// if fileSize is missing but we have a blobKey, force metadata refresh
				logger.info("Missing fileSize for attachment {}, forcing refresh metadata", attachment.getUuid());
				// A failed reload is logged and leaves the active flag untouched.
				try {
					refreshInfoMetadata(attachment);
					// refresh updated the attachment to be active
					if (attachment.getFileSize() > 0) {
						attachment.setActive(true);
					}
				} catch (IOException e) {
					logger.warn("Failed to refresh metadata for attachment {}: {}", attachment.getUuid(), e.getMessage());
				}
			} else {
				attachment.setActive(syncResult.getAttachmentIds().contains(attachment.getElementScope()));
			}
			attachment.setThumbnailReady(StringUtils.isNotEmpty(attachment.getUuidThumbnail()));
		}
		if (CollectionUtils.isNotEmpty(syncResult.getActiveTransfers())) {
			// Copied so the placeholders, which carry only the transfer id, snapshare id and
			// expiry, go into a new list rather than the one the context returned.
			result = new ArrayList<>(result);
			for (SnapshareTransfer st : syncResult.getActiveTransfers()) {
				Attachment ai = new Attachment();
				ai.setElementScope(st.getId().toString());
				ai.setSnapshareId(st.getSnapshareId());
				ai.setSnapshareValidUntil(st.getExpiresAt());
				result.add(ai);
			}
		}
		return result;
	}

	/**
	 * Removes the attachment record, then its blobs. In blob-storage mode the record comes from
	 * the context and a missing one throws; otherwise a missing row is only logged, so a repeated
	 * call succeeds.
	 */
	public void delete(UUID dmId, DomainContext context, String attachmentId) throws IOException {
		if (usesBlobStorage(context)) {
			Attachment a = context.getAttachment(attachmentId);
			if (a == null) {
				throw new AttachmentNotFoundException(attachmentId);
			}
			context.removeAttachment(attachmentId);
			if (StringUtils.isNotEmpty(a.getUuid())) {
				storage.deleteBlob(a.getUuid(), bucketName);
			}
			if (StringUtils.isNotEmpty(a.getUuidThumbnail())) {
				storage.deleteBlob(a.getUuidThumbnail(), thumbnailBucketName);
			}
			// The PDF key is skipped when it equals the original blob key, which was already
			// deleted above.
			if (StringUtils.isNotEmpty(a.getPdfBlobKey()) && !StringUtils.equals(a.getPdfBlobKey(), a.getUuid())) {
				storage.deleteBlob(a.getPdfBlobKey(), bucketName);
			}
			if (StringUtils.isNotEmpty(a.getUuidThumbnailJob())) {
				ThumbnailJob job = thumbnailService.getJob(a.getUuidThumbnailJob());
				// A job that is READY or FAILED is removed; a missing job, or one in any other
				// status, is cancelled instead.
				boolean cancelOnly = job != null && (ThumbnailStatus.READY == job.getStatus() || ThumbnailStatus.FAILED == job.getStatus()) ? false : true;
				if (cancelOnly) {
					thumbnailService.cancelJob(a.getUuidThumbnailJob());
				} else {
					thumbnailService.removeJob(a.getUuidThumbnailJob());
				}
			}
		} else {
			// Only the row deletion runs in the transaction; blobs are deleted after it returns,
			// and only when a row was actually deleted.
			AttachmentDto deleted = jpaTemplate.txExpr(em -> {
				AttachmentDto attachment = attachmentDao.findByRef(em, attachmentId, dmId);
				if (attachment == null) {
					// allow repeated remove API call
					logger.warn("Can't delete attachment with ref <{}>. It was already deleted, or you're using wrong API.", attachmentId);
					return null;
				}
				attachmentDao.delete(em, attachment);
				return attachment;
			});
			if (deleted != null) {
				if (StringUtils.isNotEmpty(deleted.getBlobName())) {
					storage.deleteBlob(deleted.getBlobName(), bucketName);
				}
				String thumbnailBlob = (String) deleted.getMetadata().get("uuidThumbnail");
				if (StringUtils.isNotEmpty(thumbnailBlob)) {
					storage.deleteBlob(thumbnailBlob, thumbnailBucketName);
				}
			}
		}
	}

	/**
	 * True when the model's license has a cloud key but no local key; attachments are then kept in
	 * the domain context rather than as rows.
	 */
	private boolean usesBlobStorage(DomainContext context)
	{
		final String dataModelKey = context.getDataModel().getDomainModelId();
	    final DomainModelPackage moduleLicense  = licenseService.getModel(dataModelKey);
	    return moduleLicense.getLocalKey() == null && moduleLicense.getCloudKey() != null;
    }

	/**
	 * Resolves the blob name from the context or from the attachment row, throws
	 * AttachmentNotFoundException when none is found, and returns the blob's stream with its info
	 * as a map.
	 */
	public AttachmentResource openResource(UUID dmId, DomainContext context, String attachmentId) throws IOException {
		String blobName;
		if (usesBlobStorage(context)) {
            Attachment info = context.getAttachment(attachmentId);
            blobName = info.getUuid();
            if (StringUtils.isBlank(blobName)) {
                throw new AttachmentNotFoundException("Blob resource not found for attachment " + attachmentId);
            }
        } else {
            blobName = jpaTemplate.txExpr(em -> {
				AttachmentDto attachment = attachmentDao.findByRef(em, attachmentId, dmId);
				if (attachment == null) {
					throw new AttachmentNotFoundException(attachmentId);
				}
				return attachment.getBlobName();
			});
        }
		BlobContent blob = storage.getBlob(blobName, bucketName);
		return new AttachmentResource(blob.getStream(), DatamodelMaps.toMap(blob.getInfo()));
	}

	/**
	 * Returns null rather than throwing when there is no thumbnail yet, no pending job, or the job
	 * ended without one. Runs in a Required transaction because polling the job may save the
	 * attachment row.
	 */
	public AttachmentResource openThumbnail(UUID dmId, DomainContext context, String attachmentId) throws IOException {
		return jpaTemplate.txExpr(TransactionType.Required, em -> {
			String blobName;
			if (usesBlobStorage(context)) {
				Attachment info = context.getAttachment(attachmentId);
				blobName = info.getUuidThumbnail();
				if (StringUtils.isEmpty(blobName)) {
					// check for current processing status
					if (StringUtils.isEmpty(info.getUuidThumbnailJob()) || info.isRemoved()) {
						return null;
					} else {
						refreshInfoThumbnailState(context, attachmentId, info);
						blobName = info.getUuidThumbnail();
					}
				}
				if (StringUtils.isEmpty(blobName)) {
					return null;
				}
			} else {
				AttachmentDto attachment = attachmentDao.findByRef(em, attachmentId, dmId);
				if (attachment == null) {
					return null;
				}
				blobName = (String) attachment.getMetadata().get("uuidThumbnail");
				if (StringUtils.isEmpty(blobName)) {
					// check for current processing status
					if (StringUtils.isEmpty((String) attachment.getMetadata().get("uuidThumbnailJob")) ||
					StringUtils.isNotEmpty((String) attachment.getMetadata().get("thumbnailError"))) {
						return null;
					} else {
						refreshThumbnailState(em, context, attachment);
						blobName = (String) attachment.getMetadata().get("uuidThumbnail");
					}
				}
				if (StringUtils.isEmpty(blobName)) {
					return null;
				}
			}
			try {
				BlobContent blob = storage.getBlob(blobName, thumbnailBucketName);
				return new AttachmentResource(blob.getStream(), DatamodelMaps.toMap(blob.getInfo()));
			} catch (IOException ex) {
				// Storage errors leave the transaction as a RuntimeException that carries the
				// original as its cause.
				throw new RuntimeException(ex.getMessage(), ex);
			}
		});
	}

	/**
	 * Polls the row's thumbnail job and saves the outcome with em. A missing, FAILED or CANCELLED
	 * job clears uuidThumbnailJob and records thumbnailError; READY copies the thumbnail key and
	 * switches blobName to the job's PDF; any other status changes nothing. Returns false when
	 * there is no job or the metadata reload fails, in which case nothing is saved, and true
	 * otherwise; the callers here ignore the result.
	 */
	private boolean refreshThumbnailState(EntityManager em, DomainContext context,
	    AttachmentDto attachment) {
		String thumbnailJob = (String) attachment.getMetadata().get("uuidThumbnailJob");
		if (StringUtils.isEmpty(thumbnailJob)) {
			return false;
		}
		ThumbnailJob job = thumbnailService.getJob(thumbnailJob);
		boolean finished = job == null || job.getStatus() == ThumbnailStatus.FAILED ||
		job.getStatus() == ThumbnailStatus.CANCELLED;
		if (finished) {
			attachment.getMetadata().remove("uuidThumbnailJob");
			// A FAILED job records its message, or "error" when the message is empty; a missing or
			// CANCELLED job records "cancelled".
			if (job != null && job.getStatus() != ThumbnailStatus.CANCELLED) {
				attachment.getMetadata().put("thumbnailError",
				    StringUtils.defaultIfEmpty(job.getErrorMessage(), "error"));
			} else {
				logger.info("Can't find thumbnail job <{}>, mark attachment transfer as cancelled", thumbnailJob);
				attachment.getMetadata().put("thumbnailError", "cancelled");
			}
			attachmentDao.save(em, attachment);
		} else if (job.getStatus() == ThumbnailStatus.READY) {
			String thumbnailBlob = job.getThumbnailKey();
			attachment.getMetadata().put("uuidThumbnail", thumbnailBlob);
			String source = job.getSourceKey();
			String newPdf = job.getPdfId();
			if (StringUtils.isNotEmpty(newPdf)) {
				attachment.setBlobName(newPdf);
				// The original upload is deleted only when the PDF is a different blob; a failed
				// delete is logged and does not stop the update.
				if (!StringUtils.equals(source, newPdf)) {
					try {
						storage.deleteBlob(source, job.getSourceBucket());
					} catch (IOException e) {
						logger.warn("Failed to delete original input: " + e.getMessage());
					}
				}
				// update metadata--new BlobName set.
				try {
					// Reloads fileName, pageCount and fileSize from the new blob.
					refreshFileMetadata(attachment);
				} catch (IOException e) {
					logger.warn("Error refreshing thumbnail status", e);
					return false;
				}
			} else {
				logger.warn("PdfId is not set, job seems to be incomplete");
			}
			attachmentDao.save(em, attachment);
		}
		return true;
	}

	/**
	 * Context counterpart of refreshThumbnailState that writes the outcome back with
	 * context.setAttachment under id. Returns false when no job is set, when the job ended without
	 * a thumbnail, or when the metadata reload fails, in which case nothing is written back;
	 * returns true for READY jobs and for still-running jobs, which change nothing.
	 */
	private boolean refreshInfoThumbnailState(DomainContext context, String id,
	    Attachment attachment) {
		if (StringUtils.isEmpty(attachment.getUuidThumbnailJob())) {
			return false;
        }
		ThumbnailJob job = thumbnailService.getJob(attachment.getUuidThumbnailJob());
		boolean finished = job == null || job.getStatus() == ThumbnailStatus.FAILED ||
		    job.getStatus() == ThumbnailStatus.CANCELLED;
		if (finished) {
			attachment.setFailed(true);
			if (job != null && job.getStatus() != ThumbnailStatus.CANCELLED) {
				attachment.setErrorMessage(job.getErrorMessage());
			} else {
				logger.info("Can't find thumbnail job <{}>, mark attachment transfer as cancelled", attachment.getUuidThumbnailJob());
				attachment.setErrorMessage("cancelled");
			}
			// Clearing the job id stops listFileInfos from polling this job again.
			attachment.setUuidThumbnailJob(null);
			context.setAttachment(attachment, id);
			return false;
		} else if (job.getStatus() == ThumbnailStatus.READY) {
			attachment.setUuidThumbnail(job.getThumbnailKey());
			attachment.setFailed(false);
			String source = job.getSourceKey();
			String newPdf = job.getPdfId();
			if (StringUtils.isNotEmpty(newPdf)) {
				// pdfBlobKey is always set, but uuid switches to the PDF only when it differs from
				// the source; delete later skips pdfBlobKey when it equals uuid.
				attachment.setPdfBlobKey(newPdf);
				if (!StringUtils.equals(source, newPdf)) {
					attachment.setUuid(newPdf);
					try {
						storage.deleteBlob(source, job.getSourceBucket());
					} catch (IOException e) {
						logger.warn("Failed to delete original input: " + e.getMessage());
					}
				}
				// update metadata--new BlobName set.
				try {
					refreshInfoMetadata(attachment);
				} catch (IOException e) {
					logger.warn("Error refreshing thumbnail status", e);
					return false;
				}
			} else {
				logger.warn("PdfId is not set, job seems to be incomplete");
			}
			if (attachment.getPageCount() <= 0) {
				logger.warn("Page count is unknown for attachment {}", attachment.getElementScope());
			}
			if (attachment.getFileSize() <= 0) {
				logger.warn("File size is unknown for attachment {}", attachment.getElementScope());
			}
			context.setAttachment(attachment, id);
		}
		return true;
	}

	/**
	 * Fetches the blob with offsets 0, 0, closes the stream at once, and copies the file name, the
	 * page count and a positive length into the row metadata; values that are absent leave
	 * existing entries as they are.
	 */
	private void refreshFileMetadata(AttachmentDto dto) throws IOException {
		String blobName = dto.getBlobName();
		BlobContent content = storage.getBlob(blobName, bucketName, 0, 0);
		content.getStream().close();
		BlobInfo blobInfo = content.getInfo();
		if (StringUtils.isNotBlank(blobInfo.getFileName())) {
			dto.getMetadata().put("fileName", blobInfo.getFileName());
		}
		Long pageCount = blobInfo.getLongMetadata("page-count");
		if (pageCount != null) {
			dto.getMetadata().put("pageCount", pageCount.intValue());
		}
		Long length = blobInfo.getLongMetadata("length");
		if (length != null && length > 0) {
			dto.getMetadata().put("fileSize", length);
		}
	}

	/**
	 * Same steps as refreshFileMetadata, reading the blob named by the attachment's uuid and
	 * writing into the context Attachment.
	 */
	private void refreshInfoMetadata(Attachment info) throws IOException {
		String blobName = info.getUuid();
		BlobContent content = storage.getBlob(blobName, bucketName, 0, 0);
		content.getStream().close();
		BlobInfo blobInfo = content.getInfo();
		if (StringUtils.isNotBlank(blobInfo.getFileName())) {
			info.setFileName(blobInfo.getFileName());
		}
		Long pageCount = blobInfo.getLongMetadata("page-count");
		if (pageCount != null) {
			info.setPageCount(pageCount.intValue());
		}
		Long length = blobInfo.getLongMetadata("length");
		if (length != null && length > 0) {
			info.setFileSize(length);
		}
	}
}
