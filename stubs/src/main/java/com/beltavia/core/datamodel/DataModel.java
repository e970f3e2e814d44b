// Stand-in for the maker's domain-model engine: a data model, values by element scope and path, array elements by parent scope.
package com.beltavia.core.datamodel;

import com.beltavia.core.datamodel.impl.DataModelWriter;
import com.beltavia.core.domain.context.ConsistencyState;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface DataModel {

    String getDomainModelId();

    void setDomainModelId(String domainModelId);

    long getUpgradeLevel();

    void setUpgradeLevel(long upgradeLevel);

    ElementScope getRootScope();

    /** the scope with this id; an id that names no scope gives a scope unknown to the data model */
    ElementScope toScope(String id);

    /** null if the scope is not in the data model */
    ElementScopeData getElementScopeData(ElementScope scope);

    Collection<ElementScope> getScopes();

    /** layer null is the value itself; other layers hold e.g. imported values or flags */
    Object getValue(ElementScope scope, String path, String layer);

    void setValue(ElementScope scope, String path, String layer, Object value);

    List<ElementScope> getElements(ElementScope parent, String arrayPath);

    ElementScope addElement(ElementScope parent, String arrayPath, int index);

    void removeElement(ElementScope element);

    void moveElement(ElementScope element, int index);

    ConsistencyState getConsistencyState();

    void writeTo(DataModelWriter out) throws IOException;

    /** a data model handed to a session */
    interface Option extends DataModel {
    }
}
