/*
 * Compresses strings into zlib-format Deflate bytes at the highest compression level and inflates
 * them back. It encodes as UTF-8 in both directions, so decompress(compress(s)) returns s. Any
 * IOException from the streams is rethrown unchecked as CodecException.
 */
package com.beltavia.taxcloud.attachment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

import com.beltavia.taxcloud.service.exception.CodecException;

public class DeflateCompressor implements Compressor {

	@Override
	public byte[] compress(String value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
			DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);
			dos.write(value.getBytes("UTF-8"));
			// Closing finishes the deflate stream and writes the trailing bytes into baos, so
			// reading baos before this would give truncated data.
			dos.close();
			// The stream does not end a Deflater that was passed in explicitly, so its native
			// memory is released here.
			deflater.end();
			return baos.toByteArray();
		} catch (IOException exc) {
			throw new CodecException(exc.getMessage(), exc);
		}
	}

	@Override
	public String decompress(byte[] value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(value));
			// Inflates the whole input into memory before decoding, so the full decompressed text
			// must fit in the heap.
			IOUtils.copy(iis, baos);
			iis.close();
			return new String(baos.toByteArray(), "UTF-8");
		} catch (IOException exc) {
			throw new CodecException(exc.getMessage(), exc);
		}
	}

}
