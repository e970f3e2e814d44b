/*
 * Read-only view of a tenant exposing its UUID, code and name.
 */
package com.beltavia.taxcloud.security;

import java.util.UUID;

public interface Tenant {
	UUID getUuid();
	String getCode();
	String getName();
}
