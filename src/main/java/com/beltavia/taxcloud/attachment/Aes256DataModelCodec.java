/*
 * Encrypts data models with AES-256 in CBC mode on top of the compressed bytes from
 * BinaryDataModelCodec, and reverses the process. Each message is a five-byte ASCII version
 * header, then a random 16-byte IV, then the padded ciphertext. The 32-byte key from setKey serves
 * both directions and must be set before serialize or deserialize is called. Only cipher time, not
 * delegate time, goes to the two summaries.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.taxcloud.service.DataModelCodec;
import com.beltavia.taxcloud.service.exception.CodecException;

import io.prometheus.client.SimpleTimer;
import io.prometheus.client.Summary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Aes256DataModelCodec implements DataModelCodec {
	private static final Logger LOG = LoggerFactory.getLogger(Aes256DataModelCodec.class);

	private static final Summary encryptionTimer = Summary.build()
			.name("data_model_aes256_encryption_timer")
			.help("Data model AES256 encryption time")
			.register();
	private static final Summary decryptionTimer = Summary.build()
			.name("data_model_aes256_decryption_timer")
			.help("Data model AES256 decryption time")
			.register();
	public static final String ALGORITHM = "AES256";
	private final DataModelCodec delegate = new BinaryDataModelCodec();
	private byte[] key;
	/**
	 * Gives every encrypt call a fresh IV, so equal models encrypt to different bytes.
	 */
	private final Random random = new SecureRandom();

	/**
	 * Always stores 32 bytes. A shorter decoded key fills the front and the rest stays zero: 24
	 * decoded bytes leave bytes 24 to 31 at zero. More than 32 bytes is rejected before key
	 * changes.
	 */
	public void setKey(String base64Key) {
		Base64 base64 = new Base64(true);
		byte[] decoded = base64.decode(base64Key);
		if(decoded.length  < 32) {
			LOG.warn("Expected key length 32 bytes, got {}, filling with nulls", decoded.length);
		} else if(decoded.length > 32) {
			throw new IllegalArgumentException("Key too long, expected 32 bytes, got " + decoded.length);
		}
		key = new byte[32];
		System.arraycopy(decoded, 0, key, 0, decoded.length);
	}

	@Override
	public String algorithmName() {
		return ALGORITHM;
	}

	@Override
	public byte[] serialize(DataModel m) {
		byte[] serialized = delegate.serialize(m);
		final SimpleTimer encryptionTimer = new SimpleTimer();
		try {
			byte[] result = encrypt(serialized);
			Aes256DataModelCodec.encryptionTimer.observe(encryptionTimer.elapsedSeconds());
			return result;
		} catch (DataLengthException | IllegalStateException | InvalidCipherTextException | IOException e) {
			throw new CodecException(e.getMessage(), e);
		}
	}

	@Override
	public DataModel deserialize(byte[] data) {
		byte[] decrypted;
		final SimpleTimer deserializationTimer = new SimpleTimer();
		try {
			decrypted = decrypt(data);
			decryptionTimer.observe(deserializationTimer.elapsedSeconds());
		} catch (DataLengthException | IllegalStateException | InvalidCipherTextException | IOException e) {
			throw new CodecException(e.getMessage(), e);
		}

		return delegate.deserialize(decrypted);
	}

	/**
	 * With the default PKCS7 padding of PaddedBufferedBlockCipher, a 20-byte input gives 32 bytes
	 * of ciphertext, so the result is 5 + 16 + 32 = 53 bytes.
	 */
	private byte[] encrypt(final byte[] data) throws IOException, DataLengthException, IllegalStateException, InvalidCipherTextException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeHeader(out, 1);

		// Generate IV
		final byte[] iv = new byte[16];
		random.nextBytes(iv);
		out.write(iv);

		// Prepare cipher
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));

		// Write cipher text
		ByteArrayInputStream ins  = new ByteArrayInputStream(data);

		int inOff = 0;
		int outOff = 0;

		// Feeding 16 bytes at a time keeps each processBytes output to at most two blocks, well
		// inside outBuf. outOff is reset after each write so the next call fills outBuf from the
		// start.
		byte[] buffer    	= new byte[16];
		byte[] outBuf   = new byte[512];
		int	   ch;

		while ((ch = ins.read(buffer)) >= 0) {
		    outOff += cipher.processBytes(buffer, inOff, ch, outBuf, outOff);

		    out.write(outBuf, 0, outOff);
		    outOff = 0;
		}

		// doFinal adds the padding and emits at least one full block, even for empty input.
		outOff = cipher.doFinal(outBuf, outOff);
		out.write(outBuf, 0, outOff);
		return out.toByteArray();
	}

	private byte[] decrypt(byte[] data) throws IOException, DataLengthException, IllegalStateException, InvalidCipherTextException {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		int version = readHeader(in);
		if(version != 1) {
			throw new IllegalArgumentException("Unsupported version: " + version);
		}

		// Retrieve IV
		int inOff = 0;
		int outOff = 0;
		byte[] iv = new byte[16];
		// A ByteArrayInputStream returns all remaining bytes up to 16, so a short read means the
		// data ends inside the IV.
		int bytesRead = in.read(iv);
		if(bytesRead != iv.length) {
			throw new IllegalArgumentException("Invalid archive format: missing salt");
		}

		// Prepare decipher
		PaddedBufferedBlockCipher decipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		decipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));

		// In decrypt mode the cipher holds the last block back until doFinal, which checks and
		// strips the padding.
		byte[] inBuf   	= new byte[16];
		byte[] outBuf   = new byte[512];
		int		   ch;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		while ((ch = in.read(inBuf)) >= 0) {
		    outOff += decipher.processBytes(inBuf, inOff, ch, outBuf, outOff);

		    out.write(outBuf, 0, outOff);
		    outOff = 0;
		}

		outOff = decipher.doFinal(outBuf, outOff);
		out.write(outBuf, 0, outOff);

		return out.toByteArray();
	}

	private void writeHeader(OutputStream out, int version) throws IOException {
		String verStr = "$" + StringUtils.leftPad(Integer.toString(version), 4, "0");
		out.write(verStr.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Version 1 is written as "$0001". Here the four characters after '$' are parsed in base 10,
	 * and fewer than five bytes or a non-numeric tail is rejected.
	 */
	private int readHeader(InputStream in) throws IOException {
		byte [] buf = new byte[5];
		int ver;
		int n = in.read(buf);
		if(n < 5) {
			throw new IllegalArgumentException("Missing header");
		} else {
			String verStr = new String(buf, StandardCharsets.US_ASCII);
			if(!verStr.startsWith("$")) {
				throw new IllegalArgumentException("Invalid header: " + verStr);
			}
			try {
				ver = Integer.parseInt(verStr.substring(1), 10);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid header: " + verStr);
			}
		}
		return ver;
	}
}
