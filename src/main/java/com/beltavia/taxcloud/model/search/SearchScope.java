/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.beltavia.taxcloud.model.search;

public class SearchScope {
}
