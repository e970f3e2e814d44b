package com.beltavia.taxcloud.barcode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper methods to decompress data.
 */
public class Decompressor {

	private static final Logger log = LoggerFactory.getLogger(Decompressor.class);

	/**
	 * Unzip a byte array. The method returns null if it is not a zip compressed
	 * byte array
	 * 
	 * @param data
	 *            The zip compressed byte array
	 * @return The unzipped byte array
	 */
	public static byte[] unzip(byte[] data) {
		try {
			// check pattern of the zip type files ("PK\3\4")
			if (data == null || (data.length <= 3) || (data[0] != 0x50) || (data[1] != 0x4b) || (data[2] != 0x03) || (data[3] != 0x04)) {
				return null;
			}
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			// The input length is only the starting capacity; the output grows as needed.
			ByteArrayOutputStream bout = new ByteArrayOutputStream(data.length);
			byte[] buffer = new byte[4096];
			try (ZipInputStream zin = new ZipInputStream(in)) {
				ZipEntry entry = zin.getNextEntry();
				// Only the first entry is read and later entries are ignored. An archive without
				// entries gives null.
				if (entry != null) {
					int size;
					while ((size = zin.read(buffer)) != -1) {
						bout.write(buffer, 0, size);
					}
				} else {
					return null;
				}
			}
			return bout.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Inflate zlib compressed data.
	 * 
	 * @param data
	 *            The compressed bytes
	 * @return The decompressed bytes
	 */
	public static byte[] inflate(byte[] data) {
		Inflater inf = new Inflater();
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream(data.length);
			byte[] buf = new byte[4096];
			int size = 1;
			inf.setInput(data);
			// The loop also stops when inflate returns 0, which happens when input runs out or a
			// dictionary is needed. Truncated input therefore returns partial output without an
			// error.
			while (!inf.finished() && size != 0) {
				size = inf.inflate(buf);
				bout.write(buf, 0, size);
			}
			return bout.toByteArray();
		} catch (DataFormatException e) {
			throw new RuntimeException(e);
		} finally {
			// end frees the native zlib memory; in finally it also runs after a
			// DataFormatException.
			inf.end();
		}
	}

}
