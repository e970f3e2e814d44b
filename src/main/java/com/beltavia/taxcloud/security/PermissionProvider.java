/*
 * Looks up an Authority within one tenant by code, with separate lookups for permissions and
 * roles.
 */
package com.beltavia.taxcloud.security;

public interface PermissionProvider {
	com.beltavia.identity.domain.Authority findPermission(Tenant tenant, String code);
	com.beltavia.identity.domain.Authority findRole(Tenant tenant, String code);
}
