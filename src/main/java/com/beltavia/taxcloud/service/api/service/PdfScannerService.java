/*
 * Declares the operations on scanned PDFs kept as scanner jobs: storeScan takes a stream with its
 * blob metadata and returns a String, and every other method takes a jobId, so a job is referred
 * to by string id throughout.
 */
package com.beltavia.taxcloud.service.api.service;

import com.beltavia.module.domain.api.ImportResult;
import com.beltavia.storage.api.BlobInfo;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.api.model.ScanJobInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/** scanned PDFs: stored as scanner jobs, imported or attached to a data model */
public interface PdfScannerService {

	String storeScan(InputStream content, BlobInfo meta) throws IOException;

	ScanJobInfo getJobInfo(String jobId);

	boolean deleteJob(String jobId) throws IOException;

	/**
	 * The three methods that take a DomainContext act on a data model; getJobInfo and deleteJob
	 * need only the id.
	 */
	ImportResult importJob(DomainContext ctx, String jobId, String importerId) throws IOException;

	String createAnchorDocument(DomainContext ctx, String jobId, String anchorId) throws IOException;

	void scheduleThumbnailJob(UUID dmId, DomainContext ctx, String jobId, String parentPath, String symbol) throws IOException;
}
