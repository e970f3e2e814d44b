/*
 * Decides whether a template tree contains a node whose domain path equals a target key, and
 * optionally also requires that node to be editable. isEditable starts a depth-first walk from the
 * root, and hasEditableDescendant checks each child before recursing into container children,
 * stopping at the first hit. isEditableNode judges a JsonTextNode by a boolean "editable" member
 * in its JSON properties. Any other node counts as editable if it is a reference node or a valued
 * node flagged editable.
 */
package com.beltavia.taxcloud.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.beltavia.taxcloud.template.ContainerNode;
import com.beltavia.taxcloud.template.ContentNode;
import com.beltavia.taxcloud.template.ContentTemplate;
import com.beltavia.taxcloud.template.JsonTextNode;
import com.beltavia.taxcloud.template.ReferenceNode;
import com.beltavia.taxcloud.template.ValuedNode;

import org.apache.commons.lang.StringUtils;

/**
 * Checks if values for target key are editable in template
 * 
 * 
 */
public class EditableChecker {

    private final ContentTemplate root;
    private final String targetKey;
    private final boolean checkEditable;

    public EditableChecker(ContentTemplate root, String key, boolean checkEditable) {
        this.root = root;
        this.targetKey = key;
        this.checkEditable = checkEditable;
    }

    public boolean isEditable() {
        // Only the root's descendants are compared with the key; the root itself is never tested.
        return hasEditableDescendant(root);
    }

    private boolean hasEditableDescendant(ContainerNode n) {
        for (ContentNode child : n.getChildren()) {
            // A matching node that fails the editable test does not end the search, because its
            // own descendants are still searched below.
            if (targetKey.equals(child.getDomainPath())) {
                if (!checkEditable) {
                    // no need to check the editable flag, node with name exist
                    return true;
                }

                // check if current node has editable flag
                if (isEditableNode(child)) {
                    return true;
                }
            }
            if (child instanceof ContainerNode && hasEditableDescendant((ContainerNode) child)) {
                return true;
            }
        }
        return false;
    }

    private boolean isEditableNode(ContentNode child) {

        if (child instanceof JsonTextNode) {
            String json = ((JsonTextNode) child).getProperties();
            // Only text wrapped in braces is parsed; a missing, non-boolean or unparseable
            // editable member leaves the result false.
            if (StringUtils.isNotBlank(json) && json.startsWith("{") && json.endsWith("}")) {

                final Gson gson = new GsonBuilder().create();
                try {
                    JsonElement value = gson.fromJson(json, JsonElement.class);
                    if (value.isJsonObject()) {
                        JsonElement editable = value.getAsJsonObject().get("editable");
                        if (editable != null && editable.isJsonPrimitive()
                                && editable.getAsJsonPrimitive().isBoolean()) {
                            return editable.getAsBoolean();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // not a json string...
                }
            }
            return false;

        } else {
            boolean editableFlag = child instanceof ValuedNode && ((ValuedNode) child).isValueEditable();
            // Reference nodes count as editable without any flag.
            return child instanceof ReferenceNode || editableFlag;
        }

    }

}
