/*
 * Answers questions about the templates reachable from a menu template in the TemplateRepository.
 * It finds which of them a path is editable in, the chain of bound nodes leading to a template,
 * the menu entries to show and the templates matching a keyword search. Menu contents are gathered
 * with TemplateIdCollector, and each id is then looked up again in the repository. Per-template
 * decisions are delegated to EditableChecker, ResultCollector and SearchMatcher. Keyword searches
 * are timed in a Prometheus summary and returned highest score first.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.domain.DomainException;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.MenuEntry;
import com.beltavia.taxcloud.service.MessageBundle;
import com.beltavia.taxcloud.service.TemplateSearch;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.search.EditableChecker;
import com.beltavia.taxcloud.search.ResultCollector;
import com.beltavia.taxcloud.search.SearchMatcher;
import com.beltavia.taxcloud.template.BoundNode;
import com.beltavia.taxcloud.template.ContentContext;
import com.beltavia.taxcloud.template.ContentNode;
import com.beltavia.taxcloud.template.ContentTemplate;
import com.beltavia.taxcloud.template.MenuTemplate;
import com.beltavia.taxcloud.template.repository.QueryParams;
import com.beltavia.taxcloud.template.repository.SearchResult;
import com.beltavia.taxcloud.template.registry.TemplateRepository;
import com.beltavia.taxcloud.template.util.TemplateIdCollector;

import io.prometheus.client.Summary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateFinder implements TemplateSearch {

	public final static Logger LOGGER = LoggerFactory.getLogger(TemplateFinder.class);

	/**
	 * Static, so the metric name is registered only once in the default registry, which rejects
	 * duplicate names.
	 */
	private static final Summary SEARCH_SUMMARY = Summary
			.build("template_search_for_keywords", "Template finder : search for keywords").register();

	private TemplateRepository templateRepository;

	private MessageBundle resolver;

	public void setResolver(MessageBundle resolver) {
		this.resolver = resolver;
	}

	public void setTemplateRepository(TemplateRepository templateRepository) {
		this.templateRepository = templateRepository;
	}

	/**
	 * Uses only the first menu registered for modelId and collects every template id in it. It
	 * keeps, in collection order, those for which EditableChecker reports the path editable,
	 * passing hasWriteAccess as the checker's mandatory flag. Throws DomainException with
	 * UNKNOWN_TEMPLATE when the model has no menu, and returns an empty list when nothing matches.
	 */
	@Override
	public List<String> findMatchingTemplateIds(String modelId, String path, boolean hasWriteAccess) {
		if (StringUtils.isEmpty(modelId)) {
			throw new IllegalArgumentException("Parameter required: modelId");
		}
		if (StringUtils.isEmpty(path)) {
			throw new IllegalArgumentException("Parameter required: path");
		}
		final List<String> menuTemplateRegistrations = templateRepository.getTemplateIds(modelId);
		if (menuTemplateRegistrations.isEmpty()) {
			throw new DomainException(DomainException.ErrorCode.UNKNOWN_TEMPLATE,
					"No menu template found for model", new Object[] { modelId });
		} else if (menuTemplateRegistrations.size() > 1) {
			// More than one registration is tolerated: only a warning is logged, and index 0 is
			// used.
			LOGGER.warn("Multiple menus: <{}> registered for modelId <{}>", menuTemplateRegistrations.size(), modelId);
		}
		final String menuTemplateId = menuTemplateRegistrations.get(0);
		final MenuTemplate menuTemplate = (MenuTemplate) templateRepository.findById(menuTemplateId);
		final TemplateIdCollector menuTemplateIdCollector = new TemplateIdCollector(menuTemplate);
		final List<String> templateIds = menuTemplateIdCollector.collect();
		final List<String> matchingTemplateIds = new ArrayList<>();
		for (String templateId : templateIds) {
			// Each collected id is expected to name a ContentTemplate; any other template type
			// fails this cast with ClassCastException.
			final ContentTemplate template = (ContentTemplate) templateRepository.findById(templateId);
			if (matchesPath(template, path, hasWriteAccess)) {
				matchingTemplateIds.add(templateId);
			}
		}
		return matchingTemplateIds;
	}

	/**
	 * Searches the menu's top-level children depth-first and in order, returning the first path
	 * found. Returns null when the template is not under any bound node of this menu.
	 */
	@Override
	public List<String> findMenuPath(String menuTemplateId, String templateId) {
		if (StringUtils.isEmpty(menuTemplateId)) {
			throw new IllegalArgumentException("Parameter required: menuTemplateId");
		}
		if (StringUtils.isEmpty(templateId)) {
			throw new IllegalArgumentException("Parameter required: templateId");
		}
		final MenuTemplate menuTemplate = (MenuTemplate) templateRepository.findById(menuTemplateId);
		for (ContentNode child : menuTemplate.getChildren()) {
			final List<String> path = findPathTo(child, templateId);
			if (path != null) {
				return path;
			}
		}
		return null;
	}

	/**
	 * Only BoundNode subtrees are searched; any other node type ends its branch with null. The
	 * result lists template ids from this node down to the target, inclusive. Example: for menu
	 * child A with child B with child C and target C, C returns [C], B builds [B, C] and A builds
	 * [A, B, C]. A direct match returns the fixed-size list from Arrays.asList.
	 */
	private List<String> findPathTo(ContentNode node, String templateId) {
		if (node instanceof BoundNode) {
			final BoundNode boundNode = (BoundNode) node;
			if (templateId.equals(boundNode.getTemplateId())) {
				return Arrays.asList(boundNode.getTemplateId());
			}
			for (ContentNode child : boundNode.getChildren()) {
				final List<String> path = findPathTo(child, templateId);
				if (path != null) {
					final List<String> childPath = new ArrayList<>();
					childPath.add(boundNode.getTemplateId());
					childPath.addAll(path);
					return childPath;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Unlike findMatchingTemplateIds, an unknown templateId yields false rather than an exception.
	 */
	@Override
	public boolean templateMatchesPath(String templateId, String path, boolean mandatory) {
		if (StringUtils.isEmpty(templateId)) {
			throw new IllegalArgumentException("Parameter required: templateId");
		}
		if (StringUtils.isEmpty(path)) {
			throw new IllegalArgumentException("Parameter required: path");
		}
		final ContentTemplate template = (ContentTemplate) templateRepository.findById(templateId);
		return template == null ? false : matchesPath(template, path, mandatory);
	}

	private boolean matchesPath(ContentTemplate template, String path, boolean mandatory) {
		return new EditableChecker(template, path, mandatory).isEditable();
	}

	/**
	 * Collect the entries of a menu.
	 *
	 * @param menuTemplateId
	 *            template identifier
	 * @param ctx
	 *            domain context
	 * @param resolver
	 *            resolver
	 * @param path
	 *            path (optional)
	 * @return entries
	 */
	@Override
	public List<MenuEntry> buildMenu(String menuTemplateId, DomainContext ctx, MessageBundle resolver, String path) {
		/*
		 * Obtain the node
		 */
		final ContentContext template = templateRepository.findById(menuTemplateId);
		if (template == null) {
			throw new AttachmentNotFoundException("No such template: " + menuTemplateId);
		}
		if (!(template instanceof MenuTemplate)) {
			throw new IllegalArgumentException("Template " + menuTemplateId + " is not a menu template");
		}

		// The resolver argument, not the resolver field, is handed to the collector, because the
		// parameter shadows the field within this method.
		ResultCollector collector = new ResultCollector((MenuTemplate) template, ctx, resolver, path);
		return collector.collect();
	}

	/**
	 * Search for keywords.
	 *
	 * @param menuTemplateId
	 *            menu template identifier
	 * @param params
	 *            search parameters
	 * @param ctx
	 *            domain context
	 * @return results sorted by descending score
	 */
	@Override
	public List<SearchResult> searchSortedResults(String menuTemplateId, QueryParams params, DomainContext ctx) {
		// The timer is observed only on a normal return, so a search that throws records no
		// duration.
		Summary.Timer requestTimer = SEARCH_SUMMARY.startTimer();
		// Get the menu node
		final MenuTemplate menu = (MenuTemplate) templateRepository.findById(menuTemplateId);
		final TemplateIdCollector collector = new TemplateIdCollector(menu);
		// The ids come from the menu alone, and each one is fetched again from the repository to
		// build its SearchMatcher.
		final Collection<String> nodeIds = collector.collect();
		// Visit the result nodes
		final List<SearchResult> result = new ArrayList<>();
		for (String nodeId : nodeIds) {
			final ContentContext template = templateRepository.findById(nodeId);
			SearchMatcher visitor = new SearchMatcher(template, params, resolver, ctx);
			visitor.run();
			// A null result means the template did not match the query, so it is left out of the
			// list.
			if (visitor.getResult() != null) {
				result.add(visitor.getResult());
			}
		}
		// ArrayList.sort is stable, so results with equal scores keep the order of the collected
		// ids.
		result.sort(new Comparator<SearchResult>() {
			/**
			 * Compare two results by score.
			 *
			 * @param r1
			 *            result 1
			 * @param r2
			 *            result 2
			 * @return -1/0/1
			 */
			public int compareByScore(SearchResult r1, SearchResult r2) {
				// Negative when r1 scores higher, which puts it first. Example: scores 2, 5, 3
				// sort to 5, 3, 2.
				return r1.getScore() == r2.getScore() ? 0 : r1.getScore() > r2.getScore() ? -1 : 1;
			}

			@Override
			public int compare(SearchResult o1, SearchResult o2) {
				return compareByScore(o1, o2);
			}

		});
		requestTimer.observeDuration();
		return result;
	}

}
