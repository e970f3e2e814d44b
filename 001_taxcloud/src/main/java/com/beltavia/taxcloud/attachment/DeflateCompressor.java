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
			DeflaterOutputStream dos = new DeflaterOutputStream(baos, new Deflater(Deflater.BEST_COMPRESSION));
			dos.write(value.getBytes("UTF-8"));
			dos.close();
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
			IOUtils.copy(iis, baos);
			return new String(baos.toByteArray(), "UTF-8");
		} catch (IOException exc) {
			throw new CodecException(exc.getMessage(), exc);
		}
	}

}
