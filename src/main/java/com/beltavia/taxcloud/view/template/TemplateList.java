/*
 * Mutable, named TemplateCatalog whose templates keep insertion order and hold no two elements
 * equal by Element.equals.
 */
package com.beltavia.taxcloud.view.template;

import com.beltavia.taxcloud.model.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateList implements TemplateCatalog {

	private List<Element> templates = new ArrayList<Element>();
	private String name;

	public void addTemplate(Element t) {
		// Adding an element equal to one already held is ignored, so the first one keeps its
		// position.
		if (!templates.contains(t)) {
			templates.add(t);
		}
	}

	public void removeTemplate(Element t) {
		// Removes only the first equal element; an element that is not held leaves the list
		// unchanged.
		templates.remove(t);
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public List<Element> getTemplates() {
		return Collections.unmodifiableList(templates);
	}

}
