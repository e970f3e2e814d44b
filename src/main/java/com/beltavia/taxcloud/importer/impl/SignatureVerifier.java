/*
 * Checks a zip archive against its signed manifest. Every entry except the one named signature is
 * hashed with SHA-256 into parallel name and checksum lists. The signature entry's text goes to
 * SignatureService.verify, whose result lists the signed entry names and checksums by index. After
 * the zip is closed, each hashed entry must appear in that list with an equal hex checksum, and
 * each signed name must exist in the archive.
 */
package com.beltavia.taxcloud.importer.impl;

import com.beltavia.taxcloud.importer.ArchiveVerifier;
import com.beltavia.taxcloud.importer.ImportException;
import com.beltavia.taxcloud.export.dto.SignatureDto;
import com.beltavia.taxcloud.export.format.api.ArchiveFormatException;
import com.beltavia.taxcloud.export.signing.SignatureService;
import com.beltavia.taxcloud.export.signing.SignatureVerificationException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang.StringUtils;

public class SignatureVerifier implements ArchiveVerifier {
	private ZipFile zipFile;
	private SignatureService signatureService;
	private SignatureDto signature;
	/**
	 * Parallel lists: index i of checksums holds the lowercase hex SHA-256 of the entry named at
	 * index i of entryNames.
	 */
	private List<String> entryNames = new ArrayList<>();
	private List<String> checksums = new ArrayList<>();

	@Override
	public void verifySignature(File file, SignatureService signatureService)
			throws IOException, SignatureVerificationException {
		this.signatureService = signatureService;

		zipFile = new ZipFile(file);

		try {
			for (Enumeration<? extends ZipEntry> zipFileEnum = zipFile
					.entries(); zipFileEnum.hasMoreElements();) {
				ZipEntry entry = zipFileEnum.nextElement();
				readEntry(entry, true);
			}
		} finally {
			zipFile.close();
		}
		
		// An archive without a signature entry fails here, after all other entries have been
		// hashed.
		if (signature == null) {
			throw new ArchiveFormatException("Missing signature!");
		}
		// verify the checksums
		for (int i = 0; i < entryNames.size(); i++) {
			verifyChecksum(entryNames.get(i), checksums.get(i));
		}
		// and every signed entry must be in the archive
		for (String signedName : signature.getEntryNames()) {
			if (!entryNames.contains(signedName)) {
				throw new ImportException("Missing signed entry " + signedName);
			}
		}
	}

	/**
	 * Finds the first signed name equal to the entry name and compares the checksum at the same
	 * index; a mismatch, or no matching name, throws ImportException.
	 */
	private void verifyChecksum(String entryName, String entryChecksum) {
		for (int i = 0; i < signature.getEntryNames().size(); i++) {
			if(StringUtils.equals(entryName, signature.getEntryNames().get(i))) {
				if(StringUtils.equals(entryChecksum, signature.getChecksums().get(i))) {
					return;
				}else{
					throw new ImportException("Checksum mismatch for entry "+ entryName);
				}
			}
		}
		
		throw new ImportException("No checksum found for entry "+ entryName);
		


	}

	private void readEntry(ZipEntry entry, boolean makeChecksum)
			throws IOException, SignatureVerificationException {
		String name = entry.getName();

		// Only an entry named exactly signature at the zip root is treated as the signature; its
		// text is read as UTF-8.
		if ("signature".equals(name)) {
			String content = IOUtils.toString(zipFile.getInputStream(entry),
					"UTF-8");

			signature = signatureService.verify(content);

		} else {

			// The entry is streamed through the digest into a discarding stream, so its content is
			// hashed without being held in memory.
			MessageDigest digest = DigestUtils.getSha256Digest();
			DigestOutputStream dos = new DigestOutputStream(
					new NullOutputStream(), digest);

			InputStream inputStream = zipFile.getInputStream(entry);

			IOUtils.copy(inputStream, dos);
			inputStream.close();
			String checksum = Hex.encodeHexString(digest.digest());
			entryNames.add(name);
			checksums.add(checksum);
			
		}

	}

}
