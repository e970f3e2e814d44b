// Stand-in for the maker's module API: a module's XML importer: adds an element to one array entity and writes the XML's values into it.
package com.beltavia.module.domain.api;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.ArrayEntity;
import com.beltavia.core.domain.DomainEntity;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.UpdateSource;
import com.beltavia.core.domain.ValueEntity;
import com.beltavia.core.domain.context.DomainContext;
import com.beltavia.core.domain.impl.DomainContextImpl;

import java.io.ByteArrayInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Importer {

    private final String arrayPath;

    /** an importer into the array entity of this path */
    public Importer(String arrayPath) {
        this.arrayPath = arrayPath;
    }

    /**
     * Adds an element to the array and writes the root element's attributes and the texts of its child elements
     * into the value entities named alike (arrayPath/name); the encoding is read from the XML if null.
     */
    public ImportResult doImport(DomainModel domainModel, DataModel dataModel, byte[] xml, String encoding) {
        ArrayEntity array = (ArrayEntity) domainModel.findEntity(arrayPath);
        DomainContext root = new DomainContextImpl(dataModel, dataModel.getRootScope(), null);
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            XMLStreamReader reader = encoding == null ? factory.createXMLStreamReader(new ByteArrayInputStream(xml))
                    : factory.createXMLStreamReader(new ByteArrayInputStream(xml), encoding);
            reader.nextTag();
            ElementScope element = array.insertNewElementScope(root, array.getElementScopes(root).size(), UpdateSource.USER);
            DomainContext context = root.withScope(element);
            for (int i = 0; i < reader.getAttributeCount(); i++) {
                write(domainModel, context, arrayPath + "/" + reader.getAttributeLocalName(i), reader.getAttributeValue(i));
            }
            while (reader.nextTag() == XMLStreamReader.START_ELEMENT) {
                String name = reader.getLocalName();
                write(domainModel, context, arrayPath + "/" + name, reader.getElementText());
            }
            return new ImportResult();
        } catch (XMLStreamException e) {
            throw new ImportDataException("Unreadable XML: " + e.getMessage());
        }
    }

    private static void write(DomainModel domainModel, DomainContext context, String path, String value) {
        DomainEntity entity = domainModel.findEntity(path);
        if (entity instanceof ValueEntity) {
            ((ValueEntity) entity).updateValue(context, value, UpdateSource.USER);
        }
    }
}
