/*
 * Read-only view of a user's identity, role and tenant code, plus a permission check keyed by
 * string.
 */
package com.beltavia.taxcloud.security;

import java.util.UUID;

public interface UserPrincipal {

	UUID getUserId();
	String getUsername();
	String getDisplayName();
	String getRole();
	String getTenantCode();

	boolean hasPermission(String operation);
}
