// Stand-in for ui-definitions: a custom component in a row.
package com.beltavia.ui.definitions.impl;

public class CustomComponent extends AbstractComponent {
}
