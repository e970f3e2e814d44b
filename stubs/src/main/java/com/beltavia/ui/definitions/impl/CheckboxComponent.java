// Stand-in for ui-definitions: a checkbox.
package com.beltavia.ui.definitions.impl;

public class CheckboxComponent extends AbstractInputComponent {
}
