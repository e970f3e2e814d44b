package com.beltavia.taxcloud.model;

/**
 * An input component.
 */
public abstract class InputModel extends ComponentModel {
}
