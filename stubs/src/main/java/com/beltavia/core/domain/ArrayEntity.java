// Stand-in for the maker's domain-model engine: an array entity, whose elements are element scopes.
package com.beltavia.core.domain;

import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.context.DomainContext;

import java.util.ArrayList;
import java.util.List;

public class ArrayEntity extends DomainParentEntity {

    public ArrayEntity(String path) {
        super(path);
    }

    public List<ElementScope> getElementScopes(DomainContext context) {
        return new ArrayList<>(context.getDataModel().getElements(adjustScopeId(context.getScope()), getPath()));
    }

    public ElementScope insertNewElementScope(DomainContext context, int index, UpdateSource source) {
        return context.getDataModel().addElement(adjustScopeId(context.getScope()), getPath(), index);
    }

    public void removeElementScope(DomainContext context, ElementScope element, UpdateSource source) {
        if (getPath().equals(element.getArrayPath())) {
            context.getDataModel().removeElement(element);
        }
    }

    public void moveElementScope(DomainContext context, ElementScope element, int index, UpdateSource source) {
        if (getPath().equals(element.getArrayPath())) {
            context.getDataModel().moveElement(element, index);
        }
    }
}
