// Stand-in for ui-definitions: a pane of a page template.
package com.beltavia.ui.definitions.impl;

public class PaneElement extends PaneComponent {
}
