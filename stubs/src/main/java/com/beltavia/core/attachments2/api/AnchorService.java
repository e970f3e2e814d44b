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

    public List<AnchorInstance> find(AnchorFilter filter) {
        List<AnchorInstance> list = new ArrayList<>();
        int sort = 0;
        for (Anchor anchor : new AnchorCollector(definitions, context, null, null).collectAll()) {
            String id = anchor.getIdentifier().toString();
            sort++;
            if (filter.getAnchorId() != null && !filter.getAnchorId().equals(id)) {
                continue;
            }
            List<AnchorField> fields = new ArrayList<>();
            DomainEntity entity = anchor.getCondition() == null ? null : domainModel.findEntity(anchor.getCondition());
            if (entity instanceof ValueEntity) {
                DomainContext scoped = context.withScope(entity.adjustScopeId(context.getScope()));
                fields.add(new AnchorField(entity.getPath(), scoped.getScope(), ((ValueEntity) entity).getType().name().toLowerCase(),
                        ((ValueEntity) entity).getValue(scoped), entity.isActive(scoped), entity.isEnabled(scoped)));
            }
            list.add(new AnchorInstance(id, anchor.getAnchorPath(), context.getScope(), sort, anchor.getLabelKey(), fields));
        }
        return list;
    }
}
