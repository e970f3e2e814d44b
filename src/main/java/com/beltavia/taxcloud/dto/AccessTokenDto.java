/*
 * Stores an access token string and its token type string, set and read through plain bean
 * accessors with no checks.
 */
package com.beltavia.taxcloud.dto;

public class AccessTokenDto {

	private String token;
	private String tokenType;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
}
