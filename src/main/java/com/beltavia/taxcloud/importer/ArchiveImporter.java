/*
 * Contract for reading only an archive file's header, or for importing the whole archive.
 */
package com.beltavia.taxcloud.importer;

import com.beltavia.taxcloud.export.dto.HeaderDto;

import java.io.File;
import java.io.IOException;

public interface ArchiveImporter {
	HeaderDto readHeader(File file) throws IOException;
	void importArchive(File file) throws IOException;
}
