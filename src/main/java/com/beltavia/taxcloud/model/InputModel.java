package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.ReferenceNode;
import com.beltavia.taxcloud.template.ValuedNode;

/**
 * An input component.
 */
public abstract class InputModel extends ComponentModel implements ReferenceNode, ValuedNode {

    /**
     * True for every input unless a subclass overrides it.
     */
    @Override
    public boolean isValueEditable() {
        return true;
    }

    /** hints are not taken over from the definitions */
    @Override
    public TextModel getHint() {
        return null;
    }
}
