/*
 * Mutable holder of a registered transfer: its request id, transfer id, expiry and upload URL,
 * each set separately with no checks.
 */
package com.beltavia.taxcloud.service.transfer.api;

import java.util.Date;

/** a registered transfer */
public class TransferResult {

	/**
	 * The test finds the stored SnapshareTransfer row by this id and cancels the transfer by it.
	 */
	private String requestId;
	private String transferId;
	private Date validUntil;
	/**
	 * In the test, this URL starts with the base URL of the local snapshare server.
	 */
	private String uploadUrl;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getTransferId() {
		return transferId;
	}

	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
}
