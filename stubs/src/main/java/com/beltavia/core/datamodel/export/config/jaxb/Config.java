// Stand-in for the maker's data-model export: what an export writes: the paths (all without regex paths), element indexes, calculated and overridden flags.
package com.beltavia.core.datamodel.export.config.jaxb;

import java.util.ArrayList;
import java.util.List;

public class Config {

    private final List<RegexPath> regexPaths = new ArrayList<>();
    private Boolean exportDynamicIndex;
    private Boolean exportAttributeCalculated;
    private Boolean exportAttributeOverridden;

    public List<RegexPath> getRegexPaths() {
        return regexPaths;
    }

    public Boolean getExportDynamicIndex() {
        return exportDynamicIndex;
    }

    public void setExportDynamicIndex(Boolean exportDynamicIndex) {
        this.exportDynamicIndex = exportDynamicIndex;
    }

    public Boolean getExportAttributeCalculated() {
        return exportAttributeCalculated;
    }

    public void setExportAttributeCalculated(Boolean exportAttributeCalculated) {
        this.exportAttributeCalculated = exportAttributeCalculated;
    }

    public Boolean getExportAttributeOverridden() {
        return exportAttributeOverridden;
    }

    public void setExportAttributeOverridden(Boolean exportAttributeOverridden) {
        this.exportAttributeOverridden = exportAttributeOverridden;
    }
}
