// Stand-in for ui-definitions: base of the input components.
package com.beltavia.ui.definitions.impl;

public abstract class AbstractInputComponent extends AbstractComponent {
}
