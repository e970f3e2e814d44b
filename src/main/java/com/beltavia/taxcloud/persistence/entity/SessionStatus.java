package com.beltavia.taxcloud.persistence.entity;

/** the state of a data model session */
public enum SessionStatus {
	/**
	 * Sessions store these by name, so renaming a constant breaks stored rows.
	 */
	OPEN,
	CLOSED,
	CLOSED_TIMEOUT,
	KICKOUT
}
