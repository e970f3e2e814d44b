// Stand-in for the maker's tax-data parser: reads a tax statement (<taxStatement id="..">) and its id from XML.
package com.beltavia.jtax.parser.statement;

import com.beltavia.jtax.parser.ParseResult;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class StatementParser {

    private StatementParser() {
    }

    /** the statement in the stream, or a result that is no statement; the format code is not needed for statements */
    public static ParseResult parse(String formatCode, InputStream in) {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            reader.nextTag();
            String root = reader.getLocalName();
            String id = reader.getAttributeValue(null, "id");
            if ("taxStatement".equals(root) && id != null) {
                return new StatementResult(root, id);
            }
            return new ParseResult(root);
        } catch (XMLStreamException e) {
            return new ParseResult(null);
        }
    }
}
