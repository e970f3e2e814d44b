// Stand-in for the maker's domain-model engine: collects the anchors that apply to a data model, labelled in one language.
package com.beltavia.core.attachment.anchors.impl;

import com.beltavia.core.attachment.anchors.Anchor;
import com.beltavia.core.attachment.anchors.AnchorRequirement;
import com.beltavia.core.attachment.anchors.definition.AnchorDefinitions;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.context.DomainContext;
import com.beltavia.core.i18n.message.MessageCategory;
import com.beltavia.core.i18n.message.MessageService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class AnchorCollector {
    private final AnchorDefinitions definitions;
    private final DomainContext context;
    private final Locale locale;
    private final MessageService messages;

    public AnchorCollector(AnchorDefinitions definitions, DomainContext context, Locale locale, MessageService messages) {
        this.definitions = definitions;
        this.context = context;
        this.locale = locale;
        this.messages = messages;
    }

    /** every defined anchor, applying or not */
    public Collection<Anchor> collectAnchors() {
        List<Anchor> list = new ArrayList<>();
        for (Anchor anchor : definitions.getAnchors()) {
            String label = messages != null && anchor.getLabelKey() != null
                    ? messages.getMessage(MessageCategory.Anchor, locale, anchor.getLabelKey()) : null;
            list.add(anchor.withLabel(label));
        }
        return list;
    }

    public Collection<Anchor> collectAll() {
        return collect(null, null);
    }

    public Collection<Anchor> collect(AnchorRequirement requirement) {
        return collect(requirement, null);
    }

    public Collection<Anchor> collect(AnchorRequirement requirement, String topic) {
        List<Anchor> list = new ArrayList<>();
        for (Anchor anchor : collectAnchors()) {
            if (applies(anchor) && (requirement == null || anchor.isMandatory() == (requirement == AnchorRequirement.MANDATORY))
                    && (topic == null || topic.equals(anchor.getTopic()))) {
                list.add(anchor);
            }
        }
        return list;
    }

    public Anchor find(String category) {
        for (Anchor anchor : collectAll()) {
            if (anchor.getCategory().equals(category)) {
                return anchor;
            }
        }
        return null;
    }

    private boolean applies(Anchor anchor) {
        if (anchor.getCondition() == null) {
            return true;
        }
        for (ElementScope scope : context.getDataModel().getScopes()) {
            Object value = context.getDataModel().getValue(scope, anchor.getCondition(), null);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
