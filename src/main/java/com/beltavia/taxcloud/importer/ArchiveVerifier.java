/*
 * Contract for checking a file's signature with a given SignatureService; failure is reported by
 * an exception, not a return value.
 */
package com.beltavia.taxcloud.importer;

import com.beltavia.taxcloud.export.signing.SignatureService;
import com.beltavia.taxcloud.export.signing.SignatureVerificationException;

import java.io.File;
import java.io.IOException;

public interface ArchiveVerifier {
	void verifySignature(File file, SignatureService signatureService) throws IOException,
			SignatureVerificationException;
}
