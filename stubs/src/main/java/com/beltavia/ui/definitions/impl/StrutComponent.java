// Stand-in for ui-definitions: an empty space of some columns.
package com.beltavia.ui.definitions.impl;

public class StrutComponent extends AbstractComponent {
}
