/*
 * Entry contract for declaration archives: read the header, verify the signature, and import the
 * content under a given ImportContext. In this document the import returns the id of the data
 * model record it creates.
 */
package com.beltavia.taxcloud.importer;

import com.beltavia.taxcloud.common.context.ImportContext;
import com.beltavia.taxcloud.export.dto.HeaderDto;
import com.beltavia.taxcloud.export.format.api.ArchiveFormatException;
import com.beltavia.taxcloud.export.signing.SignatureService;
import com.beltavia.taxcloud.export.signing.SignatureVerificationException;

import java.io.File;
import java.io.IOException;

public interface DeclarationImporter {

	HeaderDto readHeader(File archiveFile) throws IOException;

	String importDeclaration(File file, ImportContext context) throws IOException;

	void verifySignature(File file, SignatureService signatureService) throws IOException, SignatureVerificationException,
			ArchiveFormatException, ImportException;

}
