/*
 * Signs and verifies RS256 JSON Web Tokens that carry a checksum algorithm plus parallel lists of
 * entry names and checksums. Key pairs registered through addKeyPair are indexed by key id, and
 * the first one registered becomes the signing pair, whose private key and id the inner
 * KeyProvider hands to the auth0 library when signing. During verification the library asks
 * KeyProvider for the public key matching the token's key id, looked up among registered pairs
 * first and then through added resolvers. All shared key state is guarded by locking on the
 * service instance.
 */
package com.beltavia.taxcloud.export.signing.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.JWTVerifier;
import com.auth0.jwt.interfaces.RSAKeyProvider;
import com.beltavia.taxcloud.export.dto.SignatureDto;
import com.beltavia.taxcloud.export.signing.PublicKeyResolver;
import com.beltavia.taxcloud.export.signing.SignatureService;
import com.beltavia.taxcloud.export.signing.SignatureVerificationException;
import com.beltavia.taxcloud.export.signing.SigningKeys;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * JWT implementation of the signature service.
 *
 */
public class JwtSignatureService implements SignatureService {
	/**
	 * A single provider reads the service's live maps and lists, so keys added or removed later
	 * affect subsequent sign and verify calls without rebuilding it.
	 */
	private KeyProvider keyProvider = new KeyProvider();
	private String issuer;
	
	private class KeyProvider implements RSAKeyProvider {
		/**
		 * Current signing pair, written only by addKeyPair and removeKeyPair while holding the
		 * service lock.
		 */
		private SigningKeys keyPair;		
		
		@Override
		public RSAPublicKey getPublicKeyById(String keyId) {
			synchronized (JwtSignatureService.this) {
				// Registered pairs win over resolvers; resolvers are asked in the order they were
				// added and the first non-null key is returned, so null means no source knew the
				// id.
				if (keyPairs.containsKey(keyId)) {
					return keyPairs.get(keyId).publicKey();
				} else {
					for (PublicKeyResolver pkr : resolvers) {
						RSAPublicKey result = pkr.resolvePublicKey(keyId);
						if (result != null) {
							return result;
						}
					}
					return null;
				}
			}
		}
		
		@Override
		public RSAPrivateKey getPrivateKey() {
			synchronized (JwtSignatureService.this) {
				return keyPair != null ? keyPair.privateKey() : null;
			}
		}
		
		@Override
		public String getPrivateKeyId() {
			synchronized (JwtSignatureService.this) {
				return keyPair != null ? keyPair.keyId() : null;
			}			
		}
	}
	
	private Map<String, SigningKeys> keyPairs = new HashMap<>();
	private List<PublicKeyResolver> resolvers =  new ArrayList<>();
	
	/**
	 * Adds an asymmetric key pair to the available keys
	 * @param keyPair pair to be added
	 */
	public void addKeyPair(SigningKeys keyPair) {
		synchronized (this) {
			keyPairs.put(keyPair.keyId(), keyPair);
			// Only a pair added while no signing pair is active becomes the signer; later pairs
			// serve verification until a removal promotes one.
			if (keyProvider.keyPair == null) {
				keyProvider.keyPair = keyPair;
			}
		}
	}
	
	/**
	 * Removes the pair.
	 * @param keyPair pair to be removed
	 */
	public void removeKeyPair(SigningKeys keyPair) {
		if (keyPair == null) {
			return;
		}
		
		synchronized (this) {
			keyPairs.remove(keyPair.keyId());
			// When the active signing pair is removed, whichever pair the HashMap iterator yields
			// first takes over; with none left, the provider returns null for the private key and
			// id.
			if (keyProvider.keyPair != null && StringUtils.equals(keyProvider.keyPair.keyId(), keyPair.keyId())) {
				SigningKeys first = null;
				if (keyPairs.size() > 0) {
					first = keyPairs.values().iterator().next();
				}
				keyProvider.keyPair = first;
			}
		}
	}
	
	/**
	 * Adds the resolver
	 * @param resolver resolver to be added
	 */
	public void addResolver(PublicKeyResolver resolver) {
		if (resolver == null) {
			return;
		}
		
		synchronized (this) {
			resolvers.add(resolver);
		}			
	}
	
	/**
	 * Removes resolver
	 * 
	 * @param resolver resolver to be removed
	 */
	public void removeResolver(PublicKeyResolver resolver) {
		if (resolver == null) {
			return;
		}
		
		synchronized (this) {
			resolvers.remove(resolver);
		}		
	}
	
	/**
	 * Setter injection
	 * @param issuer signing application
	 */
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	
	@Override
	public String sign(SignatureDto input) {
		Algorithm algorithm = Algorithm.RSA256(keyProvider);
		return JWT.create()
				.withIssuer(issuer)
				.withClaim("checksumAlgorithm", input.getChecksumAlgorithm())
				.withArrayClaim("entryNames", input.getEntryNames().toArray(new String[0]))
				.withArrayClaim("checksums", input.getChecksums().toArray(new String[0]))
				.sign(algorithm);		
	}

	@Override
	public SignatureDto verify(String token) throws SignatureVerificationException {
		Algorithm algorithm = Algorithm.RSA256(keyProvider);
		// Tokens whose issuer claim differs from the configured issuer fail verification.
		JWTVerifier verifier = JWT.require(algorithm)
				.withIssuer(issuer)
				.build();
		DecodedJWT jwt;
		try {
			jwt = verifier.verify(token);
		} catch (JWTVerificationException ex) {
			// Library failures such as a bad signature or unknown key id are rethrown as the
			// checked exception, keeping the original as cause.
			throw new SignatureVerificationException(ex.getMessage(), ex);
		}
		
		SignatureDto signatureInfo = new SignatureDto();
		
		signatureInfo.setChecksumAlgorithm(jwt.getClaim("checksumAlgorithm").asString());
		String[] entryNames = jwt.getClaim("entryNames").asArray(String.class);
		String[] checksums = jwt.getClaim("checksums").asArray(String.class);
		if (entryNames == null) {
			throw new SignatureVerificationException("Missing key: entryNames");
		}
		if (checksums==null) {
			throw new SignatureVerificationException("Missing key: checksums");
		}
		// The arrays are parallel: checksum i belongs to entry name i, so two entry names such as
		// a/item and a/content need exactly two checksums.
		if (entryNames.length != checksums.length) {
			throw new SignatureVerificationException("Invalid token: entryNames.length != checksums.length");
		}
		
		signatureInfo.setEntryNames(Arrays.asList(entryNames));
		signatureInfo.setChecksums(Arrays.asList(checksums));
		
		return signatureInfo;
	}
}
