package com.beltavia.taxcloud.service;

import com.beltavia.core.datamodel.DataModel;

/** turns a data model into the bytes stored for it and back */
public interface DataModelCodec {

	String algorithmName();

	byte[] serialize(DataModel m);

	/**
	 * Must read back what serialize wrote for this algorithm.
	 */
	DataModel deserialize(byte[] data);
}
