package com.beltavia.taxcloud.service;

import com.beltavia.core.attachment.anchors.Anchor;
import com.beltavia.core.attachment.anchors.ResolvedAnchor;
import com.beltavia.core.attachments2.config.AttachmentConfig;
import com.beltavia.core.consistency.ConsistencyLabel;
import com.beltavia.core.consistency.rules.LabelPredicate;
import com.beltavia.core.consistency.rules.RuleSet;
import com.beltavia.core.datamodel.DataEntry;
import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.datamodel.scope.ScopeTree;
import com.beltavia.core.domain.Repository;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.domain.context.DomainContext;
import com.beltavia.core.domain.context.ScopeContext;
import com.beltavia.core.domain.enumeration.Enumeration;
import com.beltavia.core.i18n.message.MessageCategory;
import com.beltavia.taxcloud.dto.AttachmentAnchorDto;
import com.beltavia.taxcloud.dto.AttachmentInfoDto;
import com.beltavia.taxcloud.dto.ConsistencyErrorDto;
import com.beltavia.taxcloud.dto.EntityDto;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The per-request view of one domain: repository, scope tree, values, consistency rules,
 * attachment nodes and categories. Like Session it is a DomainContext, so it can be handed to any
 * service method taking one.
 */
public interface RequestContext extends DomainContext {

	ScopeContext getDomain();

	/** returns current repository */
	Repository getRepository();

	ScopeTree getRootScope();

	/**
	 * Returns a map of key/value pairs, valid for current request.
	 */
	Map<String, Object> getAttributes();
	
	/** returns setting with given name and category for current domain */
	EntityDto getSetting(String name, String domainId);
	
	/** returns enumeration with given name and category for current domain */
	Enumeration getEnumeration(String name, String domainId);
	
	/**
	 * Values are addressed by a database domain id and a fully qualified category; removeValue
	 * takes the same pair.
	 */
	void setValue(String databaseDomainId, String fqCategory, Object value);
	
	/**
	 * The same write as setValue, with an extra checked flag.
	 */
	void setValueChecked(String databaseDomainId, String fqCategory, Object value, boolean checked);
	
	void removeValue(String databaseDomainId, String fqCategory);
	
	/**
	 * Returns the underlying DataModel.
	 */
	DataModel getDataModel();

	/**
	 * Scope lookups and text puts take the root id first, then the domain id.
	 */
	ScopeId getScope(String rootId, String domainId);
	
	
	void putText(String rootId, String domainId, String key);
	
	/**
	 * Like putText, with a length given alongside the key.
	 */
	void putTextWithLength(String rootId, String domainId, String key, int length);
	
	
	/** resolves path templates as m101-entry-name and each rule of m101-entry-name */
	public List<String> getNames(String fqn);
	
	/**
	 * A set, so each matching data entry comes back once.
	 */
	Set<DataEntry> findEntries(LabelPredicate labelPredicate);
	
	RuleSet getConsistencyRules();
	
	List<ConsistencyErrorDto> listLabels(Locale locale, boolean i18n, Set<ConsistencyLabel>labels);
	
	String formatMessage(MessageCategory m, Locale loc, String key, Object... args);
	
	/** resolves Name from node type and node info */
	String nameOf(AttachmentInfoDto node);
	
	/** adds an additional node node to the document type with name "name" under "parentPath" */
	AttachmentInfoDto createNode(String parentPath, Map<String, Object> node);
	
	/**
	 * Takes the node as its DTO, unlike findNode and removeNode, which take a path.
	 */
	void renameNode(AttachmentInfoDto node, String label);
	
	/** looks up a document node including table rows */
	public AttachmentInfoDto findNode(String path);
	
	/** lists all document type template nodes */
	public List<AttachmentInfoDto> listNodes();
	
	void removeNode(String path);
	
	/**
	 * listCategories and listActiveCategories take withCount; listAllCategories does not.
	 */
	List<AttachmentAnchorDto> listCategories(Locale ui, boolean withCount );
	
	public ResolvedAnchor resolveAnchor(Anchor anchor, Locale lang);
	
	/**
	 * A category is found by a script string together with a locale.
	 */
	AttachmentAnchorDto findCategory(Locale locale, String script);
	
	List<AttachmentAnchorDto> listActiveCategories(Locale locale, boolean withCount);
	
	List<AttachmentAnchorDto> listAllCategories(Locale locale);
	
	AttachmentConfig getAttachmentConfig();
	
	
	
	
	
}
