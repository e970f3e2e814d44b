// Stand-in for the maker's domain-model engine: a domain model, entities by path, static enumerations, upgrade level.
package com.beltavia.core.domain;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.domain.context.DomainContext;
import com.beltavia.core.domain.enumeration.Enumeration;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class DomainModel {
    private final String id;
    private final long upgradeLevel;
    private final Map<String, DomainEntity> entities = new HashMap<>();
    private final Map<String, Enumeration> enumerations = new HashMap<>();

    public DomainModel(String id, long upgradeLevel) {
        this.id = id;
        this.upgradeLevel = upgradeLevel;
    }

    /** adds an entity; the entities enclosing it are added first */
    public DomainModel add(DomainEntity entity) {
        String parent = entity.getPath();
        String arrayPath = null;
        while (arrayPath == null && parent.lastIndexOf('/') > 0) {
            parent = StringUtils.substringBeforeLast(parent, "/");
            if (entities.get(parent) instanceof ArrayEntity) {
                arrayPath = parent;
            }
        }
        entity.setArrayPath(arrayPath);
        entities.put(entity.getPath(), entity);
        return this;
    }

    public void addStaticEnumeration(Enumeration enumeration) {
        enumerations.put(enumeration.getId(), enumeration);
    }

    public String getId() {
        return id;
    }

    public long getUpgradeLevel() {
        return upgradeLevel;
    }

    public DomainEntity findEntity(String path) {
        return entities.get(path);
    }

    public void initializeDataModel(DomainContext context) {
        context.getDataModel().setDomainModelId(id);
        context.getDataModel().setUpgradeLevel(upgradeLevel);
    }

    public void verifyDataModel(DomainContext context) {
        DataModel dataModel = context.getDataModel();
        if (isUpgradeLevelTooLow(dataModel.getUpgradeLevel())) {
            throw new UpgradeRequiredException("Data model level " + dataModel.getUpgradeLevel() + " is below " + upgradeLevel);
        }
        if (dataModel.getUpgradeLevel() > upgradeLevel) {
            throw new DataModelVersionException("Data model level " + dataModel.getUpgradeLevel() + " is above " + upgradeLevel);
        }
    }

    public boolean isUpgradeLevelTooLow(long level) {
        return level < upgradeLevel;
    }

    /** the root of a domain model is always active */
    public boolean isActive(DomainContext context) {
        return true;
    }

    /** the root of a domain model is always enabled */
    public boolean isEnabled(DomainContext context) {
        return true;
    }

    public Enumeration getStaticEnumeration(String name) {
        return enumerations.get(name);
    }

    /** the entities by path, in path order */
    public Collection<DomainEntity> getEntities() {
        return new TreeMap<>(entities).values();
    }
}
