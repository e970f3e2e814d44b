package com.beltavia.taxcloud.service;

import com.beltavia.core.attachments2.api.AnchorService;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.enumeration.Enumeration;
import com.beltavia.core.i18n.message.MessageCategory;
import com.beltavia.taxcloud.dto.AnchorInfo;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.dto.FieldInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The context of one data model, as the program's session holds it.
 */
public interface DomainContext {

	DomainModel getDomainModel();

	DataModel getDataModel();

	/** a context on the data model in its root scope */
	com.beltavia.core.domain.context.DomainContext createDataModel();

	/**
	 * The scope is a ScopeId in string form, as scope.getScope().toString() produces it.
	 */
	FieldInfo getField(String path, String scope);

	/**
	 * Callers here treat a null or empty list as no values.
	 */
	List<String> getStaticEnumeration(String name);

	/**
	 * Enumeration texts are looked up under "enumId.enumKey".
	 */
	String formatMessage(MessageCategory category, Locale locale, String key, Object... args);

	void setValue(String path, String scope, Object value);

	ElementScope insertElementScope(String path, String scope);

	List<Attachment> getAttachments();

	Attachment getAttachment(String elementScope);

	void setAttachment(Attachment attachment, String elementScope);

	String addAttachment(Attachment attachment);

	void removeAttachment(String elementScope);

	Attachment attachmentFromMap(String cid, Map<String, Object> fieldInfo);

	/** the anchors of tax statements that apply to the data model */
	List<AnchorInfo> getAnchorsForStatement(Locale locale, boolean mandatory);

	/** the enumeration a value entity offers in this scope */
	Enumeration getEnumerationData(String path, String scope);

	List<String> getElementScopes(String path, String scope);

	/** null if the model defines no anchors */
	AnchorService getAnchorService();
}
