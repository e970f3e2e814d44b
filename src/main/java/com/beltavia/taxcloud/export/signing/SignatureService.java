package com.beltavia.taxcloud.export.signing;

import com.beltavia.taxcloud.export.dto.SignatureDto;

/**
 * 
 * Signature service.
 *
 */
public interface SignatureService {
	/**
	 * Signs a digital signature instance.
	 * 
	 * @param input signature
	 * @return created token
	 */
	String sign(SignatureDto input);
	
	/**
	 * Reads the signature data object from the token.
	 * 
	 * @param token jwt token
	 * @return signature data object described by the token
	 * @throws SignatureVerificationException in the case of an error during
	 * 			the verification process
	 */
	SignatureDto verify(String token) throws SignatureVerificationException;
}
