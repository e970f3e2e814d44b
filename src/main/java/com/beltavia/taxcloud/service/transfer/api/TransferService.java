package com.beltavia.taxcloud.service.transfer.api;

import java.io.IOException;
import java.util.UUID;

/** transfers of files from a phone to a data model */
public interface TransferService {

	TransferResult createTransfer(TransferRequest request) throws IOException;

	/**
	 * Cancelling names both the domain model id and the request id.
	 */
	void cancelTransfer(UUID domainModelId, String requestId);
}
