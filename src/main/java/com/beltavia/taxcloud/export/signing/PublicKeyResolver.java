package com.beltavia.taxcloud.export.signing;

import java.security.interfaces.RSAPublicKey;

/**
 * Resolver of the public key. A key resolver can resolve the public key for a given key id.
 *
 */
public interface PublicKeyResolver {
	/**
	 * Resolves a public key instance for the given key id.
	 * @param keyId key id
	 * @return resolved public key instance or <code>null</code> if not resolved
	 */
	RSAPublicKey resolvePublicKey(String keyId);
}
