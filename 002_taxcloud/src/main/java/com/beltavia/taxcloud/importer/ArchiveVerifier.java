package com.beltavia.taxcloud.importer;

import com.beltavia.taxcloud.export.format.api.ExportFormat;
import com.beltavia.taxcloud.export.format.api.FormatException;

import java.io.File;
import java.io.IOException;

public interface ArchiveVerifier {
	void verifySignature(File file, ExportFormat exportFormatModel) throws IOException,
			FormatException;
}
