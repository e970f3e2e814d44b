package com.beltavia.taxcloud.model;

/**
 * Rounding of an amount input.
 */
public enum RoundingMode {
    NO_ROUNDING, ROUND_0001, ROUND_001, ROUND_01, ROUND_05, ROUND_0, ROUND_1, ROUND_INTEGER
}
