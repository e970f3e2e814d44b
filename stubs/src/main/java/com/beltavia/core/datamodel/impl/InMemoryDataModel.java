// Stand-in for the maker's domain-model engine: a data model held in memory.
package com.beltavia.core.datamodel.impl;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.datamodel.ElementScopeData;
import com.beltavia.core.domain.context.ConsistencyState;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class InMemoryDataModel implements DataModel.Option, Serializable {
    private static final long serialVersionUID = 1L;

    private final ElementScope root = new ElementScope("/", null, null);
    private final Map<String, ElementScope> scopes = new LinkedHashMap<>();
    private final Map<String, List<ElementScope>> elements = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final ConsistencyState consistencyState = new ConsistencyState();
    private String domainModelId;
    private long upgradeLevel;
    private int lastId;

    public InMemoryDataModel() {
        scopes.put(root.toString(), root);
    }

    public String getDomainModelId() {
        return domainModelId;
    }

    public void setDomainModelId(String domainModelId) {
        this.domainModelId = domainModelId;
    }

    public long getUpgradeLevel() {
        return upgradeLevel;
    }

    public void setUpgradeLevel(long upgradeLevel) {
        this.upgradeLevel = upgradeLevel;
    }

    public ElementScope getRootScope() {
        return root;
    }

    public ElementScope toScope(String id) {
        if (StringUtils.isBlank(id)) {
            return root;
        }
        ElementScope scope = scopes.get(id);
        return scope != null ? scope : new ElementScope(id, null, null);
    }

    public ElementScopeData getElementScopeData(ElementScope scope) {
        if (!scopes.containsKey(scope.toString())) {
            return null;
        }
        if (scope.getParent() == null) {
            return new ElementScopeData(true, "/", 1);
        }
        String name = StringUtils.substringAfterLast(scope.getArrayPath(), "/");
        return new ElementScopeData(true, name, getElements(scope.getParent(), scope.getArrayPath()).indexOf(scope) + 1);
    }

    public Collection<ElementScope> getScopes() {
        return Collections.unmodifiableCollection(scopes.values());
    }

    public Object getValue(ElementScope scope, String path, String layer) {
        return values.get(key(scope, path, layer));
    }

    public void setValue(ElementScope scope, String path, String layer, Object value) {
        if (value == null) {
            values.remove(key(scope, path, layer));
        } else {
            values.put(key(scope, path, layer), value);
        }
    }

    public List<ElementScope> getElements(ElementScope parent, String arrayPath) {
        List<ElementScope> list = elements.get(key(parent, arrayPath, null));
        return list != null ? Collections.unmodifiableList(list) : Collections.<ElementScope>emptyList();
    }

    public ElementScope addElement(ElementScope parent, String arrayPath, int index) {
        ElementScope element = new ElementScope(String.valueOf(++lastId), arrayPath, parent);
        elements.computeIfAbsent(key(parent, arrayPath, null), k -> new ArrayList<>()).add(index, element);
        scopes.put(element.toString(), element);
        return element;
    }

    public void removeElement(ElementScope element) {
        List<ElementScope> list = elements.get(key(element.getParent(), element.getArrayPath(), null));
        if (list == null || !list.remove(element)) {
            return;
        }
        for (ElementScope scope : new ArrayList<>(scopes.values())) {
            for (ElementScope s = scope; s != null; s = s.getParent()) {
                if (s.equals(element)) {
                    String prefix = scope + "|";
                    scopes.remove(scope.toString());
                    values.keySet().removeIf(k -> k.startsWith(prefix));
                    elements.keySet().removeIf(k -> k.startsWith(prefix));
                    break;
                }
            }
        }
    }

    public void moveElement(ElementScope element, int index) {
        List<ElementScope> list = elements.get(key(element.getParent(), element.getArrayPath(), null));
        if (list != null && list.remove(element)) {
            list.add(Math.min(Math.max(index, 0), list.size()), element);
        }
    }

    public ConsistencyState getConsistencyState() {
        return consistencyState;
    }

    public void writeTo(DataModelWriter out) throws IOException {
        out.writeHeader(domainModelId, upgradeLevel);
        writeElements(out, root);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String[] key = StringUtils.splitPreserveAllTokens(entry.getKey(), "|", 3);
            out.writeValue(key[0], key[1], key.length > 2 ? key[2] : null, entry.getValue());
        }
    }

    /** appends an element read back with its id */
    public void restoreElement(String id, String arrayPath, ElementScope parent) {
        ElementScope element = new ElementScope(id, arrayPath, parent);
        elements.computeIfAbsent(key(parent, arrayPath, null), k -> new ArrayList<>()).add(element);
        scopes.put(id, element);
        lastId = Math.max(lastId, NumberUtils.toInt(id));
    }

    private void writeElements(DataModelWriter out, ElementScope parent) throws IOException {
        String prefix = parent + "|";
        for (Map.Entry<String, List<ElementScope>> entry : elements.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                for (ElementScope element : entry.getValue()) {
                    out.writeElement(element.toString(), element.getArrayPath(), parent.toString());
                    writeElements(out, element);
                }
            }
        }
    }

    private static String key(ElementScope scope, String path, String layer) {
        return scope + "|" + path + (layer == null ? "" : "|" + layer);
    }
}
