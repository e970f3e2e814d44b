/*
 * Builds view data for a named template: getDataForView loads the template, and a new ViewBuilder
 * walks its header and content containers depth-first, collecting field lookups, translated enum
 * values, attachment refs and anchors into one DataForView. addChildren and addDatamodelItem call
 * each other recursively, and each call carries a domain context moved to the scope of the element
 * being walked. Once the walk is done, buildFor lists the attachments for the collected refs and
 * turns each anchor into one item per instance. The three services come in through setters and
 * must all be set before getDataForView is called.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.attachment.anchors.Anchor;
import com.beltavia.core.attachment.anchors.definition.AnchorDefinitions;
import com.beltavia.core.attachments2.api.AnchorService;
import com.beltavia.core.attachments2.dto.AnchorField;
import com.beltavia.core.attachments2.dto.AnchorFilter;
import com.beltavia.core.attachments2.dto.AnchorInstance;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.datamodel.ElementScopeData;
import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.datamodel.ScopeKey;
import com.beltavia.core.datamodel.scope.EntityScopeKey;
import com.beltavia.core.domain.DomainException;
import com.beltavia.core.domain.DomainException.ErrorCode;
import com.beltavia.core.domain.DomainEntity;
import com.beltavia.core.domain.DomainParentEntity;
import com.beltavia.core.domain.ValueEntity;
import com.beltavia.core.domain.enumeration.Enumeration;
import com.beltavia.core.domain.enumeration.EnumerationValue;
import com.beltavia.core.i18n.message.MessageCategory;
import com.beltavia.taxcloud.dto.AnchorItem;
import com.beltavia.taxcloud.dto.DataForView;
import com.beltavia.taxcloud.dto.EnumValue;
import com.beltavia.taxcloud.dto.FieldDto;
import com.beltavia.taxcloud.dto.FieldInfo;
import com.beltavia.taxcloud.dto.ScalarField;
import com.beltavia.taxcloud.model.AttachmentAnchorModel;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.model.AttachmentFilter;
import com.beltavia.taxcloud.service.AttachmentService;
import com.beltavia.taxcloud.service.DatamodelViewService;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.LicenseService;
import com.beltavia.taxcloud.template.ContainerNode;
import com.beltavia.taxcloud.template.ContentContext;
import com.beltavia.taxcloud.template.ContentItem;
import com.beltavia.taxcloud.template.ContentNode;
import com.beltavia.taxcloud.template.DualContainerNode;
import com.beltavia.taxcloud.template.EnumNode;
import com.beltavia.taxcloud.template.NamedNode;
import com.beltavia.taxcloud.template.ReferenceNode;
import com.beltavia.taxcloud.template.registry.TemplateRepository;

import io.prometheus.client.Summary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presents datamodel templates as view data.
 */
public class DatamodelViewPresenter implements DatamodelViewService {

  public static final Logger logger = LoggerFactory.getLogger(DatamodelViewPresenter.class);
  
	/**
	 * Registered once in the default Prometheus registry at class load; it records the duration of
	 * each getDataForView call.
	 */
	private static final Summary dataForViewSummary = Summary.build("datamodel_get_data_for_view", //
	     "Datamodel template presenter : get data for view summary") //
	     .register();
	
	/**
	 * Supplies the model package whose anchor definitions ViewBuilder reads in init.
	 */
	private LicenseService modelProvider;
	private TemplateRepository datamodelSource;
	private AttachmentService contentService;
	
	public void setContentService(AttachmentService contentService) {
		this.contentService = contentService;
	}

	public void setModelProvider(LicenseService modelProvider) {
    this.modelProvider = modelProvider;
  }
	
	public void setDatamodelSource(TemplateRepository datamodelSource) {
		this.datamodelSource = datamodelSource;
	}

  /**
   * The try-with-resources closes the timer on every exit, including exceptions thrown while
   * building. A null scopeId builds from the data model's root scope. A non-null scopes collection
   * restricts which scopes produce lookups.
   */
  public DataForView getDataForView(String templateName, UUID sessionId, DomainContext context, ScopeId scopeId, Locale locale, Collection<ScopeKey> scopes) {
    try (Summary.Timer timer = dataForViewSummary.startTimer()) {
      
      ContentContext template = datamodelSource.getTemplate(templateName);
      ViewBuilder builder = new ViewBuilder();
      builder.init(template, sessionId, context, locale, scopes);
      
      if (scopeId == null) {
        // build full datamodel from the root scope
        return builder.build();
      } else {
        // build for single scope
        return builder.buildFor(scopeId);
      }
      
    }
	}

	/**
	 * Holds the state of one build. buildFor resets only result, while refs, seenEnumKeys and, in
	 * most branches, anchors keep accumulating, so each instance serves a single request.
	 */
	private class ViewBuilder {

		private ContentContext datamodel;
		/**
		 * Attachment refs read from the "<domainPath>/ref" value fields of anchor model nodes;
		 * when not empty, they restrict the attachment listing.
		 */
		private List<String> refs = new ArrayList<>();
		/**
		 * Anchor definitions found during the walk, later expanded into AnchorItems.
		 */
		private List<Anchor> anchors = new ArrayList<Anchor>();

		private UUID sessionId;
		private DomainContext context;
		private DataForView result;

		/**
		 * May be null, in which case all anchor handling is skipped.
		 */
		private AnchorDefinitions anchorIndex;

		/**
		 * Null means no restriction; otherwise only scopes contained here are emitted, and the
		 * root path is always skipped.
		 */
		private Collection<ScopeKey> scopes;

		private Locale locale;

		/**
		 * Keys of the form "enumId.value" already translated in this build, so each static enum
		 * key is added to the result only once, even when several nodes share the enumeration.
		 */
		private Set<String> seenEnumKeys = new HashSet<>();

		protected void init(ContentContext datamodel, UUID sessionId, DomainContext context, Locale locale, Collection<ScopeKey> scopes) {
			this.datamodel = datamodel;
			this.locale = locale;
			this.sessionId = sessionId;
			this.context = context;
			this.scopes = scopes;
			// getModel throws a DomainException when the context's domain model id is not
			// registered, so the failure happens here, before any walking.
			this.anchorIndex = modelProvider.getModel(context.getDomainModel().getId()).getAnchorDefinitions();
		}

    protected DataForView build() {
      ScopeId scopeId = context.getDataModel().getRootScope();
		  return buildFor(scopeId);
		}

		protected DataForView buildFor(ScopeId scopeId) {
		  // The scope id is stored as a string because the self-path handling in addDatamodelItem
		  // converts it back with toScope.
		  result = new DataForView();
		  
		  result.setScopeId(scopeId.toString());

      // The domain context positioned at the requested scope; child containers derive their own
      // scopes from it.
      com.beltavia.core.domain.context.DomainContext domainScope = context.createDataModel().withScope(scopeId);

			// The header is optional and is walked before the content, so its lookups and enum
			// values come first in the result.
			if (datamodel.getHeaderContainer() != null) {
				addChildren(datamodel.getHeaderContainer(), domainScope);
			}
      addChildren(datamodel.getContentContainer(), domainScope);

			// Anchors are loaded only when the template is a NamedNode that asks for anchor data
			// and anchor definitions exist for the model.
			boolean includeBlobs = false;
			if (datamodel instanceof NamedNode) {
				if (((NamedNode) datamodel).isLoadAnchorsData() && anchorIndex != null) {

					// With attachment data, every anchor instance is wrapped in an
					// AttachmentAnchorModel and walked like a template node in its own scope,
					// which adds its anchor and its refs. Without it, all defined anchors are
					// added directly and no refs are collected.
					includeBlobs = ((NamedNode) datamodel).isLoadAttachmentsData();

					// Resetting here discards anchors that the template walk above added, so in
					// this branch only the anchors gathered below are presented.
					anchors = new ArrayList<Anchor>();
					if (includeBlobs) {
						for (AnchorInstance anchor : context.getAnchorService().find(new AnchorFilter())) {
							AttachmentAnchorModel anchorDesc = new AttachmentAnchorModel();
							anchorDesc.setDomainPath(anchor.getDomainPath());
							anchorDesc.setAnchorIdentifier(anchor.getAnchorId());
              addDatamodelItem(anchorDesc, domainScope.withScope(anchor.getScopeId()));
						}
					} else {
						anchorIndex.getAnchorIds().stream().forEach(id -> anchors.add(anchorIndex.getAnchor(id)));
					}
				}
			}

			// Attachments are listed only if the walk collected at least one ref.
			if (CollectionUtils.isNotEmpty(refs)) {
				AttachmentFilter filter = new AttachmentFilter();

				if (includeBlobs) {
					// the filter is not restricted to the collected refs
				} else {
					filter.setRefs(refs);
				}

				List<AttachmentDto> l = contentService.listAttachments(sessionId, context, filter);
				for (AttachmentDto attachmentDto : l) {
					// clear fields that are not passed on to the view
					attachmentDto.setId(null);
					attachmentDto.setBlobName(null);
					attachmentDto.setDmId(null);
				}
				result.setAttachments(l);
			}

			// Each anchor is looked up by id and turned into one AnchorItem per instance, or into
			// a single bare item when it has no instances.
			if (CollectionUtils.isNotEmpty(anchors)) {

				AnchorService anchorService = context.getAnchorService();

				List<AnchorItem> anchorItems = new ArrayList<AnchorItem>();
				for (Anchor anchorDto : anchors) {
					AnchorItem anchorItem = new AnchorItem();
					anchorItem.setAnchorId(anchorDto.getIdentifier().toString());
					anchorItem.setModalityType(anchorDto.getModalityType());

					String path = anchorDto.getAnchorPath();
					// relative anchor paths are prefixed with the anchor's origin
					if (!StringUtils.startsWith(path, "/")) {
						// For example, origin "/docs" and path "invoice" become "/docs/invoice".
						path = anchorDto.getOrigin() + "/" + path;
					}
					anchorItem.setAnchorPath(path);

					AnchorFilter af = new AnchorFilter();
					af.setAnchorId(anchorDto.getIdentifier().toString());
					List<AnchorInstance> anchorInstances = anchorService.find(af);
					if (CollectionUtils.isNotEmpty(anchorInstances)) {

						// The first instance fills the original item. For each later instance, the
						// current item is appended and a copy carrying only id, modality and path
						// takes its place. The last item is appended after the loop, so three
						// instances give three items. The check compares object identity with the
						// first list element.
						for (AnchorInstance anchorInstance : anchorInstances) {
							// each further instance of the anchor gets an item of its own
							if (anchorInstance != anchorInstances.get(0)) {
								anchorItems.add(anchorItem);
								AnchorItem instanceItem = new AnchorItem();
								instanceItem.setAnchorId(anchorItem.getAnchorId());
								instanceItem.setModalityType(anchorItem.getModalityType());
								instanceItem.setAnchorPath(anchorItem.getAnchorPath());
								anchorItem = instanceItem;
							}
							anchorItem.setSort(anchorInstance.getSort());

							if (StringUtils.isNotEmpty(anchorInstance.getDescriptionKey())) {
								// Null description params are passed as an empty argument array.
								String translated = context.formatMessage(MessageCategory.Anchor, locale, anchorInstance.getDescriptionKey(), anchorInstance.getDescriptionParams() != null ? anchorInstance.getDescriptionParams().toArray() : new Object[] {});
								anchorItem.setDescription(translated);
							}

							if (anchorInstance.getFields() != null) {
								// Each field also registers its FieldInfo lookup in the result, so
								// the view gets both the field description and its data.
								anchorItem.setFields(anchorInstance.getFields().stream() //
									.map(anchorField -> {
										
										FieldInfo lookup = context.getField(anchorField.getDomainPath(), anchorField.getScopeId().toString());
										result.addLookup(lookup);

										return buildField(context, locale, anchorField);
									}) //
										.collect(Collectors.toList())); //
							}
						}
					}
					anchorItems.add(anchorItem);
				}
				result.setAnchors(anchorItems);

			}
			return result;
		}

		/**
		 * Copies the anchor field into a FieldDto, using the field id as both id and key. The
		 * description is null when the field has no description key.
		 */
		private FieldDto buildField(DomainContext context, Locale locale, AnchorField input) {

			FieldDto fieldDto = new FieldDto();
			fieldDto.setId(input.getId());
			fieldDto.setKey(input.getId());
			fieldDto.setScopeId(input.getScopeId().toString());
			fieldDto.setActive(input.isActive());
			fieldDto.setEnabled(input.isEnabled());
			fieldDto.setMaxLength(input.getMaxLength());
			fieldDto.setEnumeration(input.getEnumeration());
			fieldDto.setValue(input.getValue());
			
			fieldDto.setEntityType(input.getEntityType());
			fieldDto.setDomainPath(input.getDomainPath());

			fieldDto.setDescription(translateDescription(context, locale, input.getDescriptionKey(), input.getDescriptionParams()));

			return fieldDto;
		}

		/**
		 * Returns null for a null or empty key without asking the message service.
		 */
		private String translateDescription(DomainContext context, Locale locale, String descriptionKey, List<?> descriptionParams) {
			if (StringUtils.isEmpty(descriptionKey)) {
				return null;
			}

			return context.formatMessage(MessageCategory.Anchor, locale, descriptionKey, descriptionParams != null ? descriptionParams.toArray() : new Object[] {});
		}

    /**
     * Iterates over a copy of the children, so the loop is unaffected if the parent's child list
     * changes during the recursive walk.
     */
    private void addChildren(ContainerNode parent, com.beltavia.core.domain.context.DomainContext scope) {

			List<ContentNode> containables = new ArrayList<>();
			containables.addAll(parent.getChildren());
			for (ContentNode containable : containables) {
				addDatamodelItem(containable, scope);
			}
		}

    private boolean isSelfPath(String path) {
      return "~".equals(path);
    }
    
    /**
     * Only "~" is rewritten, and only when the template is a NamedNode: it becomes the template's
     * base domain path, or its domain path when the base is blank. Any other input is returned
     * unchanged.
     */
    private String resolvePath(String input) {
      if (isSelfPath(input) && datamodel instanceof NamedNode) {
        NamedNode namedNode = (NamedNode) datamodel;
        
        String path = namedNode.getBaseDomainPath();
        if (StringUtils.isBlank(path)) {
          path = namedNode.getDomainPath();
        }
        return path;
      }
      
      return input;
    }
    
		/**
		 * The recursive step of the walk. It emits a lookup for each node path, descends into
		 * container children once per element scope, follows references, and records anchors and
		 * refs for anchor model nodes.
		 */
		private void addDatamodelItem(ContentNode containable, com.beltavia.core.domain.context.DomainContext outerScope) {

      List<String> paths = containable.getPaths().stream().map(path -> resolvePath(path)).collect(Collectors.toList());

			for (String path : paths) {
				ScopeId scopeId = null;
				boolean skip = false;
				if ("/".equals(path)) {
					scopeId = context.getDataModel().getRootScope();
					// The root path always uses the root scope. When a scope filter is present,
					// the root is skipped, because the filter holds entity scope keys only.
					skip = scopes != null;
				} else {
					DomainEntity domainEntity = context.getDomainModel().findEntity(path);
					if (domainEntity == null) {
						// An unknown path aborts the whole view build with INVALID_DOMAIN_PATH.
						throw new DomainException(ErrorCode.INVALID_DOMAIN_PATH, "No entity found for path " + path + " (domain model " + context.getDomainModel().getId() + ")", new Object[] { path });
					}

					// The node's scope rewrite rules are applied to the outer scope first, and the
					// entity then adjusts the result to its own level.
					scopeId = domainEntity.adjustScopeId(RewriteRules.applyRewriteRule(context.getDataModel(), outerScope.getScope(), containable.getScopeRewriteRules()));

					if (scopes != null) {
						EntityScopeKey scope = new EntityScopeKey(scopeId, domainEntity.getPath());
						// The scope is emitted only if the pair of scope id and entity path is in
						// the filter.
						if (!scopes.contains(scope)) {
							skip = true;
						}
					}
				}

				if (!skip) {
					FieldInfo dvDto = context.getField(path, scopeId.toString());

					dvDto.setFixedValues(containable.getFixedValues());

					// Translated enum values are added only for scalar fields that have an
					// enumeration and come from an EnumNode. The lookup itself is added in every
					// non-skipped case.
					if (dvDto instanceof ScalarField && CollectionUtils.isNotEmpty(((ScalarField) dvDto).getEnumeration())) {
						if (containable instanceof EnumNode) {
							String enumId = ((EnumNode) containable).getEnumId();
							// An "@"-prefixed id marks a dynamic enumeration read for this path
							// and scope. The message key is the id without "@", and each item's
							// text is passed as its formatting argument. Values become, for
							// example, "@kind.3". These keys are not recorded in seenEnumKeys, so
							// repeated nodes add them again.
							if (StringUtils.startsWith(enumId, "@")) {

								String key = StringUtils.substring(enumId, 1);
								Enumeration dynamicEnumeration = context.getEnumerationData(path, scopeId.toString());
								if (dynamicEnumeration != null && dynamicEnumeration.getValues() != null) {
									for (EnumerationValue item : dynamicEnumeration.getValues()) {
										Object value = item.getValue();
										String text = context.formatMessage(MessageCategory.Enumeration, locale, key, item.getText());

										EnumValue enumValue = new EnumValue();
										enumValue.setValue(enumId + "." + value);
										enumValue.setLabel(text);

										result.addEnumValue(enumValue);
									}
								} else {
									// A missing dynamic enumeration only logs a warning, and the
									// lookup is still added.
									logger.warn("Expected dynamic enumeration for domain path {}", path);
								}
							} else if (StringUtils.isNotBlank(enumId)) {
								for (String value : ((ScalarField) dvDto).getEnumeration()) {
									// For example, enumId "country" and value "DE" give the key
									// and stored value "country.DE", which is also the message key
									// for the label.
									String key = enumId + "." + value;

									// beware of duplicates
									if (seenEnumKeys.contains(key)) {
										continue;
									}

									String translatedValue = context.formatMessage(MessageCategory.Enumeration, locale, key, new Object[0]);
									seenEnumKeys.add(key);

									EnumValue enumValue = new EnumValue();
									enumValue.setValue(key);
									enumValue.setLabel(translatedValue);

									result.addEnumValue(enumValue);
								}
							}
						}

					}
					result.addLookup(dvDto);
				}
			}

      // A container picks its scope and element scopes first, then walks its nested containers and
      // children in that scope.
      if (containable instanceof ContainerNode) {
        ContainerNode child = (ContainerNode) containable;

        String parentPath = resolvePath(child.getDomainPath());

        com.beltavia.core.domain.context.DomainContext scope = outerScope;
        List<ElementScope> ids;

        boolean active = true;

        // A blank or root path keeps the outer scope as the container's only element and leaves it
        // active.
        if (StringUtils.isBlank(parentPath) || "/".equals(parentPath)) {
          ids = Collections.singletonList(outerScope.getScope());
        } else {
          DomainEntity domainEntity = context.getDomainModel().findEntity(parentPath);
          if (domainEntity == null) {
            throw new DomainException(ErrorCode.INVALID_DOMAIN_PATH, "No DomainParentEntity found with path " + parentPath, new Object[] { parentPath });
          }
          if (!(domainEntity instanceof DomainParentEntity)) {
            throw new DomainException(ErrorCode.INVALID_ENTITY_TYPE, "Type mismatch for entity, domain path " + parentPath + ", expected: IDomainEntity, got: " + domainEntity.getClass().getSimpleName(), new Object[] { parentPath });
          }
          DomainParentEntity parent = (DomainParentEntity) domainEntity;
          
          // Moves to the parent entity's scope, derived from the rewritten outer scope. The
          // parent's element scopes, for example the rows of a repeating group, then drive the
          // child walk.
          scope = outerScope.withScope(parent.adjustScopeId(RewriteRules.applyRewriteRule(context.getDataModel(), outerScope.getScope(), containable.getScopeRewriteRules())));
          active = parent.isActive(scope);
          ids = parent.getElementScopes(scope);
          
          if (isSelfPath(child.getDomainPath())) {
            // a self path only covers the scope the view is built for
            ElementScope self = context.getDataModel().toScope(result.getScopeId());
            
            boolean hasSelf = ids.stream().anyMatch(id -> self.equals(id));
            if (hasSelf) {
              ids = Collections.singletonList(self);
            } else {
              ids = Collections.emptyList();
            }
          }
        }

        if (containable instanceof ContentItem) {
          ContentItem contentItem = (ContentItem) containable;

          // Primary and secondary containers are walked once in the container scope, not per
          // element, regardless of active, and only when they have a non-empty domain path.
          if (contentItem.getPrimaryContainer() != null) {
            if (!StringUtils.isEmpty(contentItem.getPrimaryContainer().getDomainPath())) {
              addChildren(contentItem.getPrimaryContainer(), scope);
            }
          }

          if (contentItem.getSecondaryContainer() != null) {
            if (!StringUtils.isEmpty(contentItem.getSecondaryContainer().getDomainPath())) {
              addChildren(contentItem.getSecondaryContainer(), scope);
            }
          }
        }

        if (containable instanceof DualContainerNode) {
          DualContainerNode dualContainer = (DualContainerNode) containable;

          if (dualContainer.getFirstContainer() != null) {
            if (!StringUtils.isEmpty(dualContainer.getFirstContainer().getDomainPath())) {
              addChildren(dualContainer.getFirstContainer(), scope);
            }
          }

          if (dualContainer.getSecondContainer() != null) {
            if (!StringUtils.isEmpty(dualContainer.getSecondContainer().getDomainPath())) {
              addChildren(dualContainer.getSecondContainer(), scope);
            }
          }
        }

        // Children are walked once per element scope, only for an active parent and only for
        // elements whose scope data exists and is defined. For example, three rows with one
        // undefined walk the children twice.
        if (active) {
          for (ElementScope id : ids) {
            ElementScopeData group = scope.getDataModel().getElementScopeData(id);

            if (group != null && group.isDefined()) {
              com.beltavia.core.domain.context.DomainContext newscope = scope.withScope(id);
              addChildren(child, newscope);
            }
          }
        }
      }

			if (containable instanceof ReferenceNode) {
				if (((ReferenceNode) containable).getReference() != null) {
					// The referenced node is walked in the same outer scope as the reference
					// itself.
					addDatamodelItem(((ReferenceNode) containable).getReference(), outerScope);
				}
			}

			// Anchor model nodes register their anchor definition, when known, and collect the
			// attachment refs stored under "<domainPath>/ref". For example, "/docs" reads
			// "/docs/ref" once per element scope.
			if (containable instanceof AttachmentAnchorModel && StringUtils.isNotBlank(containable.getDomainPath()) && anchorIndex != null) {
				String id = ((AttachmentAnchorModel) containable).getAnchorIdentifier();
				Anchor anchorDto = anchorIndex.getAnchor(id);
				if (anchorDto != null) {
					anchors.add(anchorDto);
				}

				String path = containable.getDomainPath() + "/ref";
				DomainEntity domainEntity = context.getDomainModel().findEntity(path);
				if (domainEntity instanceof ValueEntity) {
					ScopeId useScopeId = RewriteRules.applyRewriteRule(context.getDataModel(), outerScope.getScope(), containable.getScopeRewriteRules());
					// The element scope ids come back as strings and serve as the scope for each
					// ref lookup. Each value is cast to String as it is added to refs.
					List<String> values = context.getElementScopes(containable.getDomainPath(), useScopeId.toString());
					for (String value : values) {
						FieldInfo lookup = context.getField(path, value);
						String ref = (String) ((ScalarField) lookup).getValue();
						refs.add(ref);
						result.addLookup(lookup);
					}
				}
			}
		}
	}
}
