/*
 * Tests ArchiveReader on zips built per test from name and text pairs. A well-formed archive, with
 * a header, a data model item and its content, and an attachment item, must be read into header,
 * items and data model id. Each malformed layout must raise ExportException.
 */
package com.beltavia.taxcloud.export;

import static org.junit.jupiter.api.Assertions.*;

import com.beltavia.taxcloud.export.archive.ArchiveReader;
import com.beltavia.taxcloud.export.signing.ExportException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveReaderTest {

	private static final String HEADER = "{\"code\":\"RAW\",\"version\":\"1.0\",\"id\":\"dm1\",\"attributes\":{\"domainModelId\":\"tax2024\"}}";
	private static final String DATA_MODEL = "{\"id\":\"dm1\",\"type\":\"DataModel\"}";
	private static final String ATTACHMENT = "{\"id\":\"a1\",\"parentId\":\"dm1\",\"type\":\"Attachment\",\"attributes\":{\"ref\":\"r1\"}}";

	@TempDir
	File dir;

	/** Writes a zip of name/text pairs and reads it; "headex" becomes a second "header". */
	private ArchiveReader read(String... entries) throws Exception {
		File file = new File(dir, "archive.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		// ZipOutputStream refuses a second entry with the same name, so the duplicate is written
		// as headex and renamed in the raw bytes; ISO-8859-1 maps each byte to one char and back
		// and the name keeps its length, so the zip's offsets stay valid.
		String latin = new String(bytes, StandardCharsets.ISO_8859_1).replace("headex", "header");
		Files.write(file.toPath(), latin.getBytes(StandardCharsets.ISO_8859_1));
		ArchiveReader reader = new ArchiveReader();
		try (ZipFile zip = new ZipFile(file)) {
			reader.read(zip);
		}
		return reader;
	}

	@Test
	void readsHeaderItemsAndDataModel() throws Exception {
		ArchiveReader reader = read("header", HEADER, "dm1/item", DATA_MODEL, "dm1/content", "model", "a1/item", ATTACHMENT);
		assertEquals("RAW", reader.getHeader().getCode());
		assertEquals("tax2024", reader.getHeader().getAttributes().get("domainModelId"));
		assertEquals("dm1", reader.getDataModelId());
		// Only item entries count, dm1 and a1, not dm1/content.
		assertEquals(2, reader.getItems().size());
		assertEquals("dm1", reader.getItem("a1").getParentId());
		assertEquals("r1", reader.getItem("a1").getAttributes().get("ref"));
	}

	@Test
	void refusesMalformedArchives() {
		// In order: no entries, two headers, no header, no data model item, two data model items,
		// content without a matching item, and an item path nested two levels deep.
		String[][] bad = {
				{},
				{"header", HEADER, "headex", HEADER, "dm1/item", DATA_MODEL},
				{"dm1/item", DATA_MODEL},
				{"header", HEADER, "a1/item", ATTACHMENT},
				{"header", HEADER, "dm1/item", DATA_MODEL, "dm2/item", DATA_MODEL},
				{"header", HEADER, "dm1/item", DATA_MODEL, "a1/content", "file"},
				{"header", HEADER, "dm1/item", DATA_MODEL, "a/b/item", ATTACHMENT},
		};
		for (String[] entries : bad) {
			// The joined entries name the failing case in the assertion message.
			assertThrows(ExportException.class, () -> read(entries), String.join(",", entries));
		}
	}
}
