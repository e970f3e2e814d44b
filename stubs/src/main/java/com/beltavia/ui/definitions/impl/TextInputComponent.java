// Stand-in for ui-definitions: a text input.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.AbstractTextInputType;

public class TextInputComponent extends AbstractTextInputType {
}
