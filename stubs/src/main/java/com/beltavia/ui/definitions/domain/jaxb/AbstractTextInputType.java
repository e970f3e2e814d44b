// Stand-in for ui-definitions: the type of the text inputs.
package com.beltavia.ui.definitions.domain.jaxb;

import com.beltavia.ui.definitions.impl.AbstractInputComponent;

public abstract class AbstractTextInputType extends AbstractInputComponent {
}
