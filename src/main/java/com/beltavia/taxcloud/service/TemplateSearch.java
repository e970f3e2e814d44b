package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.template.repository.QueryParams;
import com.beltavia.taxcloud.template.repository.SearchResult;

import java.util.List;

/**
 * Menus of the data models, search of their templates and where a field can be edited.
 */
public interface TemplateSearch {

	/**
	 * Write access is passed in by the caller as part of the match.
	 */
	List<String> findMatchingTemplateIds(String modelId, String path, boolean hasWriteAccess);

	/**
	 * Both arguments are template ids: the menu and the template to find in it.
	 */
	List<String> findMenuPath(String menuTemplateId, String templateId);

	boolean templateMatchesPath(String templateId, String path, boolean mandatory);

	/**
	 * Menu texts are resolved through the given MessageBundle.
	 */
	List<MenuEntry> buildMenu(String menuTemplateId, DomainContext ctx, MessageBundle resolver, String path);

	List<SearchResult> searchSortedResults(String menuTemplateId, QueryParams params, DomainContext ctx);
}
