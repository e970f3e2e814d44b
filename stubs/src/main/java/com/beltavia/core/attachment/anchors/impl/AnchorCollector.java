// Stand-in for the maker's domain-model engine: collects the anchors that apply to a data model, one instance for each scope, labelled in one language.
package com.beltavia.core.attachment.anchors.impl;

import com.beltavia.core.attachment.anchors.Anchor;
import com.beltavia.core.attachment.anchors.AnchorRequirement;
import com.beltavia.core.attachment.anchors.definition.AnchorDefinitions;
import com.beltavia.core.datamodel.DataModel;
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

    /** every defined anchor, applying or not, and its instances outside the root scope */
    public Collection<Anchor> collectAnchors() {
        List<Anchor> list = new ArrayList<>();
        for (Anchor anchor : definitions.getAnchors()) {
            list.add(labelled(anchor));
            for (Anchor instance : instances(anchor)) {
                if (instance.getScope().getParent() != null) {
                    list.add(instance);
                }
            }
        }
        return list;
    }

    public Collection<Anchor> collectAll() {
        return collect(null, null);
    }

    public Collection<Anchor> collect(AnchorRequirement requirement) {
        return collect(requirement, null);
    }

    /** the instances of the anchors that apply, by definition and scope */
    public Collection<Anchor> collect(AnchorRequirement requirement, String topic) {
        List<Anchor> list = new ArrayList<>();
        for (Anchor anchor : definitions.getAnchors()) {
            if ((requirement == null || anchor.isMandatory() == (requirement == AnchorRequirement.MANDATORY))
                    && (topic == null || topic.equals(anchor.getTopic()))) {
                list.addAll(instances(anchor));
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

    /** one instance for each scope in which the anchor's condition holds a value that is not false; the root scope without condition */
    public List<Anchor> instances(Anchor anchor) {
        DataModel dataModel = context.getDataModel();
        Anchor labelled = labelled(anchor);
        List<Anchor> list = new ArrayList<>();
        if (anchor.getCondition() == null) {
            list.add(labelled.inScope(dataModel.getRootScope()));
            return list;
        }
        for (ElementScope scope : dataModel.getScopes()) {
            Object value = dataModel.getValue(scope, anchor.getCondition(), null);
            if (value != null && !Boolean.FALSE.equals(value)) {
                list.add(labelled.inScope(scope));
            }
        }
        return list;
    }

    private Anchor labelled(Anchor anchor) {
        String label = messages != null && anchor.getLabelKey() != null
                ? messages.getMessage(MessageCategory.Anchor, locale, anchor.getLabelKey()) : null;
        return anchor.withLabel(label);
    }
}
