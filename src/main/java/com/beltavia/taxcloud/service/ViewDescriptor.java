/*
 * A mutable bean describing one view: a template id, a root scope, a label, a domain model value,
 * and a navigation path made of further descriptors. The no-arg constructor leaves every field
 * null; the two-arg one sets only the template and the scope. toString prints only non-null
 * fields.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.core.datamodel.ScopeId;

import java.util.List;

public class ViewDescriptor {
	
	private String templateId;
	private ScopeId rootScope;
	/**
	 * Holds other descriptors, so a view can carry the chain of views that lead to it; it is null
	 * unless set.
	 */
	private List<ViewDescriptor> naviPath;
	private String label;
	private String domainModelValue;

	public ViewDescriptor() {
		
	}
	
	public ViewDescriptor(String templateId, ScopeId rootScope) {
		this.templateId = templateId;
		this.rootScope = rootScope;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public ScopeId getRootScope() {
		return rootScope;
	}

	public void setRootScope(ScopeId rootScope) {
		this.rootScope = rootScope;
	}

	public List<ViewDescriptor> getNaviPath() {
		return naviPath;
	}

	public void setNaviPath(List<ViewDescriptor> naviPath) {
		this.naviPath = naviPath;
	}

	public String getDomainModelValue() {
		return domainModelValue;
	}

	public void setDomainModelValue(String domainModelValue) {
		this.domainModelValue = domainModelValue;
	}

	@Override
	public String toString() {
		// Each field appears only when non-null, followed by ", ". With only templateId "t" set,
		// the result is "ViewDescriptor [templateId=t, ]".
		return "ViewDescriptor ["
				+ (templateId != null ? "templateId=" + templateId + ", " : "")
				+ (rootScope != null ? "rootScopeId=" + rootScope + ", " : "")
				+ (label != null ? "label=" + label + ", " : "")
				+ (domainModelValue != null ? "domainModelValue="
						+ domainModelValue + ", " : "")
				+ (naviPath != null ? "naviPath=" + naviPath : "") + "]";
	} 
	
	

}
