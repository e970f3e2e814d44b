// Stand-in for the maker's data-model export: writes the values of a data model as XML, one element per path segment.
package com.beltavia.core.datamodel.export.xml;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.datamodel.export.ExportOptions;
import com.beltavia.core.datamodel.export.config.jaxb.Config;
import com.beltavia.core.datamodel.export.config.jaxb.RegexPath;
import com.beltavia.core.domain.DomainEntity;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.ValueEntity;
import com.beltavia.core.domain.context.DomainContext;
import com.beltavia.core.domain.impl.DomainContextImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;

public class DataModelExporter {

    /**
     * Writes &lt;rootName domainModelId=".."&gt; (rootName "dataModel" if null) holding each value of the data model
     * whose path the config includes, as nested elements named by the path's segments.
     */
    public void export(OutputStream out, DomainModel domainModel, DataModel dataModel, Config config, ExportOptions options,
            String rootName) throws IOException {
        try {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement(rootName != null ? rootName : "dataModel");
            xml.writeAttribute("domainModelId", domainModel.getId());
            DomainContext root = new DomainContextImpl(dataModel, dataModel.getRootScope(), null);
            for (DomainEntity entity : domainModel.getEntities()) {
                if (!(entity instanceof ValueEntity) || !included(config, entity.getPath())) {
                    continue;
                }
                for (ElementScope scope : dataModel.getScopes()) {
                    if (StringUtils.equals(scope.getArrayPath(), entity.getArrayPath())) {
                        writeValue(xml, (ValueEntity) entity, root.withScope(scope), config);
                    }
                }
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    private static boolean included(Config config, String path) {
        for (RegexPath regex : config.getRegexPaths()) {
            if (path.matches(regex.getRegex())) {
                return true;
            }
        }
        return config.getRegexPaths().isEmpty();
    }

    private static void writeValue(XMLStreamWriter xml, ValueEntity entity, DomainContext context, Config config)
            throws XMLStreamException {
        Object value = entity.getValue(context);
        if (value == null) {
            return;
        }
        DataModel dataModel = context.getDataModel();
        String path = "";
        String[] names = StringUtils.split(entity.getPath(), "/");
        for (String name : names) {
            path += "/" + name;
            xml.writeStartElement(name);
            for (ElementScope s = context.getScope(); s.getParent() != null && Boolean.TRUE.equals(config.getExportDynamicIndex()); s = s.getParent()) {
                if (path.equals(s.getArrayPath())) {
                    xml.writeAttribute("index", String.valueOf(dataModel.getElements(s.getParent(), path).indexOf(s) + 1));
                }
            }
        }
        if (Boolean.TRUE.equals(config.getExportAttributeCalculated()) && entity.isCalculated(context)) {
            xml.writeAttribute("calculated", "true");
        }
        if (Boolean.TRUE.equals(config.getExportAttributeOverridden()) && entity.isOverridden(context)) {
            xml.writeAttribute("overridden", "true");
        }
        if (value instanceof Date) {
            xml.writeCharacters(new SimpleDateFormat("yyyy-MM-dd").format((Date) value));
        } else {
            xml.writeCharacters(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
        }
        for (int i = 0; i < names.length; i++) {
            xml.writeEndElement();
        }
    }
}
