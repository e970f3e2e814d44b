/*
 * Turns a data model into Deflate-compressed bytes and back, with DataModelWriter and
 * DataModelReader producing and reading the uncompressed form. serialize stacks writer, byte
 * counter, deflater and an in-memory buffer, and records uncompressed size, scope count per domain
 * model id and time. deserialize inflates into a new InMemoryDataModel and records its time.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.impl.DataModelReader;
import com.beltavia.core.datamodel.impl.InMemoryDataModel;
import com.beltavia.core.datamodel.impl.DataModelWriter;
import com.beltavia.taxcloud.service.DataModelCodec;
import com.beltavia.taxcloud.service.exception.CodecException;
import com.beltavia.taxcloud.service.exception.SerializationException;

import io.prometheus.client.SimpleTimer;
import io.prometheus.client.Summary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinaryDataModelCodec implements DataModelCodec {

	public static final String FORMAT_NAME = "DEF+BINARY";
	private static final Summary serializedSizeSummary = Summary
			.build()
			.name("data_model_binary_serialization_size")
			.help("Data model serialization to binary size")
			.register();
	private static final Summary serializationTimer = Summary
			.build()
			.name("data_model_binary_serialization_timer")
			.help("Data model serialization to binary time")
			.register();
	private static final Summary scopeCountSummary = Summary
			.build()
			.name("data_model_binary_serialization_scope_count")
			.help("Data model serialization to binary scope count")
			.labelNames("modelId")
			.register();
	private static final Summary deserializationTimer = Summary
			.build()
			.name("data_model_binary_deserialization_timer")
			.help("Data model deserialization to binary time")
			.register();
	private static final Logger LOG = LoggerFactory.getLogger(BinaryDataModelCodec.class);

	@Override
	public byte[] serialize(DataModel m) {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		// The Deflater is created here rather than by the stream so it can be ended in finally,
		// because a DeflaterOutputStream given its own Deflater does not end it on close.
		final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
		DeflaterOutputStream zOut = new DeflaterOutputStream(bOut, deflater);

		final SimpleTimer simpleTimer = new SimpleTimer();
		try {
			// Counts bytes before compression, so the size summary records the uncompressed
			// length.
			CountingOutputStream cntOut = new CountingOutputStream(zOut);

			DataModelWriter out = new DataModelWriter(cntOut);
			m.writeTo(out);
			out.flush();
			// Closing finishes the Deflate stream; without it bOut would lack the trailing
			// compressed data.
			zOut.close();
			serializedSizeSummary.observe(cntOut.getByteCount());
			// These metrics are recorded only when writing succeeded.
			scopeCountSummary.labels(m.getDomainModelId()).observe(m.getScopes().size());
			serializationTimer.observe(simpleTimer.elapsedSeconds());
		} catch (IOException ex) {
			throw new CodecException(ex.getMessage(), ex);
		} finally {
			// Releases the Deflater's native memory on success and failure alike.
			deflater.end();
		}
		return bOut.toByteArray();
	}

	@Override
	public DataModel deserialize(byte[] data) {
		ByteArrayInputStream bIn = new ByteArrayInputStream(data);
		InflaterInputStream zIn = new InflaterInputStream(bIn);
		final SimpleTimer simpleTimer = new SimpleTimer();
		InMemoryDataModel m;
		try {
			DataModelReader in = new DataModelReader(zIn);
			m = new InMemoryDataModel();
			in.readInto(m);
			deserializationTimer.observe(simpleTimer.elapsedSeconds());
		} catch (IOException|RuntimeException ex) { //TODO: avoid catching RuntimeException here
			// Any read or parse failure surfaces as SerializationException, not CodecException.
			throw new SerializationException(ex.getMessage(), ex);
		} finally {
			// Closing the InflaterInputStream also ends the Inflater it created for itself.
			IOUtils.closeQuietly(zIn);
		}
		return m;
	}

	@Override
	public String algorithmName() {
		return FORMAT_NAME;
	}
}
