/*
 * Three access modes: read-only, normal, and kickout.
 */
package com.beltavia.taxcloud.service;

public enum AccessMode {
	READ_ONLY,
	NORMAL, 
	KICKOUT 
}
