package com.beltavia.taxcloud.model;

/**
 * An item of an outline.
 */
public interface Item {
}
