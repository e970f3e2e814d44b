// Stand-in for ui-definitions: a data list.
package com.beltavia.ui.definitions.impl;

public class DataListElement extends ContentElement {
}
