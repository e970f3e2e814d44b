/*
 * Callback interface that is handed a UserPrincipal through its single method.
 */
package com.beltavia.taxcloud.security;

public interface PrincipalListener {
	void onAuthenticated(UserPrincipal principal);
}
