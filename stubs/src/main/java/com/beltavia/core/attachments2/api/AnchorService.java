// Stand-in for the maker's attachment library: finds the anchors that apply to a data model; the field of each is its condition.
package com.beltavia.core.attachments2.api;

import com.beltavia.core.attachment.anchors.Anchor;
import com.beltavia.core.attachment.anchors.definition.AnchorDefinitions;
import com.beltavia.core.attachment.anchors.impl.AnchorCollector;
import com.beltavia.core.attachments2.dto.AnchorField;
import com.beltavia.core.attachments2.dto.AnchorFilter;
import com.beltavia.core.attachments2.dto.AnchorInstance;
import com.beltavia.core.domain.DomainEntity;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.ValueEntity;
import com.beltavia.core.domain.context.DomainContext;

import java.util.ArrayList;
import java.util.List;

public class AnchorService {
    private final AnchorDefinitions definitions;
    private final DomainModel domainModel;
    private final DomainContext context;

    public AnchorService(AnchorDefinitions definitions, DomainModel domainModel, DomainContext context) {
        this.definitions = definitions;
        this.domainModel = domainModel;
        this.context = context;
    }

    /** the instances of the anchors that apply, each in its scope; the filter's anchor id names the definition */
    public List<AnchorInstance> find(AnchorFilter filter) {
        List<AnchorInstance> list = new ArrayList<>();
        AnchorCollector collector = new AnchorCollector(definitions, context, null, null);
        int sort = 0;
        for (Anchor definition : definitions.getAnchors()) {
            String id = definition.getIdentifier().toString();
            for (Anchor anchor : collector.instances(definition)) {
                sort++;
                if (filter.getAnchorId() == null || filter.getAnchorId().equals(id)) {
                    list.add(new AnchorInstance(id, anchor.getAnchorPath(), anchor.getScope(), sort, anchor.getLabelKey(), fields(anchor)));
                }
            }
        }
        return list;
    }

    private List<AnchorField> fields(Anchor anchor) {
        List<AnchorField> fields = new ArrayList<>();
        DomainEntity entity = anchor.getCondition() == null ? null : domainModel.findEntity(anchor.getCondition());
        if (entity instanceof ValueEntity) {
            DomainContext scoped = context.withScope(entity.adjustScopeId(anchor.getScope()));
            fields.add(new AnchorField(entity.getPath(), scoped.getScope(), ((ValueEntity) entity).getType().name().toLowerCase(),
                    ((ValueEntity) entity).getValue(scoped), entity.isActive(scoped), entity.isEnabled(scoped)));
        }
        return fields;
    }
}
