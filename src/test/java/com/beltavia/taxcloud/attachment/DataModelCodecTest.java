/*
 * Tests the attachment codecs on two kinds of input: a UTF-8 text that must survive a Deflate
 * round trip and come out smaller, and corrupt bytes that the binary codec, the AES codec and the
 * Deflate decompressor must each reject with their own exception type.
 */
package com.beltavia.taxcloud.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.taxcloud.service.exception.CodecException;
import com.beltavia.taxcloud.service.exception.SerializationException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class DataModelCodecTest
{
    @Test
    void deflateRoundTrip()
    {
        DeflateCompressor compressor = new DeflateCompressor();
        // Repeating the phrase twenty times gives Deflate redundancy to shrink, and the umlauts
        // and the dash check that decompress restores multi-byte UTF-8 characters.
        String text = "Steuererklärung 2024 – Grüße, ".repeat(20);
        byte[] compressed = compressor.compress(text);
        assertTrue(compressed.length < text.getBytes(StandardCharsets.UTF_8).length);
        assertEquals(text, compressor.decompress(compressed));
    }

    @Test
    void corruptBytes()
    {
        byte[] garbage = new byte[64];
        Arrays.fill(garbage, (byte) 7);
        assertThrows(SerializationException.class, () -> new BinaryDataModelCodec().deserialize(garbage));

        Aes256DataModelCodec aes = new Aes256DataModelCodec();
        aes.setKey(Base64.getEncoder().encodeToString(new byte[32]));
        byte[] encrypted = "$0001".getBytes(StandardCharsets.US_ASCII);
        // Only the five ASCII bytes of "$0001" are set, and copyOf pads them with zeros to 53
        // bytes, so deserialize must fail with CodecException instead of returning data.
        byte[] corrupt = Arrays.copyOf(encrypted, 5 + 16 + 32);
        assertThrows(CodecException.class, () -> aes.deserialize(corrupt));
        assertThrows(CodecException.class, () -> new DeflateCompressor().decompress(garbage));
    }
}
