/*
 * Tests that JwtSignatureService signs a SignatureDto into a token and that verify restores the
 * same algorithm, entry names and checksums. Tokens are refused when signed by another key under
 * the same key id, issued by another issuer, or carrying entry and checksum lists of different
 * lengths. A key pair removed from the service can still verify through a resolver that maps key
 * ids to public keys.
 */
package com.beltavia.taxcloud.export;

import static org.junit.jupiter.api.Assertions.*;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.beltavia.taxcloud.export.dto.SignatureDto;
import com.beltavia.taxcloud.export.signing.SignatureVerificationException;
import com.beltavia.taxcloud.export.signing.SigningKeys;
import com.beltavia.taxcloud.export.signing.jwt.JwtSignatureService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class JwtSignatureServiceTest {

	/**
	 * Each call generates a new 2048-bit RSA pair, so two calls with the same id give different
	 * keys.
	 */
	static SigningKeys keys(String id) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		return new SigningKeys() {
			public RSAPublicKey publicKey() { return (RSAPublicKey) pair.getPublic(); }
			public RSAPrivateKey privateKey() { return (RSAPrivateKey) pair.getPrivate(); }
			public String keyId() { return id; }
		};
	}

	private static JwtSignatureService service(String issuer, SigningKeys keys) {
		JwtSignatureService service = new JwtSignatureService();
		service.setIssuer(issuer);
		service.addKeyPair(keys);
		return service;
	}

	/**
	 * Entry names and checksums pair up by position: header with aa, dm1/item with bb.
	 */
	private static SignatureDto signature() {
		SignatureDto dto = new SignatureDto();
		dto.setChecksumAlgorithm("SHA-256");
		dto.setEntryNames(Arrays.asList("header", "dm1/item"));
		dto.setChecksums(Arrays.asList("aa", "bb"));
		return dto;
	}

	@Test
	void signedTokenVerifiesToTheSameContent() throws Exception {
		JwtSignatureService service = service("taxcloud", keys("k1"));
		SignatureDto read = service.verify(service.sign(signature()));
		assertEquals("SHA-256", read.getChecksumAlgorithm());
		assertEquals(Arrays.asList("header", "dm1/item"), read.getEntryNames());
		assertEquals(Arrays.asList("aa", "bb"), read.getChecksums());
	}

	@Test
	void refusesForeignKeysIssuersAndUnevenLists() throws Exception {
		SigningKeys keys = keys("k1");
		JwtSignatureService service = service("taxcloud", keys);
		// Same key id k1 but a different pair, so the signature does not match the service's key.
		String foreignKey = service("taxcloud", keys("k1")).sign(signature());
		assertThrows(SignatureVerificationException.class, () -> service.verify(foreignKey));
		String otherIssuer = service("elsewhere", keys).sign(signature());
		assertThrows(SignatureVerificationException.class, () -> service.verify(otherIssuer));
		// Built with the JWT library and signed with the service's own key and issuer, so what
		// sets it apart from a token the service signs is its lists: one entry name against no
		// checksums.
		String uneven = JWT.create().withIssuer("taxcloud").withKeyId("k1")
				.withArrayClaim("entryNames", new String[] {"header"}).withArrayClaim("checksums", new String[0])
				.sign(Algorithm.RSA256(keys.publicKey(), keys.privateKey()));
		assertThrows(SignatureVerificationException.class, () -> service.verify(uneven));
	}

	@Test
	void findsRemovedKeyThroughResolver() throws Exception {
		SigningKeys keys = keys("k1");
		JwtSignatureService service = service("taxcloud", keys);
		String token = service.sign(signature());
		service.removeKeyPair(keys);
		// With the pair removed, the service holds no key for k1.
		assertThrows(SignatureVerificationException.class, () -> service.verify(token));
		// The resolver answers only k1 and returns null for any other key id.
		service.addResolver(id -> "k1".equals(id) ? keys.publicKey() : null);
		assertEquals(2, service.verify(token).getChecksums().size());
	}
}
