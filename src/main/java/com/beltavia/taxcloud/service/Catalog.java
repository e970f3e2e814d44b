/*
 * Lookups by type and query: value and key lists, a check for an entry, view descriptors for a
 * user built with a message formatter, and search hits within a scope.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.model.search.SearchHit;
import com.beltavia.taxcloud.model.search.SearchScope;

import java.util.List;

public interface Catalog {

	List<String> listValues(String type, String query);
	
	List<String> listKeys(
		String type,
		String query,
		boolean agg);
	
	boolean hasEntry(String id, String text, boolean overlapping);
	
	List<ViewDescriptor> queryViews(
			String type, 
			RequestContext ctx, 
			MessageFormatter formatter, 
			String userId);
	
	List<SearchHit> searchHits(String id, SearchScope type, RequestContext context);

}
