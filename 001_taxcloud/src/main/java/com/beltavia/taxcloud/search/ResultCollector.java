package com.beltavia.taxcloud.search;

import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.domain.DomainEntity;
import com.beltavia.core.domain.expression.CollectionExpression;
import com.beltavia.core.domain.scope.DomainScope;
import com.beltavia.taxcloud.attachment.RewriteRules;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.MenuEntry;
import com.beltavia.taxcloud.service.MessageBundle;
import com.beltavia.taxcloud.content.BoundNode;
import com.beltavia.taxcloud.content.ContainerNode;
import com.beltavia.taxcloud.content.ContentNode;
import com.beltavia.taxcloud.content.MenuTemplate;
import com.beltavia.taxcloud.domain.DomainLookup;
import com.beltavia.taxcloud.domain.DomainValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultCollector {

    private static final Logger log = LoggerFactory.getLogger(ResultCollector.class);

    private final MenuTemplate root;
    private final DomainContext context;
    private MessageBundle formatter;
    private String scopeId;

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
        DomainScope startScope = context.getRootScope();
        List<MenuEntry> list = new ArrayList<>();
        collectNodes(root, startScope, list, Collections.<MenuEntry>emptyList());
        return list;
    }

    private void collectNodes(ContainerNode containerNode, DomainScope scope, List<MenuEntry> list,
            List<MenuEntry> parents) {

        List<MenuEntry> parentList = parents;
        if (containerNode instanceof BoundNode) {
            BoundNode node = (BoundNode) containerNode;
            if (node.isHidden()) {
                return;
            }

            if (StringUtils.isNotBlank(node.getMenuId())) {
                MenuEntry entry = new MenuEntry(node.getMenuId(), scope.getScopeId());
                if (formatter != null && node.getMenuTitle() != null) {
                    String title = formatter.getMessage(root.getMessageBundleName(), scopeId,
                            node.getMenuTitle().getKey());

                    if (StringUtils.isNotEmpty(node.getMenuTitle().getDomainPath()) && title.contains("{0")) {
                        // target repeated node, try to add scope value from domain model
                        DomainLookup value = context.findValue(node.getMenuTitle().getDomainPath(),
                                scope.getScopeId().toString());
                        if (value != null) {
                            Object v = ((DomainValue) value).getValue();
                            entry.setScopeValue(v == null ? "" : v.toString());
                            title = StringUtils.replace(title, "{0}", v == null ? "" : v.toString());
                        } else {
                            log.info("Domain model value not found for path {} and scope {}",
                                    node.getMenuTitle().getDomainPath(), scope.getScopeId().toString());
                        }

                    }

                    entry.setDisplayTitle(title);
                }
                entry.setParents(parents);
                list.add(entry);

                // build new parent list for children
                parentList = new ArrayList<>();
                parentList.addAll(parents);
                parentList.add(entry); // current node as last element in
                                        // list
            }
        }

        for (ContentNode node : containerNode.getChildren()) {
            if (node instanceof ContainerNode) {
                ContainerNode cn = (ContainerNode) node;
                String path = cn.getBindingPath();
                if (StringUtils.isBlank(path) || "/".equals(path)) {

                    // pass on this scope and the target list
                    collectNodes(cn, scope, list, parentList);
                } else {
                    DomainEntity entity = context.getDomainModel().findEntity(path);

                    String ruleId = RewriteRules.applyRewriteRule(context.getScopeRules(), scope.getScopeId(),
                            cn.getScopeRule());
                    ScopeId id = entity.adjustScopeId(ruleId);
                    if (entity instanceof CollectionExpression) {

                        DomainScope subScope = scope.child(id);

                        // process each element and pass list of elements
                        for (ScopeId elementId : ((CollectionExpression) entity).getElementScopes(subScope)) {
                            collectNodes(cn, subScope.child(elementId), list, parentList);
                        }
                    }

                }
            }
        }
    }
}
