package com.beltavia.taxcloud.model;

/**
 * A checkbox.
 */
public class CheckboxInputModel extends InputModel {
}
