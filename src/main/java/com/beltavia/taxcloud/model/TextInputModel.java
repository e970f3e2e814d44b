package com.beltavia.taxcloud.model;

/**
 * A text input.
 */
public class TextInputModel extends InputModel {
}
