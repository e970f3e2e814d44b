// Stand-in for ui-definitions: a count input.
package com.beltavia.ui.definitions.impl;

public class CountInputComponent extends AbstractInputComponent {
}
