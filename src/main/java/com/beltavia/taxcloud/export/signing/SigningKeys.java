package com.beltavia.taxcloud.export.signing;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Data container for public and private keys.
 *
 */
public interface SigningKeys {
	/**
	 * Access to the public key.
	 * @return public key instance
	 */
	RSAPublicKey publicKey();
	
	/**
	 * Access to the private key.
	 * @return private key instance
	 */
	RSAPrivateKey privateKey();
	
	/**
	 * Access to the key id.
	 * @return key id
	 */
	String keyId();
}
