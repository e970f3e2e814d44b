package com.beltavia.taxcloud.model;

/**
 * A template element of the view.
 */
public class Element {
}
