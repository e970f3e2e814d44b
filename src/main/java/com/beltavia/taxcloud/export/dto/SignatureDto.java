/*
 * Holds a checksum algorithm name plus entry names and checksums in two separate lists, so an
 * entry is paired with its checksum only by sharing the same position in both.
 */
package com.beltavia.taxcloud.export.dto;

import java.util.List;

/**
 * Signed content of an archive: the checksum of each entry, by entry name.
 *
 */
public class SignatureDto {
	private String checksumAlgorithm;
	
	/**
	 * Nothing here checks that entryNames and checksums have equal length.
	 */
	private List<String> entryNames;
	
	private List<String> checksums;

	public String getChecksumAlgorithm() {
		return checksumAlgorithm;
	}

	public void setChecksumAlgorithm(String checksumAlgorithm) {
		this.checksumAlgorithm = checksumAlgorithm;
	}

	public List<String> getEntryNames() {
		return entryNames;
	}

	public void setEntryNames(List<String> entryNames) {
		this.entryNames = entryNames;
	}

	public List<String> getChecksums() {
		return checksums;
	}

	public void setChecksums(List<String> checksums) {
		this.checksums = checksums;
	}
}
