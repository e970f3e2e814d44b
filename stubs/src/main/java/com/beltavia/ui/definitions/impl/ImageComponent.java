// Stand-in for ui-definitions: an image in a row.
package com.beltavia.ui.definitions.impl;

public class ImageComponent extends AbstractComponent {
}
