package com.beltavia.taxcloud.view.layout;

/**
 * Common marker type of the layout options.
 */
public interface Layoutable {

}
