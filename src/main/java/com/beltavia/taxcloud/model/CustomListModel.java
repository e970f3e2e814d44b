package com.beltavia.taxcloud.model;

/**
 * A list of custom views.
 */
public class CustomListModel extends ContainerModel {
}
