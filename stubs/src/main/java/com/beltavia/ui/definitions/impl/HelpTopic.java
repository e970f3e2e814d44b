// Stand-in for ui-definitions: the help topic of an element.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class HelpTopic {
    @XmlAttribute private String topicPath;

    public String getTopicPath() {
        return topicPath;
    }
}
