// Stand-in for ui-definitions: the definition classes bind their fields to the XML.
@XmlAccessorType(XmlAccessType.FIELD)
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
