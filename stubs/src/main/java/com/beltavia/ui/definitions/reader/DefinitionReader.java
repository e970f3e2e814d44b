// Stand-in for ui-definitions reader: parses page-template and main-menu XML with JAXB.
package com.beltavia.ui.definitions.reader;

import com.beltavia.ui.definitions.impl.MainMenu;
import com.beltavia.ui.definitions.impl.PageTemplate;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.Source;

public class DefinitionReader {

    public PageTemplate readPageTemplate(Source source) throws JAXBException {
        return read(source, PageTemplate.class);
    }

    public MainMenu readMainMenu(Source source) throws JAXBException {
        return read(source, MainMenu.class);
    }

    private <T> T read(Source source, Class<T> type) throws JAXBException {
        return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(source, type).getValue();
    }
}
