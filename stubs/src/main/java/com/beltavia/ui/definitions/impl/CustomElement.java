// Stand-in for ui-definitions: a custom element in a pane.
package com.beltavia.ui.definitions.impl;

public class CustomElement extends ContentElement {
}
