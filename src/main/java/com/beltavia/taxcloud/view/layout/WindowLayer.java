/*
 * Layout option with the single value ALWAYS_TOP, usable wherever a Layoutable is accepted.
 */
package com.beltavia.taxcloud.view.layout;

public enum WindowLayer implements Layoutable {
	ALWAYS_TOP;
}
