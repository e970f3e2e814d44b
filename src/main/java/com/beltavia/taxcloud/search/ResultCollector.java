package com.beltavia.taxcloud.search;

import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.domain.ArrayEntity;
import com.beltavia.core.domain.DomainEntity;
import com.beltavia.taxcloud.attachment.RewriteRules;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.MenuEntry;
import com.beltavia.taxcloud.service.MessageBundle;
import com.beltavia.taxcloud.template.BoundNode;
import com.beltavia.taxcloud.template.ContainerNode;
import com.beltavia.taxcloud.template.ContentNode;
import com.beltavia.taxcloud.template.MenuTemplate;
import com.beltavia.taxcloud.dto.FieldInfo;
import com.beltavia.taxcloud.dto.ScalarField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walks a menu template and lists one MenuEntry per bound node with a template id, once for every
 * scope it is reached in, so a node under an array entity gives one entry per element.
 */
public class ResultCollector {

    private static final Logger log = LoggerFactory.getLogger(ResultCollector.class);

    private final MenuTemplate root;
    private final DomainContext context;
    private MessageBundle formatter;
    private String scopeId;

    /**
     * Without a formatter no display titles are set.
     */
    public ResultCollector(MenuTemplate root, DomainContext context) {
        this.root = root;
        this.context = context;
    }

    public ResultCollector(MenuTemplate root, DomainContext context, MessageBundle formatter, String scopeId) {
        this.root = root;
        this.context = context;
        this.formatter = formatter;
        this.scopeId = scopeId;
    }

    public List<MenuEntry> collect() {
        // The walk starts in the root scope of the data model.
        com.beltavia.core.domain.context.DomainContext startScope = context.createDataModel();
        List<MenuEntry> list = new ArrayList<>();
        collectNodes(root, startScope, list, Collections.<MenuEntry>emptyList());
        return list;
    }

    private void collectNodes(ContainerNode containerNode, com.beltavia.core.domain.context.DomainContext scope, List<MenuEntry> list,
            List<MenuEntry> parents) {

        // Children get this node's chain; a node without a template id passes the incoming chain
        // on unchanged.
        List<MenuEntry> parentList = parents;
        if (containerNode instanceof BoundNode) {
            BoundNode node = (BoundNode) containerNode;
            // A hidden node leaves out its whole subtree.
            if (node.isHidden()) {
                return;
            }

            if (StringUtils.isNotBlank(node.getTemplateId())) {
                MenuEntry entry = new MenuEntry(node.getTemplateId(), scope.getScope());
                if (formatter != null && node.getLabel() != null) {
                    String title = formatter.translate(root.getModelId(), scopeId,
                            node.getLabel().getText());

                    // Only titles with a placeholder need the scope value. Example: "Child {0}"
                    // with value 2 becomes "Child 2"; a null value leaves "Child ".
                    if (StringUtils.isNotEmpty(node.getLabel().getDomainPath()) && title.contains("{0")) {
                        // target repeated node, try to add scope value from domain model
                        FieldInfo field = context.getField(node.getLabel().getDomainPath(),
                                scope.getScope().toString());
                        if (field != null) {
                            Object value = ((ScalarField) field).getValue();
                            entry.setScopeValue(value == null ? "" : value.toString());
                            title = StringUtils.replace(title, "{0}", value == null ? "" : value.toString());
                        } else {
                            // The title keeps its placeholder when no value is found.
                            log.info("Domain model value not found for path {} and scope {}",
                                    node.getLabel().getDomainPath(), scope.getScope().toString());
                        }

                    }

                    entry.setDisplayTitle(title);
                }
                // The entry's parents are its ancestors only, not itself.
                entry.setParents(parents);
                list.add(entry);

                // build new parent list for children
                parentList = new ArrayList<>();
                // A new list keeps the caller's chain unchanged for sibling nodes, and the
                // immutable empty start list is never written to.
                parentList.addAll(parents);
                parentList.add(entry); // current node as last element in
                                        // list
            }
        }

        for (ContentNode node : containerNode.getChildren()) {
            if (node instanceof ContainerNode) {
                ContainerNode cn = (ContainerNode) node;
                String path = cn.getDomainPath();
                // A blank or "/" path stays in the current scope.
                if (StringUtils.isBlank(path) || "/".equals(path)) {

                    // pass on this scope and the target list
                    collectNodes(cn, scope, list, parentList);
                } else {
                    DomainEntity entity = context.getDomainModel().findEntity(path);

                    // Rewrite rules apply to the current scope before the entity adjusts it.
                    ScopeId ruleId = RewriteRules.applyRewriteRule(context.getDataModel(), scope.getScope(),
                            cn.getScopeRewriteRules());
                    ScopeId id = entity.adjustScopeId(ruleId);
                    // Arrays are walked once per element, with element scopes looked up inside the
                    // adjusted scope. Non-container children are never visited.
                    if (entity instanceof ArrayEntity) {

                        com.beltavia.core.domain.context.DomainContext subScope = scope.withScope(id);

                        // process each element and pass list of elements
                        for (ScopeId elementId : ((ArrayEntity) entity).getElementScopes(subScope)) {
                            collectNodes(cn, subScope.withScope(elementId), list, parentList);
                        }
                    } else {
                        collectNodes(cn, scope.withScope(id), list, parentList);
                    }

                }
            }
        }
    }
}
