package com.beltavia.taxcloud.service;

/** state of a session */
public enum SessionState {

	/**
	 * Ordinals follow declaration order; append new states to keep ordinal() values stable.
	 */
	OPEN,
	CLOSED,
	CLOSED_TIMEOUT,
	KICKOUT,
	OUTDATED
	
}
