// Stand-in for the maker's domain-model engine: a consistency case a module defines, checked in each scope of its entity.
package com.beltavia.core.consistency;

import com.beltavia.core.datamodel.ConstraintValue;
import com.beltavia.core.domain.context.DomainContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class ConsistencyCase {

    public enum Severity {
        ERROR, WARNING, HINT
    }

    /** the message key and its arguments, read in the scope of a finding */
    public static class MessageDescriptor {
        private final String key;
        private final List<Function<DomainContext, Object>> arguments;

        @SafeVarargs
        public MessageDescriptor(String key, Function<DomainContext, Object>... arguments) {
            this.key = key;
            this.arguments = Arrays.asList(arguments);
        }

        public String getKey() {
            return key;
        }

        public List<Object> getArguments(DomainContext context) {
            List<Object> list = new ArrayList<>();
            for (Function<DomainContext, Object> argument : arguments) {
                list.add(argument.apply(context));
            }
            return list;
        }
    }

    private final String path;
    private final Severity severity;
    private final CheckMode mode;
    private final Predicate<DomainContext> check;
    private final MessageDescriptor messageDescriptor;
    private final Map<String, Function<DomainContext, Object>> constraints = new LinkedHashMap<>();
    private String parentSortKey;
    private String staticSortKey;
    private Function<DomainContext, String> sortKey;

    /** path is the case's id; it runs in the scopes of the entity at that path or the nearest one above */
    public ConsistencyCase(String path, Severity severity, CheckMode mode, Predicate<DomainContext> check,
            MessageDescriptor messageDescriptor) {
        this.path = path;
        this.severity = severity;
        this.mode = mode;
        this.check = check;
        this.messageDescriptor = messageDescriptor;
    }

    public ConsistencyCase addConstraint(String name, Function<DomainContext, Object> value) {
        constraints.put(name, value);
        return this;
    }

    public String getPath() {
        return path;
    }

    public Severity getSeverity() {
        return severity;
    }

    public CheckMode getMode() {
        return mode;
    }

    public MessageDescriptor getMessageDescriptor() {
        return messageDescriptor;
    }

    public Boolean getValid(DomainContext context) {
        return check.test(context);
    }

    public Set<ConstraintValue> getConstraints(DomainContext context) {
        Set<ConstraintValue> set = new LinkedHashSet<>();
        for (Map.Entry<String, Function<DomainContext, Object>> e : constraints.entrySet()) {
            set.add(new ConstraintValue(e.getKey(), e.getValue().apply(context)));
        }
        return set;
    }

    public String getParentSortKey() {
        return parentSortKey;
    }

    public void setParentSortKey(String parentSortKey) {
        this.parentSortKey = parentSortKey;
    }

    public String getStaticSortKey() {
        return staticSortKey;
    }

    public void setStaticSortKey(String staticSortKey) {
        this.staticSortKey = staticSortKey;
    }

    public String getSortKey(DomainContext context) {
        return sortKey != null ? sortKey.apply(context) : null;
    }

    public void setSortKey(Function<DomainContext, String> sortKey) {
        this.sortKey = sortKey;
    }
}
