/*
 * Adds template bookkeeping to the shared model state: the id a template is registered under, its
 * version, its group, a base domain path and two timestamps. All of these are null until set.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.ContentContext;

import java.util.Date;

/**
 * A template of the view, registered under its id in a template group.
 */
public abstract class Template extends AbstractModel implements ContentContext {
    /**
     * Separate from the id inherited from AbstractModel. MenuModel makes getId return this value,
     * while TemplateModel keeps the two apart.
     */
    private String templateId;
    /**
     * A free-form string; no format is checked.
     */
    private String version;
    private String groupId;
    private String baseDomainPath;
    /**
     * The two dates are independent java.util.Date objects stored by reference. Nothing here keeps
     * lastCompiled ordered relative to lastModified.
     */
    private Date lastModified;
    private Date lastCompiled;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBaseDomainPath() {
        return baseDomainPath;
    }

    public void setBaseDomainPath(String baseDomainPath) {
        this.baseDomainPath = baseDomainPath;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getLastCompiled() {
        return lastCompiled;
    }

    public void setLastCompiled(Date lastCompiled) {
        this.lastCompiled = lastCompiled;
    }
}
