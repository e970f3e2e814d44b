/*
 * Connects one domain model package to one data model and exposes field, array, consistency,
 * anchor and attachment operations over string paths and scope ids. The constructor first
 * validates or initializes the data model, running the package upgrader in a loop if needed, and
 * sets up consistency rules. Read methods build a DomainContext, resolve the requested scope and
 * copy values into DTOs. Write methods lock on the data model object, resolve the scope, apply the
 * update and commit the context. Attachments are elements of the array at ATTACHMENT_PATH, and
 * each of their fields is read or written through the same path and scope accessors.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.attachment.anchors.AnchorRequirement;
import com.beltavia.core.attachment.anchors.Anchor;
import com.beltavia.core.attachment.anchors.AnchorKey;
import com.beltavia.core.attachment.anchors.impl.AnchorCollector;
import com.beltavia.core.attachment.anchors.definition.AnchorDefinitions;
import com.beltavia.core.attachments2.api.AnchorService;
import com.beltavia.core.attachments2.api.AttachmentStore;
import com.beltavia.core.attachments2.impl.AttachmentStoreImpl;
import com.beltavia.core.consistency.CheckMode;
import com.beltavia.core.consistency.ConsistencyCase;
import com.beltavia.core.consistency.ConsistencyService;
import com.beltavia.core.consistency.model.ConsistencyFinding;
import com.beltavia.core.consistency.model.ConsistencyMode;
import com.beltavia.core.consistency.model.impl.DefaultConsistencyMode;
import com.beltavia.core.datamodel.impl.InMemoryDataModel;
import com.beltavia.core.datamodel.ConstraintValue;
import com.beltavia.core.datamodel.DataModel.Option;
import com.beltavia.core.datamodel.ElementScopeData;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.DomainEntity;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.StructEntity;
import com.beltavia.core.domain.ValueEntity;
import com.beltavia.core.domain.DataModelVersionException;
import com.beltavia.core.domain.UpgradeRequiredException;
import com.beltavia.core.domain.DomainException;
import com.beltavia.core.domain.UpdateSource;
import com.beltavia.core.domain.ValueType;
import com.beltavia.core.domain.ArrayEntity;
import com.beltavia.core.domain.context.ConsistencyState;
import com.beltavia.core.domain.context.ContextSource;
import com.beltavia.core.domain.context.DomainContext;
import com.beltavia.core.domain.constraint.Constraints;
import com.beltavia.core.domain.constraint.DateConstraints;
import com.beltavia.core.domain.constraint.EnumerationConstraints;
import com.beltavia.core.domain.constraint.NumberConstraints;
import com.beltavia.core.domain.enumeration.Enumeration;
import com.beltavia.core.domain.enumeration.EnumerationValue;
import com.beltavia.core.domain.impl.DomainContextImpl;
import com.beltavia.core.i18n.message.MessageCategory;
import com.beltavia.module.domain.api.DataModelUpgrader;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.taxcloud.session.Session;
import com.beltavia.taxcloud.session.SessionFactory.Options;
import com.beltavia.taxcloud.session.exception.UpgradeFailedException;
import com.beltavia.taxcloud.dto.AnchorInfo;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.dto.ArrayField;
import com.beltavia.taxcloud.dto.ConsistencyProblem;
import com.beltavia.taxcloud.dto.ElementScopeInfo;
import com.beltavia.taxcloud.dto.FieldInfo;
import com.beltavia.taxcloud.dto.NamedValue;
import com.beltavia.taxcloud.dto.AnchorMapper;
import com.beltavia.taxcloud.dto.ScalarField;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade for accessing domain model services, including data model access, consistency rules, etc.
 */
public class AttachmentModelFacade implements ContextSource, Session, Serializable
{
    /**
     * Used only for warnings during data model verification and upgrade, and for info messages
     * when a write to a disabled entity is refused.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AttachmentModelFacade.class);
    private static final long serialVersionUID = 1L;
    
    /**
     * DateUtils.parseDate tries these patterns in order. The first two accept ISO timestamps with
     * an offset, with or without milliseconds. The last accepts a plain day, which is the form
     * that formatDate produces.
     */
    private static final String[] DATE_FORMATS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd"
    };

    /**
     * Domain path of the array entity that holds one element scope per attachment. Each attachment
     * field is a child path such as ATTACHMENT_PATH + "/uuid".
     */
    private static final String ATTACHMENT_PATH = "/attachmentsHolder/attachment";

    /**
     * Holds the values and serves as the monitor for every write in this class, so writers that
     * share the same data model object are serialized.
     */
    private Option dataModel;
    /**
     * Stays null when the package has no consistency service and none was passed in. Consistency
     * queries then return empty results.
     */
    private ConsistencyMode consistencyRules;
    
    @SuppressWarnings("deprecation")
    private DomainModelPackage domainModelPackage;
    
    private DomainModel domainModel;
    /**
     * Never null after construction, because a missing argument is replaced with a default Options
     * instance.
     */
    private Options options;

    /**
     * Lazily built context over dataModel, shared by reads and scope resolution. It is transient,
     * so after deserialization it is null and getOrCreateDataModel rebuilds it on first use.
     */
    private transient DomainContext cachedDataModel;

    /**
     * Constructs the facade.
     * 
     * @param domainModelPackage domain model package
     * @param dataModel data model or null to create a new one
     * @param consistencyRules consistency rules
     * @param options options or null for defaults
     */
    public AttachmentModelFacade(@SuppressWarnings("deprecation") DomainModelPackage domainModelPackage,
            Option dataModel, ConsistencyMode consistencyRules,
            Options options)
    {
        // Every other step reads from the package (domain model, consistency service, upgrader),
        // so a null package is rejected before any field is set.
        if (domainModelPackage == null) { throw new IllegalArgumentException("domainModelPackage must not be null!"); }
        this.domainModelPackage = domainModelPackage;
        this.options = options != null ? options : new Options();
        this.domainModel = domainModelPackage.getDomainModel();

        // The service can be null. Consistency stays disabled then, and the later upgradeDataModel
        // call is skipped.
        ConsistencyService consistencyService = domainModelPackage.getConsistencyService();
        this.consistencyRules = consistencyRules;
        boolean consistencyEnabled = false;
        // isConsistencyApplicable returns true, so consistency ends up enabled exactly when the
        // package supplies a service. When the caller passed no rules, a DefaultConsistencyMode is
        // created.
        if (consistencyService != null)
        {
            if (this.consistencyRules == null)
            {
                consistencyEnabled = true;
            }
            else
            {
                consistencyEnabled = isConsistencyApplicable(this.consistencyRules, consistencyService);
            }
            if (consistencyEnabled && this.consistencyRules == null)
            {
                this.consistencyRules = new DefaultConsistencyMode();
            }
        }

        // A null argument means a fresh in-memory model. dataModel must be assigned before
        // getOrCreateDataModel, because createDataModel reads that field to build the context.
        if (dataModel == null)
        {
            this.dataModel = new InMemoryDataModel();
            // initializeDataModel receives the cached context, so later reads see the same context
            // that was used for initialization.
            domainModel.initializeDataModel(getOrCreateDataModel());
        }
        else
        {
            this.dataModel = dataModel;
            try
            {
                // The domain model id is stamped on the supplied model before verification.
                // verifyDataModel may then throw UpgradeRequiredException or
                // DataModelVersionException.
                this.dataModel.setDomainModelId(domainModel.getId());
                domainModel.verifyDataModel(getOrCreateDataModel());
            } 
            catch (UpgradeRequiredException ex)
            {
                // The upgrader is optional. Without one, the model stays at its lower level and
                // only a warning is logged.
                @SuppressWarnings("deprecation")
                DataModelUpgrader upgrader = domainModelPackage.getUpgrader();
                if (upgrader != null)
                {
                    // Loops until the domain model accepts the data model's upgrade level. Each
                    // pass is expected to raise the level by at least one step.
                    while (domainModel.isUpgradeLevelTooLow(this.dataModel.getUpgradeLevel()))
                    {
                        // The level before this pass is recorded, so a pass that changes nothing
                        // can be detected and the loop cannot spin forever.
                        long upgradeLevel = getDataModel().getUpgradeLevel();
                        try
                        {
                            // Each pass hands the upgrader a freshly built context, not the cached
                            // one.
                            upgrader.upgrade(domainModel, createDataModel());
                        }
                        catch (UpgradeRequiredException upgradeEx)
                        {
                            // An upgrader that cannot handle the current level only logs here. The
                            // unchanged-level check below then ends the loop with
                            // UpgradeFailedException.
                            LOG.warn("Upgradelevel of datamodel is too low for existing upgrader.", upgradeEx);
                        }
                        // Example: if the level is 3 before the pass and still 3 after it, the
                        // loop stops with an exception instead of repeating.
                        if (getDataModel().getUpgradeLevel() == upgradeLevel)
                        {
                            throw new UpgradeFailedException("Upgrader failed to change level.");
                        }
                    }
                }
                else
                {
                    LOG.warn("Upgrader not available.", ex);
                }
            }
            catch (DataModelVersionException ex)
            {
                // A model saved by a newer domain model is kept as it is and only logged, so
                // construction still completes.
                LOG.warn("Data model that was saved by a domain model with higher upgrade level.", ex);
            }
            catch (Throwable t)
            {
                // Any other failure during verification or upgrade, including the
                // UpgradeFailedException thrown in the loop, is logged here and construction
                // continues.
                LOG.warn("Uncaught execption during data model upgrade", t);
            }
        }
        // Runs after verification and upgrade, so the consistency service works on the model at
        // its final level.
        if (consistencyEnabled)
        {
            consistencyService.upgradeDataModel(createDataModel());
        }
    }

    /**
     * returns the data
     * @return data model 
     */
    public Option getDataModel()
    {
        return dataModel;
    }

    /**
     * returns domain model used with this instance
     * @return domain model
     */
    public DomainModel getDomainModel()
    {
        return domainModel;
    }

    /**
     * Drops the cached context so the next read builds a new one over dataModel. Contexts already
     * handed out by createDataModel are not affected.
     */
    public void resetCachedDataModel()
    {
        this.cachedDataModel = null;
    }
    
    /**
     * Returns consistency rules used with this instance.
     * @return consistency rules
     */
    public ConsistencyMode getConsistencyRules()
    {
        return consistencyRules;
    }
    
    /**
     * Decides whether supplied rules enable consistency when a service exists. The body returns
     * true for any input.
     */
    private boolean isConsistencyApplicable(ConsistencyMode rules, ConsistencyService service)
    {
        return true;
    }

    /**
     * Root consistency state, taken from the cached context so it reflects the same view that
     * reads and writes use.
     */
    @Override
    public ConsistencyState getRootScope()
    {
        return getOrCreateDataModel().getConsistencyState();
    }
    
    /**
     * Collects either the mandatory or the optional anchors, according to the flag, from a fresh
     * context. Returns an empty list when the package defines no anchors.
     */
    public List<AnchorInfo> getAnchorsByMode(Locale locale, boolean mandatory)
    {
        AnchorDefinitions anchorDefinitions = this.domainModelPackage.getAnchorDefinitions();
        if (anchorDefinitions == null) { return Collections.emptyList(); }
        
        DomainContext context = createDataModel();
        
        AnchorCollector collector = new AnchorCollector(anchorDefinitions, context, locale, domainModelPackage.getMessageService());
        // AnchorRequirement is chosen from the flag: true gives MANDATORY and false gives
        // OPTIONAL. Each result is converted to an AnchorInfo DTO in collection order.
        Collection<Anchor> anchors = collector.collect(mandatory ? AnchorRequirement.MANDATORY : AnchorRequirement.OPTIONAL);
        List<AnchorInfo> result = new ArrayList<>(anchors.size());
        for (Anchor anchor : anchors)
        {
            result.add(AnchorMapper.toAnchorInfo(anchor));
        }
        return result;
    }


    /**
     * Like getAnchorsByMode but uses collectAll, so mandatory and optional anchors are returned
     * together.
     */
    public List<AnchorInfo> getAnchors(Locale locale)
    {
        AnchorDefinitions anchorDefinitions = this.domainModelPackage.getAnchorDefinitions();
        if (anchorDefinitions == null) { return Collections.emptyList(); }
        
        DomainContext context = createDataModel();
        
        AnchorCollector collector = new AnchorCollector(anchorDefinitions, context, locale, domainModelPackage.getMessageService());
        Collection<Anchor> anchors = collector.collectAll();
        List<AnchorInfo> result = new ArrayList<>(anchors.size());
        for (Anchor anchor : anchors)
        {
            result.add(AnchorMapper.toAnchorInfo(anchor));
        }
        return result;
    }

    /**
     * Looks up a single anchor by category from a fresh context. Returns null when the package has
     * no anchor definitions.
     */
    public AnchorInfo getAnchor(Locale locale, String category)
    {
        AnchorDefinitions anchorDefinitions = this.domainModelPackage.getAnchorDefinitions();
        if (anchorDefinitions == null) { return null; }
        
        DomainContext context = createDataModel();
        
        AnchorCollector collector = new AnchorCollector(anchorDefinitions, context, locale, domainModelPackage.getMessageService());
        return AnchorMapper.toAnchorInfo(collector.find(category));
    }
    
    /**
     * Same as getAnchorsByMode, except the collector is also restricted to the "taxStatement"
     * group.
     */
    public List<AnchorInfo> getAnchorsForStatement(Locale locale, boolean mandatory)
    {
        AnchorDefinitions anchorDefinitions = this.domainModelPackage.getAnchorDefinitions();
        if (anchorDefinitions == null) { return Collections.emptyList(); }
        
        DomainContext context = createDataModel();
        
        AnchorCollector collector = new AnchorCollector(anchorDefinitions, context, locale, domainModelPackage.getMessageService());
        Collection<Anchor> anchors = collector.collect(mandatory ? AnchorRequirement.MANDATORY : AnchorRequirement.OPTIONAL, "taxStatement");
        List<AnchorInfo> result = new ArrayList<>(anchors.size());
        for (Anchor anchor : anchors)
        {
            result.add(AnchorMapper.toAnchorInfo(anchor));
        }
        return result;
    }

    
    /**
     * Turns consistency findings into DTOs with resolved messages, constraint values and sort
     * keys. When changesOnly is true, it reports only the delta recorded in the cached context's
     * change set instead of running a full check with the given modes.
     */
    public List<ConsistencyProblem> getConsistencyProblems(Locale locale, boolean changesOnly, Set<CheckMode> modes)
    {
        ConsistencyService consistencyService = domainModelPackage.getConsistencyService();
        // Without rules or a service there is nothing to evaluate, so an empty list is returned.
        if (consistencyRules == null || consistencyService == null) { return Collections.emptyList(); }

        Collection<ConsistencyFinding> findings;
        // Delta mode: the result is the added findings minus any that also appear among the
        // removed ones. The HashSet also drops duplicate added findings.
        if (changesOnly)
        {
            findings = new HashSet<>();
            findings.addAll(getOrCreateDataModel().getChanges().getAdded());
            findings.removeAll(getOrCreateDataModel().getChanges().getRemoved());
        }
        else
        {
            findings = consistencyService.getProblems(getOrCreateDataModel(), modes);
        }
        List<ConsistencyProblem> result = new ArrayList<ConsistencyProblem>();
        for (ConsistencyFinding finding : findings)
        {
            // Each finding is evaluated in a context narrowed to its own scope, so constraint
            // values and messages reflect that element and not the root.
            DomainContext context = getOrCreateDataModel().withScope(finding.getScope());
            ConsistencyCase cons = consistencyService.findCase(finding.getPath());
            NamedValue[] values = cons.getConstraints(context).stream()
                    .map(constraint -> new NamedValue(constraint.getName(), constraint.getValue().toString()))
                    .toArray(size -> new NamedValue[size]);
            String scope = finding.getScope().toString();
            // Only an explicit FALSE from the case marks the problem invalid. A null validity
            // counts as valid.
            boolean valid = !Boolean.FALSE.equals(cons.getValid(context));
            // StringUtils.join with no separator concatenates the parent sort key and the case
            // sort key. The case sort key falls back to the static key when blank. Example: parent
            // "A10" and a blank dynamic key with static "05" give "A1005".
            String key = StringUtils.join(new Object[] { cons.getParentSortKey(), StringUtils.defaultIfBlank(cons.getSortKey(context), cons.getStaticSortKey()) });
            String messageKey = cons.getMessageDescriptor().getKey();
            String message = null;
            // Valid problems carry no message. For invalid ones the message is looked up by key
            // and, when arguments exist, formatted with MessageFormat in the caller's locale.
            if (!valid)
            {
                if (StringUtils.isNotEmpty(messageKey))
                {
                    message = domainModelPackage.getMessageService().getMessage(MessageCategory.Consistency, locale, messageKey);
                }
                List<Object> args = cons.getMessageDescriptor().getArguments(context);
                // A message without arguments is used as is, so messages with no placeholders
                // avoid MessageFormat's quote handling.
                if (StringUtils.isNotEmpty(message) && args != null && !args.isEmpty())
                {
                    message = new MessageFormat(message, locale).format(args.toArray(),
                            new StringBuffer(), null).toString();
                }
            }
            ConsistencyProblem problem = new ConsistencyProblem();
            problem.setMessage(message);
            problem.setScope(scope);
            problem.setPath(cons.getPath());
            // Severity is sent as the enum ordinal, so reordering the severity constants changes
            // the numbers clients receive.
            problem.setSeverity(cons.getSeverity().ordinal());
            problem.setValid(valid);
            problem.setSortKey(key);
            problem.setConstraints(values);
            result.add(problem);
        }
        // In delta mode, removed findings are also reported as valid entries that carry only path
        // and scope. Clients can use them to clear problems they showed earlier.
        if (changesOnly)
        {
            for (ConsistencyFinding finding : getOrCreateDataModel().getChanges().getRemoved())
            {
                ConsistencyProblem problem = new ConsistencyProblem();
                problem.setPath(finding.getPath());
                problem.setScope(finding.getScope().toString());
                problem.setValid(true);
                result.add(problem);
            }
        }

        return result;
    }

    /**
     * Returns the constraint values of the case behind one finding, evaluated at the finding's
     * scope. The result is empty when consistency is off or the path has no case.
     */
    public Set<ConstraintValue> getCaseConstraints(ConsistencyFinding finding)
    {
        ConsistencyService consistencyService = domainModelPackage.getConsistencyService();
        if (consistencyRules == null || consistencyService == null) { return Collections.emptySet(); }

        ConsistencyCase cons = consistencyService.findCase(finding.getPath());
        if (cons == null) { return Collections.emptySet(); }
        
        return cons.getConstraints(getOrCreateDataModel().withScope(finding.getScope()));
    }
    
    /**
     * Public entry point for describeField. readValue also uses it, so every attachment read goes
     * through here.
     */
    public FieldInfo getField(String path, String scope)
    {
        return describeField(path, scope);
    }

    /**
     * Returns the enumeration for a value entity at the resolved scope, or null when its
     * constraints are not enumeration constraints. Throws DomainException for an unknown path or
     * for an entity that is not a value entity.
     */
    public Enumeration getEnumerationData(String path, String scope)
    {
        DomainEntity entity = domainModel.findEntity(path);
        if (entity == null) { throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "Domain path '" + path + "' doesn't exist for model", path); }
        
        DomainContext context = resolveScope(entity, scope);
        if (context == null) 
        {
            throw new DomainException(DomainException.ErrorCode.INVALID_SCOPE_ID,
                    "Unable to derive context for path " + path + " and scope " + scope, path, scope);
        }

        // Only value entities carry enumeration constraints. Array and struct entities fall
        // through to INVALID_ENTITY_TYPE.
        if (entity instanceof ValueEntity)
        {
            Constraints constraints = entity.getConstraints();
            Enumeration enumeration;
            if (constraints instanceof EnumerationConstraints)
            {
                enumeration = ((EnumerationConstraints) constraints).getEnumerationData(context);
            }
            else
            {
                enumeration = null;
            }
            return enumeration;
        }
        throw new DomainException(DomainException.ErrorCode.INVALID_ENTITY_TYPE, "Cannot get enumeration constraints for entity " + path + ": not a DomainValueEntity");
    }

    /**
     * Builds a FieldInfo for a path at a scope. Value entities become a ScalarField with the value
     * and its constraint limits, arrays become an ArrayField listing their defined elements, and
     * structs become a ScalarField whose value is the struct's element scope id.
     */
    private FieldInfo describeField(String path, String scope) {
        // The root path "/" has no entity in the domain model, so it is answered directly from the
        // cached context's scope as a struct field.
        if ("/".equals(path)) {
            ScalarField scalarField = new ScalarField();
            scalarField.setType("struct");
            scalarField.setValue(this.getOrCreateDataModel().getScope().toString());
            scalarField.setPath(path);
            scalarField.setScope(this.getOrCreateDataModel().getScope().toString());
            // cachedDataModel is non-null here because getOrCreateDataModel was called on the
            // lines just above.
            scalarField.setActive(this.domainModel.isActive(this.cachedDataModel));
            scalarField.setEnabled(this.domainModel.isEnabled(this.cachedDataModel));
            return scalarField;
        }
        
        DomainEntity entity = domainModel.findEntity(path);
        if (entity == null) { throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "Domain path '" + path + "' doesn't exist for model", path); }

        DomainContext context = resolveScope(entity, scope);
        if (context == null) 
        {
            throw new DomainException(DomainException.ErrorCode.INVALID_SCOPE_ID,
                    "Unable to derive context for path " + path + " and scope " + scope, path, scope);
        }

        // Each branch below assigns field. The shared path, scope, active and enabled settings are
        // applied after the branches.
        FieldInfo field = null;
        if (entity instanceof ValueEntity)
        {
            ValueEntity valueEntity = (ValueEntity) entity;
            ScalarField scalar = new ScalarField();
            field = scalar;
            // The ValueType enum name is lowercased for clients. For example, ValueType.DATE
            // becomes "date".
            field.setType(valueEntity.getType().name().toLowerCase());
            scalar.setValue(formatValue(valueEntity.getValue(context)));
            // The imported value is read from the "imported" layer only when the session options
            // ask for it, so the extra read is skipped by default.
            if (this.options.isImportedValueEnabled())
            {
                scalar.setImportedValue(formatValue(valueEntity.getValue(context, "imported")));
            }
            scalar.setCalculated(valueEntity.isCalculated(context));
            scalar.setOverridden(valueEntity.isOverridden(context));
            Constraints constraints = valueEntity.getConstraints();
            if (constraints instanceof EnumerationConstraints)
            {
                EnumerationConstraints enumConstraints = (EnumerationConstraints) constraints;
                // A max length of zero or less means no limit, and no limit is sent to the client.
                if (enumConstraints.getMaxLength() > 0)
                {
                    scalar.setMaxLength(enumConstraints.getMaxLength());
                }
                Enumeration enumeration = enumConstraints.getEnumerationData(context);
                if (enumeration != null)
                {
                    List<String> list = new ArrayList<String>();
                    for (EnumerationValue enumValue : enumeration.getValues())
                    {
                        // ObjectUtils.toString turns a null enumeration value into an empty
                        // string, so the list never contains null entries.
                        list.add(ObjectUtils.toString(enumValue.getValue()));
                    }
                    scalar.setEnumeration(list);
                }
            }
            else if (constraints instanceof NumberConstraints)
            {
                NumberConstraints numberConstraints = (NumberConstraints) constraints;
                // For numbers, the maximum digit count is reported as the max length, and the
                // bounds are evaluated in the current context.
                scalar.setMaxLength(numberConstraints.getMaximumDigits());
                scalar.setMaximumValue(numberConstraints.getMaximumValue(context));
                scalar.setMinimumValue(numberConstraints.getMinimumValue(context));
            }
            else if (constraints instanceof DateConstraints)
            {
                DateConstraints dateConstraints = (DateConstraints) constraints;
                // Bounds are normalized to plain Date, so a Date subclass that the constraints
                // return is never formatted or passed on directly.
                Date minimum = copyDate(dateConstraints.getMinimumValue(context));
                Date maximum = copyDate(dateConstraints.getMaximumValue(context));
                Integer fixedYear = dateConstraints.getFixedYear(context);
                // A fixed year fills in only the missing bounds. For example, a fixed year 2020
                // with no explicit bounds yields minimum 2020-01-01 and maximum 2020-12-31.
                if (fixedYear != null)
                {
                    if (minimum == null)
                    {
                        minimum = makeDate(fixedYear, 1, 1);
                    }
                    if (maximum == null)
                    {
                        maximum = makeDate(fixedYear, 12, 31);
                    }
                }
                // Date bounds go out as yyyy-MM-dd strings. Null bounds stay null.
                scalar.setMaximumValue(formatDate(maximum));
                scalar.setMinimumValue(formatDate(minimum));
            }
        }
        else if (entity instanceof ArrayEntity)
        {
            // Element scopes that have no element data, or whose data is not defined, are left out
            // of both the id list and the metadata list.
            ArrayEntity arrayEntity = (ArrayEntity) entity;
            ArrayField array = new ArrayField();
            field = array;
            List<ElementScope> scopes = arrayEntity.getElementScopes(context);
            List<String> ids = new ArrayList<String>();
            List<ElementScopeInfo> metaData = new ArrayList<ElementScopeInfo>();
            for (ElementScope elementScope : scopes)
            {
                // Element data is read through the context's data model, and each kept element
                // contributes its id, name and value.
                ElementScopeData data = context.getDataModel().getElementScopeData(elementScope);
                if (data != null)
                {
                    if (data.isDefined())
                    {
                        ids.add(elementScope.toString());
                        ElementScopeInfo info = new ElementScopeInfo();
                        info.setId(elementScope.toString());
                        info.setName(data.getName());
                        info.setValue(data.getValue());
                        metaData.add(info);
                    }
                }
            }
            array.setElementScopes(ids);
            array.setElementScopeInfos(metaData);
        }
        else if (entity instanceof StructEntity)
        {
            ScalarField scalar = new ScalarField();
            field = scalar;
            field.setType("struct");
            // A struct's value is its element scope at index 0 in the current context. A missing
            // scope is reported as INVALID_SCOPE_ID.
            ElementScope elementScope = ((StructEntity) entity).getElementScope(context, 0);
            if (elementScope == null) 
            { 
                throw new DomainException(DomainException.ErrorCode.INVALID_SCOPE_ID, 
                        "Unable to get scope for parent entity [" + entity.getPath() + "] in context ["+context.getScope()+"]"); 
            }
            scalar.setValue(elementScope.toString());
        }
        // The scope sent back is the caller's scope string, even when resolveScope adjusted the
        // scope used for evaluation.
        field.setPath(path);
        field.setScope(scope);
        field.setActive(entity.isActive(context));
        field.setEnabled(entity.isEnabled(context));
        return field;
    }

    
    /**
     * Values of a named static enumeration as strings. The list is empty when the name is unknown.
     */
    public List<String> getStaticEnumeration(String name)
    {
        List<String> list = new ArrayList<String>();
        Enumeration enumValues = domainModel.getStaticEnumeration(name);
        if (enumValues != null)
        {
            for (EnumerationValue enumValue : enumValues.getValues())
            {
                list.add(ObjectUtils.toString(enumValue.getValue()));
            }
        }
        return list;
    }

    /**
     * Converts dates to yyyy-MM-dd strings and passes every other value through unchanged. As a
     * result, readValue returns dates as strings and readDate has to parse them back.
     */
    private Object formatValue(Object value)
    {
        if (value == null) { return null; }
        if (value instanceof Date)
        {
            return formatDate((Date)value);
        }
        return value;
    }
    
    /**
     * A new SimpleDateFormat is created on every call because the class is not thread-safe.
     * Formatting uses the default time zone.
     */
    private String formatDate(Date value) {
        if (value == null) { return null; }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(value);
    }
    
    /**
     * Returns the same instance for an exact java.util.Date, and otherwise a new plain Date with
     * the same millisecond time. A java.sql.Timestamp, for example, becomes a plain Date.
     */
    private Date copyDate(Date value)
    {
        if (value == null) { return null; }
        if (Date.class.equals(value.getClass())) { return value; }
        return new Date(value.getTime());
    }

    /**
     * Passes true as dontCheckEnability, so writes through this method are applied even to
     * disabled entities. writeAttachment relies on this.
     */
    public void setValue(String path, String scope, Object value) {
        setValueWithEnabledCheck(path, scope, value, true);
    }
    
    /**
     * Writes one value at a path and scope, then commits. When the flag is false, the write is
     * applied only if the entity is enabled in the resolved context; otherwise it is refused and
     * logged. A path that is not a value entity fails on the cast.
     */
    public void setValueWithEnabledCheck(String path, String scope, Object value, boolean dontCheckEnability) {
        ValueEntity valueEntity = (ValueEntity) domainModel.findEntity(path);
        if (valueEntity == null) { 
            throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "Domain path '" + path + "' doesn't exist for model", path); 
        }

        // Scope resolution, conversion, update and commit all run under the data model's monitor,
        // so concurrent writers cannot interleave between update and commit.
        synchronized (dataModel)
        {
            DomainContext context = resolveScope(valueEntity, scope);
            // A resolved context without an element scope means the scope id does not belong to
            // this entity, and the write is rejected.
            if (context.getElementScope() == null) { throw new DomainException(DomainException.ErrorCode.INVALID_SCOPE_ID, "Invalid scope: " + scope, scope); }

            // Date entities accept ISO strings. If none of DATE_FORMATS matches, the original
            // string is passed on to updateValue unchanged.
            if (valueEntity.getType() == ValueType.DATE && value instanceof String)
            {
                try
                {
                    value = DateUtils.parseDate((String) value, DATE_FORMATS);
                }
                catch (ParseException ignore)
                {
                }
            }
            
            // The enabled check runs after scope resolution, because whether an entity is enabled
            // depends on the context.
            if ((dontCheckEnability || valueEntity.isEnabled(context)))
            {
                valueEntity.updateValue(context, value, UpdateSource.USER);
                context.commit();
            }
            else
            {
                LOG.info("Refused write to disabled entity <{}>/<{}>", path, scope);
            }
        }
    }

    /**
     * Clears the override flag of a value entity at a scope and commits, under the same lock as
     * the other writes.
     */
    public void resetOverride(String path, String scope)
    {
        ValueEntity valueEntity = (ValueEntity) domainModel.findEntity(path);
        if (valueEntity == null) { throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "Domain path '" + path + "' doesn't exist for model", path); }

        synchronized (dataModel)
        {
            DomainContext context = resolveScope(valueEntity, scope);
            if (context.getElementScope() == null) { throw new DomainException(DomainException.ErrorCode.INVALID_SCOPE_ID, "Invalid scope: " + scope, scope); }

            valueEntity.updateOverrideState(context, false, UpdateSource.USER);
            context.commit();
        }
    }
    
    /**
     * Lists the element scope ids of an array entity at a scope, in the order the entity returns
     * them.
     */
    public List<String> getElementScopes(String path, String scope)
    {
        ArrayEntity arrayEntity = (ArrayEntity) domainModel.findEntity(path);
        if (arrayEntity == null) { throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "Domain path '" + path + "' doesn't exist for model", path); }

        DomainContext context = resolveScope(arrayEntity, scope);
        if (context.getElementScope() == null) { throw new DomainException(DomainException.ErrorCode.INVALID_SCOPE_ID, "Scope '" + scope + "'doesn't exist", scope); }

        List<ElementScope> scopes = arrayEntity.getElementScopes(context);
        List<String> list = new ArrayList<String>(scopes.size());
        for (ElementScope elementScope : scopes)
        {
            list.add(elementScope.toString());
        }
        return list;
    }

    /**
     * Appends a new element by inserting at index equal to the current element count. For example,
     * with 3 elements it inserts at index 3.
     */
    public ElementScope insertElementScope(String path, String scope)
    {
        ArrayEntity arrayEntity = (ArrayEntity) domainModel.findEntity(path);
        if (arrayEntity == null) { throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "Domain path '" + path + "' doesn't exist for model", path); }

        synchronized (dataModel)
        {
            DomainContext context = resolveScope(arrayEntity, scope);
            // The count and the insert use the same context inside the lock, so no other writer
            // can change the count in between.
            ElementScope result = arrayEntity.insertNewElementScope(context, arrayEntity.getElementScopes(context).size(), UpdateSource.USER);
            context.commit();
            return result;
        }
    }

    /**
     * Removes one element, identified by its element scope id string, which dataModel.toScope
     * converts to an ElementScope.
     */
    public void removeElementScope(String path, String scope, String element)
    {
        ArrayEntity arrayEntity = (ArrayEntity) domainModel.findEntity(path);
        if (arrayEntity == null) { throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "Domain path '" + path + "' doesn't exist for model", path); }

        synchronized (dataModel)
        {
            DomainContext context = resolveScope(arrayEntity, scope);
            // The element id is converted with dataModel.toScope, so it must be an id produced by
            // this data model, such as one returned by insertElementScope.
            arrayEntity.removeElementScope(context, dataModel.toScope(element), UpdateSource.USER);
            context.commit();
        }
    }

    /**
     * Moves an element to a target index within its array and commits the change.
     */
    public void moveElementScope(String path, String scope, String element, int index)
    {
        ArrayEntity arrayEntity = (ArrayEntity) domainModel.findEntity(path);
        if (arrayEntity == null) { throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "Domain path '" + path + "' doesn't exist for model", path); }

        synchronized (dataModel)
        {
            DomainContext context = resolveScope(arrayEntity, scope);
            arrayEntity.moveElementScope(context, dataModel.toScope(element), index, UpdateSource.USER);
            context.commit();
        }
    }

    /**
     * Only a model whose attachment path resolves to an array entity supports attachments. A
     * missing entity or any other entity type gives false.
     */
    public boolean hasAttachments()
    {
        DomainEntity entity = domainModel.findEntity(ATTACHMENT_PATH);
        return entity instanceof ArrayEntity;
    }
    
    /**
     * Reads every attachment element at the root scope. The result is empty when the array is
     * missing or not active.
     */
    public List<Attachment> getAttachments()
    {
        ArrayEntity arrayEntity = (ArrayEntity) domainModel.findEntity(ATTACHMENT_PATH);
        if (arrayEntity == null) { return Collections.emptyList(); }

        // Attachments live at the root scope, so "/" is always the scope used to resolve the
        // array.
        DomainContext context = resolveScope(arrayEntity, "/");
        if (!arrayEntity.isActive(context)) { return Collections.emptyList(); }
        List<ElementScope> scopes = arrayEntity.getElementScopes(context);
        List<Attachment> list = new ArrayList<Attachment>();
        for (ElementScope elementScope : scopes)
        {
            list.add(readAttachment(elementScope.toString()));
        }
        return list;
    }

    /**
     * Deletes one attachment element and commits. An unknown attachment array is reported as
     * INVALID_DOMAIN_PATH.
     */
    public void removeAttachment(String elementScope)
    {
        ArrayEntity arrayEntity = (ArrayEntity) domainModel.findEntity(ATTACHMENT_PATH);
        if (arrayEntity == null) { throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "No attachments array found", ATTACHMENT_PATH); }

        synchronized (dataModel)
        {
            DomainContext context = resolveScope(arrayEntity, "/");
            arrayEntity.removeElementScope(context, dataModel.toScope(elementScope), UpdateSource.USER);
            context.commit();
        }
    }

    public Attachment getAttachment(String elementScope)
    {
        return readAttachment(elementScope);
    }

    /**
     * Holding the lock for the whole writeAttachment keeps other writers from slipping between the
     * individual field writes. Each field still commits on its own.
     */
    public void setAttachment(Attachment attachment, String elementScope)
    {
        synchronized (dataModel)
        {
            writeAttachment(elementScope, attachment);
        }
    }

    /**
     * Creates a new element at the end of the attachment array, commits it, writes every
     * attachment field into it, and returns the new element scope id.
     */
    public String addAttachment(Attachment attachment)
    {
        ArrayEntity arrayEntity = (ArrayEntity) domainModel.findEntity(ATTACHMENT_PATH);
        if (arrayEntity == null) { throw new DomainException(DomainException.ErrorCode.INVALID_DOMAIN_PATH, "No attachments array found", ATTACHMENT_PATH); }

        synchronized (dataModel)
        {
            DomainContext context = resolveScope(arrayEntity, "/");
            // The element must be committed before the fields are written, because writeAttachment
            // resolves the new scope id through the data model.
            ElementScope newScope = arrayEntity.insertNewElementScope(context, arrayEntity.getElementScopes(context).size(), UpdateSource.USER);
            context.commit();
            // setValue locks dataModel again, which is allowed because Java monitors are
            // reentrant.
            writeAttachment(newScope.toString(), attachment);
            return newScope.toString();
        }
    }

    /**
     * Builds an Attachment DTO by reading each child field of the element through readValue, and
     * therefore through describeField. Date fields arrive as yyyy-MM-dd strings and are parsed
     * back by readDate.
     */
    private Attachment readAttachment(String elementScope)
    {
        Attachment attachment = new Attachment();
        attachment.setUuid((String) readValue(ATTACHMENT_PATH+"/uuid",elementScope));
        attachment.setUuidThumbnail((String) readValue(ATTACHMENT_PATH+"/uuidThumbnail",elementScope));
        attachment.setUuidThumbnailJob((String) readValue(ATTACHMENT_PATH+"/uuidThumbnailJob",elementScope));
        attachment.setAnchorIdentifier((String) readValue(ATTACHMENT_PATH+"/anchorIdentifier",elementScope));
        attachment.setFieldCode((String) readValue(ATTACHMENT_PATH+"/fieldCode",elementScope));
        attachment.setExtraCode((String) readValue(ATTACHMENT_PATH+"/extraCode",elementScope));
        attachment.setTopic((String) readValue(ATTACHMENT_PATH+"/topic",elementScope));
        attachment.setSubtopic((String) readValue(ATTACHMENT_PATH+"/subtopic",elementScope));
        attachment.setFormName((String) readValue(ATTACHMENT_PATH+"/formName",elementScope));
        attachment.setMarker((String) readValue(ATTACHMENT_PATH+"/marker",elementScope));
        attachment.setControlId((String) readValue(ATTACHMENT_PATH+"/controlId",elementScope));
        attachment.setFileName((String) readValue(ATTACHMENT_PATH+"/fileName",elementScope));
        attachment.setFileDate(readDate(ATTACHMENT_PATH+"/fileDate",elementScope));
        attachment.setCreatedOn(readDate(ATTACHMENT_PATH+"/createdOn",elementScope));
        attachment.setComment((String) readValue(ATTACHMENT_PATH+"/comment",elementScope));
        // the MD5 digest is filled from the stored SHA digest
        attachment.setDigestMd5((String) readValue(ATTACHMENT_PATH+"/digestSHA",elementScope));
        attachment.setDigestSha((String) readValue(ATTACHMENT_PATH+"/digestSHA",elementScope));
        // Missing or unparsable size and page count values become -1, not 0.
        attachment.setFileSize(readLong(ATTACHMENT_PATH+"/fileSize",elementScope));
        attachment.setPageCount(readInt(ATTACHMENT_PATH+"/pageCount",elementScope));
        attachment.setErrorMessage((String) readValue(ATTACHMENT_PATH+"/errorMessage",elementScope));
        // Only a stored Boolean TRUE sets failed. Null or any other value gives false.
        attachment.setFailed(Boolean.TRUE.equals(readValue(ATTACHMENT_PATH+"/failed",elementScope)));
        attachment.setElementScope(elementScope);
        attachment.setUuidOriginal((String) readValue(ATTACHMENT_PATH+"/uuidOriginal",elementScope));
        return attachment;
    }

    /**
     * Returns -1 for a null value and for a string that is not a valid long. Numbers are converted
     * with longValue, which truncates any fraction.
     */
    private long readLong(String field, String elementScope)
    {
        Object value = readValue(field, elementScope);
        if (value == null) { return -1; }
        if (value instanceof Number)
        {
            return ((Number)value).longValue();
        }
        String s = value.toString();
        try
        {
            return Long.parseLong(s);
        }
        catch (NumberFormatException ignore) {}
        return -1;
    }

    /**
     * Same rules as readLong for int. A Number is narrowed with intValue, and a long that is too
     * large wraps rather than failing.
     */
    private int readInt(String field, String elementScope)
    {
        Object value = readValue(field, elementScope);
        if (value == null) { return -1; }
        if (value instanceof Number)
        {
            return ((Number)value).intValue();
        }
        String s = value.toString();
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException ignore) {}
        return -1;
    }

    /**
     * Writes every attachment field through setValue, which skips the enabled check and commits
     * after each field. Dates and numbers are passed as the DTO returns them and are converted by
     * the entities.
     */
    private void writeAttachment(String elementScope, Attachment attachment)
    {
        setValue(ATTACHMENT_PATH+"/uuid", elementScope, attachment.getUuid());
        setValue(ATTACHMENT_PATH+"/uuidThumbnail", elementScope, attachment.getUuidThumbnail());
        setValue(ATTACHMENT_PATH+"/uuidThumbnailJob", elementScope, attachment.getUuidThumbnailJob());
        setValue(ATTACHMENT_PATH+"/anchorIdentifier", elementScope, attachment.getAnchorIdentifier());
        setValue(ATTACHMENT_PATH+"/fieldCode", elementScope, attachment.getFieldCode());
        setValue(ATTACHMENT_PATH+"/extraCode", elementScope, attachment.getExtraCode());
        setValue(ATTACHMENT_PATH+"/topic", elementScope, attachment.getTopic());
        setValue(ATTACHMENT_PATH+"/subtopic", elementScope, attachment.getSubtopic());
        setValue(ATTACHMENT_PATH+"/formName", elementScope, attachment.getFormName());
        setValue(ATTACHMENT_PATH+"/marker", elementScope, attachment.getMarker());
        setValue(ATTACHMENT_PATH+"/controlId", elementScope, attachment.getControlId());
        setValue(ATTACHMENT_PATH+"/createdOn", elementScope, attachment.getCreatedOn());
        setValue(ATTACHMENT_PATH+"/comment", elementScope, attachment.getComment());
        setValue(ATTACHMENT_PATH+"/fileName", elementScope, attachment.getFileName());
        setValue(ATTACHMENT_PATH+"/fileDate", elementScope, attachment.getFileDate());
        setValue(ATTACHMENT_PATH+"/fileSize", elementScope, attachment.getFileSize());
        setValue(ATTACHMENT_PATH+"/pageCount", elementScope, attachment.getPageCount());
        setValue(ATTACHMENT_PATH+"/digestMD5", elementScope, attachment.getDigestMd5());
        setValue(ATTACHMENT_PATH+"/digestSHA", elementScope, attachment.getDigestSha());
        setValue(ATTACHMENT_PATH+"/failed", elementScope, attachment.isFailed());
        setValue(ATTACHMENT_PATH+"/errorMessage", elementScope, attachment.getErrorMessage());
        setValue(ATTACHMENT_PATH+"/uuidOriginal", elementScope, attachment.getUuidOriginal());
    }

    /**
     * Returns null when the package has no metadata extractor. Otherwise the extractor receives
     * this facade and reads whatever it needs through it.
     */
    public Map<String, Object> getMetaData()
    {
        if (this.domainModelPackage.getMetaDataExtractor() == null) { return null; }
        return this.domainModelPackage.getMetaDataExtractor().extractMetaData(this);
    }
    
    /**
     * Accepts a Date as is. A string is parsed against DATE_FORMATS, and a value that matches none
     * of them yields null.
     */
    private Date readDate(String field, String elementScope)
    {
        Object value = readValue(field, elementScope);
        if (value == null) { return null; }
        if (value instanceof Date)
        {
            return (Date) value;
        }
        else
        {
            try
            {
                // Values read through formatValue are yyyy-MM-dd strings, so the last format in
                // DATE_FORMATS is the one that normally matches here.
                return DateUtils.parseDate(value.toString(), DATE_FORMATS);
            }
            catch (ParseException ignore)
            {
            }
            return null;
        }
    }

    /**
     * Returns the value of a scalar field, or null for array fields. Errors from describeField,
     * such as an unknown path, propagate to the caller.
     */
    public Object readValue(String field, String elementScope)
    {
        FieldInfo info = getField(field, elementScope);
        if (info instanceof ScalarField)
        {
            return ((ScalarField)info).getValue();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * All reads and scope resolution share this single cached context until resetCachedDataModel
     * clears it or deserialization leaves the transient field null.
     */
    private DomainContext getOrCreateDataModel()
    {
        if (cachedDataModel == null)
        {
            cachedDataModel = createDataModel();
        }
        return cachedDataModel;
    }
    
    /**
     * Builds a new context at the data model's root scope on every call. Callers that need an
     * independent context, such as anchor collection, the upgrader and the stores, use this method
     * instead of the cache.
     */
    public DomainContext createDataModel()
    {
        return new DomainContextImpl(dataModel, dataModel.getRootScope(), consistencyRules);
    }
    
    /**
     * Narrows the cached context to the caller's scope id, then lets the entity adjust that scope,
     * for example to the element scope the entity actually lives in. The context is re-scoped only
     * when the adjusted scope differs.
     */
    private DomainContext resolveScope(DomainEntity entity, String scopeId)
    {
        DomainContext result = getOrCreateDataModel().withScope(dataModel.toScope(scopeId));
        // The entity may map the requested scope to another element scope. The comparison below
        // avoids a second withScope call when nothing changed.
        ElementScope scope = entity.adjustScopeId(dataModel.toScope(scopeId));
        if (!scope.equals(result.getScope()))
        {
            result = result.withScope(scope);
        }
        return result;
    }

    /**
     * Builds local midnight for a calendar day in the default time zone. The month argument runs
     * from 1 to 12.
     */
    private Date makeDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Starting from epoch time zeroes the seconds and milliseconds, which a plain
        // Calendar.getInstance would take from the current time.
        calendar.setTime(new Date(0));
        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 12 becomes Calendar.JANUARY + 11, which is
        // DECEMBER.
        calendar.set(Calendar.MONTH, Calendar.JANUARY + (month - 1));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTime();
        
    }

    /**
     * Resolves a message through the package message service, passing the arguments on for
     * formatting.
     */
    public String formatMessage(MessageCategory category, Locale locale, String key, Object... args) {
        return domainModelPackage.getMessageService().getMessage(category, locale, key, args);
    }

    /**
     * Builds an attachment from an upload field map and the anchor identifier. When an anchor with
     * that identifier exists, the anchor's codes, form, topic and control id are copied onto it.
     */
    @Override
    public Attachment attachmentFromMap(String cid, Map<String, Object> fieldInfo)
    {
        Attachment attachment = new Attachment();
        attachment.setAnchorIdentifier(cid);
        // "created-at" may be a Date or epoch milliseconds as a number or string. A missing or
        // zero value leaves createdOn null.
        attachment.setCreatedOn(toDate(fieldInfo.get("created-at")));
        attachment.setFileName((String) fieldInfo.get("filename"));
        // A missing "length" reaches toLong as null. Objects.toString turns it into "null", the
        // parse fails, and the size becomes 0.
        attachment.setFileSize(toLong(fieldInfo.get("length")));
        // The anchor lookup passes a null locale, because only the anchor's codes are used and no
        // localized texts are needed.
        Anchor anchor = findAnchor(new AnchorKey(cid), null);
        if (anchor != null)
        {
            attachment.setFieldCode(anchor.getFieldCode());
            attachment.setExtraCode(anchor.getExtraCode());
            attachment.setFormName(anchor.getFormName());
            attachment.setTopic(anchor.getTopic());
            attachment.setSubtopic(anchor.getSubtopic());
            attachment.setControlId(anchor.getControlId());
        }
        return attachment;
    }

    /**
     * A value of 0, whether from a missing, blank or unparsable input, is treated as absent, so
     * epoch millisecond 0 cannot be represented.
     */
    private Date toDate(Object value)
    {
        if (value == null) { return null; }
        if (value instanceof Date) { return (Date) value; }
        long longValue = toLong(value);
        if (longValue == 0) { return null; }
        return new Date(longValue);
    }

    /**
     * Returns 0 for blank or unparsable input. Numbers are converted with longValue.
     */
    private long toLong(Object value)
    {
        if (value instanceof Number)
        {
            return ((Number)value).longValue();
        }
        String string = Objects.toString(value);
        if (StringUtils.isBlank(string)) { return 0L; }
        try
        {
            return Long.parseLong(string);
        }
        catch (NumberFormatException ignore) { }
        return 0L;
    }

    /**
     * Linear search over every anchor collected from a fresh context. Returns the first whose
     * identifier equals the key, or null when the key is null, the package has no anchor
     * definitions or nothing matches.
     */
    @Override
    public Anchor findAnchor(AnchorKey anchor, Locale locale)
    {
        if (anchor == null) { return null; }
        
        AnchorDefinitions anchorDefinitions = this.domainModelPackage.getAnchorDefinitions();
        if (anchorDefinitions == null) { return null; }
        
        DomainContext context = createDataModel();
        
        AnchorCollector collector = new AnchorCollector(anchorDefinitions, context, locale, domainModelPackage.getMessageService());
        // Identifiers are compared with AnchorKey.equals, so the key must match the anchor's
        // identifier exactly.
        for (Anchor candidate : collector.collectAnchors())
        {
            if (anchor.equals(candidate.getIdentifier()))
            {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Returns a new store wrapper with a fresh context on each call, or null when the package
     * provides no attachment store.
     */
    @Override
    public AttachmentStore getAttachmentStore()
    {
        if (this.domainModelPackage.getAttachmentStore() == null) { return null; }
        
        return new AttachmentStoreImpl(this.domainModelPackage.getAttachmentStore(), this.domainModelPackage.getDomainModel(), createDataModel());
    }

    /**
     * Returns a new AnchorService over a fresh context on each call, or null when the package has
     * no anchor definitions.
     */
    public AnchorService getAnchorService()
    {
        AnchorDefinitions anchorDefinitions = this.domainModelPackage.getAnchorDefinitions();
        if (anchorDefinitions == null) { return null; }

        return new AnchorService(anchorDefinitions, domainModel, createDataModel());
    }
}
