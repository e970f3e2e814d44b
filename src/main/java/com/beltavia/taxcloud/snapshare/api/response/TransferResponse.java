/*
 * Exposes getters only; its fields are private, and it has no setters and no constructor that
 * takes values, so values can reach it only through reflection.
 */
package com.beltavia.taxcloud.snapshare.api.response;

import java.util.Date;

/** the snapshare server's answer to a transfer registration */
public class TransferResponse {

	/**
	 * Primitive, so it reads false while unset.
	 */
	private boolean success;
	private String message;
	private String requestId;
	private Date validFrom;
	private Date validUntil;
	private String uploadUrl;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getRequestId() {
		return requestId;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}
}
