/*
 * Builds a small domain model package for tests, the way a module would. It holds path-keyed
 * value, array and struct entities, a tax value calculated from income, two consistency cases and
 * three attachment anchors. It also supplies package services for messages, metadata, upgrades and
 * attachment storage. Calculations, checks, message arguments and the metadata extractor read
 * values through value, which resolves the entity by path when it is called. Messages come from
 * the fixed MESSAGES map, keyed by language and message key.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.attachment.anchors.Anchor;
import com.beltavia.core.attachment.anchors.definition.AnchorDefinitions;
import com.beltavia.core.attachments2.api.AttachmentStore;
import com.beltavia.core.consistency.CheckMode;
import com.beltavia.core.consistency.ConsistencyCase;
import com.beltavia.core.consistency.ConsistencyCase.MessageDescriptor;
import com.beltavia.core.consistency.ConsistencyCase.Severity;
import com.beltavia.core.consistency.ConsistencyService;
import com.beltavia.core.domain.ArrayEntity;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.StructEntity;
import com.beltavia.core.domain.ValueEntity;
import com.beltavia.core.domain.ValueType;
import com.beltavia.core.domain.constraint.DateConstraints;
import com.beltavia.core.domain.constraint.EnumerationConstraints;
import com.beltavia.core.domain.constraint.NumberConstraints;
import com.beltavia.core.domain.context.DomainContext;
import com.beltavia.core.domain.enumeration.Enumeration;
import com.beltavia.core.domain.enumeration.EnumerationValue;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.module.domain.api.Importer;
import com.beltavia.module.domain.api.ImporterRegistry;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Map;
import java.util.function.Function;

/**
 * A small tax-form module, built as a module builds its domain model package.
 */
public final class TestModule
{
    /**
     * Common prefix of the attachment field paths; the trailing slash lets a name be appended
     * directly, so uuid becomes /attachmentsHolder/attachment/uuid.
     */
    private static final String ATTACHMENT = "/attachmentsHolder/attachment/";
    /**
     * Keys are a language code, a dot and a message key, as the message service below builds them;
     * texts with {0} or {1} are filled from the call's arguments. A key with no entry here, such
     * as child.name, makes the lookup return null.
     */
    private static final Map<String, String> MESSAGES = Map.of(
            "en.income.high", "Income {0} is above {1}", "en.titles.Mr", "Mister", "en.salutation.Ms", "Madam",
            "de.anchor.receipt", "Beleg", "en.anchor.receipt", "Receipt",
            "de.anchor.other", "Sonstiges", "en.anchor.other", "Other", "en.titles", "Title {0}");

    private TestModule()
    {
    }

    /**
     * The entity is looked up inside the returned function, so each call resolves the path afresh
     * and the function can exist before the entity is added; the cast throws ClassCastException if
     * the path names an array or struct entity.
     */
    static Function<DomainContext, Object> value(DomainModel model, String path)
    {
        return context -> ((ValueEntity) model.findEntity(path)).getValue(context);
    }

    public static DomainModelPackage create()
    {
        DomainModel model = new DomainModel("income-2024", 2);
        Enumeration titles = new Enumeration("titles", new EnumerationValue("Mr", "Mister"), new EnumerationValue("Ms", "Madam"));
        model.addStaticEnumeration(titles);
        model.add(new ValueEntity("/title", ValueType.STRING, new EnumerationConstraints(3, titles)));
        model.add(new ValueEntity("/income", ValueType.NUMBER,
                new NumberConstraints(9, BigDecimal.ZERO, new BigDecimal("1000000"))));
        model.add(new ValueEntity("/birthday", ValueType.DATE, new DateConstraints(null, null, 2024)));
        ValueEntity tax = new ValueEntity("/tax", ValueType.NUMBER, null);
        // Tax is income divided by ten, so 50000 gives 5000; dividing a BigDecimal by ten is
        // always exact, so no rounding mode is needed, and a missing income yields a null tax
        // instead of an exception.
        tax.setCalculation(context -> {
            BigDecimal income = (BigDecimal) value(model, "/income").apply(context);
            return income == null ? null : income.divide(BigDecimal.TEN);
        });
        model.add(tax);
        model.add(new ArrayEntity("/children"));
        model.add(new ValueEntity("/children/name", ValueType.STRING, null));
        model.add(new ArrayEntity("/receipts"));
        model.add(new ValueEntity("/receipts/ref", ValueType.STRING, null));
        model.add(new StructEntity("/taxStatements"));
        model.add(new ArrayEntity("/taxStatements/taxStatement"));
        model.add(new ValueEntity("/taxStatements/taxStatement/id", ValueType.STRING, null));
        model.add(new ValueEntity("/taxStatements/taxStatement/institution", ValueType.STRING, null));
        model.add(new ValueEntity("/taxStatements/taxStatement/total", ValueType.NUMBER, null));
        model.add(new StructEntity("/attachmentsHolder"));
        model.add(new ArrayEntity("/attachmentsHolder/attachment"));
        // Each space-separated name becomes a string field of the attachment array; the date,
        // number and boolean fields follow outside the loop.
        for (String name : ("uuid uuidOriginal uuidThumbnail uuidThumbnailJob anchorIdentifier fieldCode extraCode topic subtopic"
                + " formName marker controlId fileName comment digestMD5 digestSHA errorMessage").split(" "))
        {
            model.add(new ValueEntity(ATTACHMENT + name, ValueType.STRING, null));
        }
        model.add(new ValueEntity(ATTACHMENT + "fileDate", ValueType.DATE, null));
        model.add(new ValueEntity(ATTACHMENT + "createdOn", ValueType.DATE, null));
        model.add(new ValueEntity(ATTACHMENT + "fileSize", ValueType.NUMBER, null));
        model.add(new ValueEntity(ATTACHMENT + "pageCount", ValueType.NUMBER, null));
        model.add(new ValueEntity(ATTACHMENT + "failed", ValueType.BOOLEAN, null));

        BigDecimal limit = new BigDecimal("100000");
        ConsistencyCase incomeHigh = new ConsistencyCase("/income/high", Severity.WARNING, CheckMode.INPUT, context -> {
            BigDecimal income = (BigDecimal) value(model, "/income").apply(context);
            // Passes when income is missing or not above the limit; compareTo ignores scale, so
            // 100000.00 passes while 100000.01 raises the warning.
            return income == null || income.compareTo(limit) <= 0;
        }, new MessageDescriptor("income.high", value(model, "/income"), context -> limit));
        incomeHigh.addConstraint("maximum", context -> limit);
        incomeHigh.setParentSortKey("10");
        incomeHigh.setStaticSortKey("20");
        // Fails as an error in submission mode when the child name reads null; its message has no
        // arguments and no text in MESSAGES.
        ConsistencyCase childName = new ConsistencyCase("/children/name/required", Severity.ERROR, CheckMode.SUBMISSION,
                context -> value(model, "/children/name").apply(context) != null, new MessageDescriptor("child.name"));

        // Its condition is /income and its anchor path is /receipts, the path the export tests'
        // second upload targets; anchor.receipt has English and German labels.
        Anchor receipt = new Anchor("A1", "receipt", true);
        receipt.setLabelKey("anchor.receipt");
        receipt.setCondition("/income");
        receipt.setTopic("taxStatement");
        receipt.setFieldCode("F100");
        receipt.setFormName("Income");
        receipt.setControlId("c1");
        receipt.setAnchorPath("/receipts");
        Anchor other = new Anchor("A2", "other", false);
        other.setLabelKey("anchor.other");
        other.setFieldCode("F200");
        // Unlike the other anchor paths this one has no leading slash, and its origin is the
        // attachment holder.
        other.setAnchorPath("documents");
        other.setOrigin("/attachmentsHolder");
        Anchor statement = new Anchor("A3", "statement", true);
        statement.setCondition("/taxStatements/taxStatement/id");
        statement.setTopic("taxStatement");
        statement.setFieldCode("F300");

        DomainModelPackage pkg = new DomainModelPackage(model);
        pkg.setConsistencyService(new ConsistencyService(model).addCase(incomeHigh).addCase(childName));
        pkg.setAnchorDefinitions(new AnchorDefinitions(receipt, other, statement));
        // A null locale falls back to English; the raw text is returned when there is no entry or
        // no argument, otherwise MessageFormat fills it, e.g. en.titles with Mr gives "Title Mr".
        pkg.setMessageService((category, locale, key, args) -> {
            String text = MESSAGES.get((locale == null ? "en" : locale.getLanguage()) + "." + key);
            return text == null || args.length == 0 ? text : new MessageFormat(text, locale).format(args);
        });
        // Map.of rejects null values, so a source whose data model has no income makes this throw
        // NullPointerException.
        pkg.setMetaDataExtractor(source -> Map.of("income", value(model, "/income").apply(source.createDataModel())));
        // Writes Ms as the title in the context's scope, then stamps the data model with the
        // domain model's upgrade level.
        pkg.setUpgrader((domainModel, context) -> {
            context.getDataModel().setValue(context.getScope(), "/title", null, "Ms");
            context.getDataModel().setUpgradeLevel(domainModel.getUpgradeLevel());
        });
        // An anonymous AttachmentStore that overrides nothing.
        pkg.setAttachmentStore(new AttachmentStore()
        {
        });
        return pkg;
    }

    /** the module's importer of tax statements */
    static void registerImporters(ImporterRegistry registry)
    {
        // Targets the tax statement array, whose id field is the statement anchor's condition.
        registry.register("statement", new Importer("/taxStatements/taxStatement"));
    }
}
