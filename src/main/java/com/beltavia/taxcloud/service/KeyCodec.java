package com.beltavia.taxcloud.service;

import com.beltavia.core.datamodel.scope.ScopeTree;

/**
 * Turns a scope tree into bytes and back under the algorithm that getAlgorithm names.
 */
public interface KeyCodec {

	/** returns the algorithm name */
	String getAlgorithm();

	/** encodes to byte[] */
	byte[] encodeKey(ScopeTree key);

	/** restores from byte[] */
	ScopeTree decodeKey(byte[] data);
}
