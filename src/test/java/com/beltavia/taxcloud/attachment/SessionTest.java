/*
 * Drives a Session created by SessionProviderImpl from the TestModule package through its public
 * operations: reading and writing scalar fields, overriding calculated values, managing array
 * element scopes, storing attachments, listing anchors, reporting consistency problems, reading
 * enumerations and upgrading stored data models. Passing null as the data model makes the provider
 * start a fresh one, while passing an existing InMemoryDataModel makes it upgrade that model in
 * place. Several tests cast the session to AttachmentModelFacade to reach the data model,
 * consistency rules or a new data model directly. Every expected value comes from the definitions
 * in the test module, so a change there shows up here first.
 */
package com.beltavia.taxcloud.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.core.attachment.anchors.AnchorKey;
import com.beltavia.core.consistency.CheckMode;
import com.beltavia.core.consistency.model.ConsistencyFinding;
import com.beltavia.core.consistency.model.ConsistencyMode;
import com.beltavia.core.consistency.model.impl.DefaultConsistencyMode;
import com.beltavia.core.datamodel.impl.InMemoryDataModel;
import com.beltavia.core.domain.DomainException;
import com.beltavia.core.domain.DomainException.ErrorCode;
import com.beltavia.core.domain.enumeration.EnumerationValue;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.taxcloud.dto.AnchorInfo;
import com.beltavia.taxcloud.dto.ArrayField;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.dto.ConsistencyProblem;
import com.beltavia.taxcloud.dto.ElementScopeInfo;
import com.beltavia.taxcloud.dto.ScalarField;
import com.beltavia.taxcloud.session.Session;
import com.beltavia.taxcloud.session.exception.UpgradeFailedException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SessionTest
{
    private final DomainModelPackage pkg = TestModule.create();
    /**
     * A null data model asks the provider to create a new one for the package's domain model.
     */
    private final Session session = new SessionProviderImpl().create(pkg, null);

    @Test
    void newDataModelHasRootStruct()
    {
        // Path "/" in scope "/" is the root itself, a struct whose value is its own path.
        ScalarField root = (ScalarField) session.getField("/", "/");
        assertEquals("struct", root.getType());
        assertEquals("/", root.getValue());
        InMemoryDataModel dataModel = (InMemoryDataModel) ((AttachmentModelFacade) session).getDataModel();
        assertEquals("income-2024", dataModel.getDomainModelId());
        // A new data model is created at upgrade level 2, the level the upgrade test below also
        // reaches.
        assertEquals(2, dataModel.getUpgradeLevel());
    }

    @Test
    void valuesWithTypesFlagsAndConstraints()
    {
        // Values are passed as strings and stored typed, so "5000" reads back as a BigDecimal.
        session.setValue("/income", "/", "5000");
        ScalarField income = (ScalarField) session.getField("/income", "/");
        assertEquals(new BigDecimal("5000"), income.getValue());
        assertEquals("number", income.getType());
        assertEquals(9, income.getMaxLength());
        assertEquals(BigDecimal.ZERO, income.getMinimumValue());
        assertEquals(new BigDecimal("1000000"), income.getMaximumValue());

        ScalarField tax = (ScalarField) session.getField("/tax", "/");
        // The tax field is calculated from the module's rules; with an income of 5000 it reads 500
        // before any override.
        assertEquals(new BigDecimal("500"), tax.getValue());
        assertTrue(tax.isCalculated());
        assertFalse(tax.isOverridden());
        // Writing a calculated field keeps it flagged calculated but marks it overridden with the
        // written value.
        session.setValue("/tax", "/", "450");
        tax = (ScalarField) session.getField("/tax", "/");
        assertEquals(new BigDecimal("450"), tax.getValue());
        assertTrue(tax.isOverridden());
        // Dropping the override makes the field show its calculated 500 again.
        session.resetOverride("/tax", "/");
        assertEquals(new BigDecimal("500"), ((ScalarField) session.getField("/tax", "/")).getValue());

        ScalarField title = (ScalarField) session.getField("/title", "/");
        // An enumerated field lists its allowed values, and its maximum length fits the longest of
        // them.
        assertEquals(List.of("Mr", "Ms"), title.getEnumeration());
        assertEquals(3, title.getMaxLength());

        session.setValue("/birthday", "/", "2024-05-31");
        ScalarField birthday = (ScalarField) session.getField("/birthday", "/");
        assertEquals("date", birthday.getType());
        assertEquals("2024-05-31", birthday.getValue());
        assertEquals("2024-01-01", birthday.getMinimumValue());
        assertEquals("2024-12-31", birthday.getMaximumValue());
        // A timestamp with time and offset is cut to its date; 10:00 at +02:00 is 08:00 UTC, so
        // either reading keeps 2024-06-01.
        session.setValue("/birthday", "/", "2024-06-01T10:00:00.000+02:00");
        assertEquals("2024-06-01", ((ScalarField) session.getField("/birthday", "/")).getValue());
    }

    @Test
    void arrayElementScopes()
    {
        // Each insert returns the new element scope, whose string form is the scope id later calls
        // take.
        String first = session.insertElementScope("/children", "/").toString();
        String second = session.insertElementScope("/children", "/").toString();
        session.setValue("/children/name", first, "Anna");
        session.setValue("/children/name", second, "Ben");
        // Moving the second scope to index 0 puts it before the first in every listing.
        session.moveElementScope("/children", "/", second, 0);
        assertEquals(List.of(second, first), session.getElementScopes("/children", "/"));

        ArrayField children = (ArrayField) session.getField("/children", "/");
        assertEquals(List.of(second, first), children.getElementScopes());
        ElementScopeInfo info = children.getElementScopeInfos().get(1);
        assertEquals(first, info.getId());
        assertEquals("children", info.getName());
        // The moved-down first scope sits at index 1 and reports value 2, one more than its index.
        assertEquals(2, info.getValue());

        session.removeElementScope("/children", "/", second);
        assertEquals(List.of(first), session.getElementScopes("/children", "/"));
        // Removing one element keeps the other's data under its unchanged scope id.
        assertEquals("Anna", ((ScalarField) session.getField("/children/name", first)).getValue());
    }

    @Test
    void attachmentsInDataModel()
    {
        // Anchor A1 only becomes active once the income is set, which is what makes attachments
        // possible here.
        session.setValue("/income", "/", "1");
        assertTrue(session.hasAttachments());
        // The map supplies file name, length as a string and creation time; the anchor id A1
        // supplies field code, form name, topic and control id.
        Attachment attachment = session.attachmentFromMap("A1",
                Map.of("filename", "receipt.pdf", "length", "2048", "created-at", 1717150000000L));
        assertEquals("F100", attachment.getFieldCode());
        assertEquals("Income", attachment.getFormName());
        assertEquals("taxStatement", attachment.getTopic());
        assertEquals("c1", attachment.getControlId());
        attachment.setUuidOriginal("original-blob");
        // Adding returns the element scope the attachment is stored under, which serves as its key
        // in later calls.
        String scope = session.addAttachment(attachment);

        Attachment stored = session.getAttachment(scope);
        assertEquals(scope, stored.getElementScope());
        assertEquals("receipt.pdf", stored.getFileName());
        // The length given as the string "2048" is read back as a number.
        assertEquals(2048, stored.getFileSize());
        assertEquals("A1", stored.getAnchorIdentifier());
        assertEquals("original-blob", stored.getUuidOriginal());
        stored.setComment("signed");
        // Writing the changed copy back under the same scope replaces the stored attachment.
        session.setAttachment(stored, scope);
        assertEquals("signed", session.getAttachments().get(0).getComment());

        session.removeAttachment(scope);
        assertTrue(session.getAttachments().isEmpty());
    }

    @Test
    void anchorsFromDefinitions()
    {
        // Without an income only A2 is active; setting it adds A1, and the list keeps A1 first.
        assertEquals(List.of("A2"), ids(session.getAnchors(Locale.GERMAN)));
        session.setValue("/income", "/", "1");
        List<AnchorInfo> anchors = session.getAnchors(Locale.GERMAN);
        assertEquals(List.of("A1", "A2"), ids(anchors));
        assertEquals("Beleg", anchors.get(0).getLabel());
        // The boolean splits anchors into two groups: A1 for true, A2 for false.
        assertEquals(List.of("A1"), ids(session.getAnchorsByMode(Locale.ENGLISH, true)));
        assertEquals(List.of("A2"), ids(session.getAnchorsByMode(Locale.ENGLISH, false)));
        assertEquals("Other", session.getAnchor(Locale.ENGLISH, "other").getLabel());
        assertEquals(List.of("A1"), ids(session.getAnchorsForStatement(Locale.ENGLISH, true)));
        // Lookup by key also works with a null second argument.
        assertEquals("F200", session.findAnchor(new AnchorKey("A2"), null).getFieldCode());
    }

    @Test
    void consistencyProblems()
    {
        // 250000 is within the field's maximum of 1000000 but breaks the consistency rule limiting
        // income to 100000.
        session.setValue("/income", "/", "250000");
        List<ConsistencyProblem> problems = session.getConsistencyProblems(Locale.ENGLISH, false, null);
        assertEquals(1, problems.size());
        ConsistencyProblem problem = problems.get(0);
        // The message formats both numbers for English with grouping separators.
        assertEquals("Income 250,000 is above 100,000", problem.getMessage());
        assertEquals("/income/high", problem.getPath());
        assertEquals("/", problem.getScope());
        assertEquals(1, problem.getSeverity());
        assertFalse(problem.isValid());
        assertEquals("1020", problem.getSortKey());
        assertEquals("maximum", problem.getConstraints()[0].getName());
        assertEquals("100000", problem.getConstraints()[0].getValue());
        // The finding is matched by rule path and the root scope of a new data model, and yields
        // the rule's single constraint.
        assertEquals(1, session.getCaseConstraints(new ConsistencyFinding("/income/high",
                ((AttachmentModelFacade) session).createDataModel().getScope())).size());

        String child = session.insertElementScope("/children", "/").toString();
        // Under the SUBMISSION check mode only the required child name is reported, even though
        // the income is still above the limit.
        assertEquals(List.of("/children/name/required"), session.getConsistencyProblems(Locale.ENGLISH, false,
                Set.of(CheckMode.SUBMISSION)).stream().map(ConsistencyProblem::getPath).collect(Collectors.toList()));
        session.setValue("/children/name", child, "Anna");
        session.setValue("/income", "/", "50");
        // With the first argument true, only findings whose state changed are expected: the income
        // rule, now valid at 50.
        List<ConsistencyProblem> changes = session.getConsistencyProblems(Locale.ENGLISH, true, null);
        assertEquals(1, changes.size());
        assertEquals("/income/high", changes.get(0).getPath());
        assertTrue(changes.get(0).isValid());

        ConsistencyMode mode = new DefaultConsistencyMode();
        // Passing a consistency mode at creation makes the facade keep that very instance as its
        // rules.
        assertSame(mode, ((AttachmentModelFacade) new SessionProviderImpl().create(pkg, null, mode)).getConsistencyRules());
    }

    @Test
    void enumerations()
    {
        assertEquals(List.of("Mr", "Ms"), session.getEnumerationData("/title", "/").getValues().stream()
                .map(EnumerationValue::getValue).collect(Collectors.toList()));
        // The same values are reachable by enumeration name without a field or scope.
        assertEquals(List.of("Mr", "Ms"), session.getStaticEnumeration("titles"));
    }

    @Test
    void existingDataModelIsUpgraded()
    {
        InMemoryDataModel dataModel = new InMemoryDataModel();
        // Level 1 is below the package's level, so creating a session runs its upgrader on this
        // model.
        dataModel.setUpgradeLevel(1);
        Session upgraded = new SessionProviderImpl().create(pkg, dataModel);
        assertEquals(2, dataModel.getUpgradeLevel());
        // The upgrader leaves "Ms" in the title, which the session then reads from the upgraded
        // model.
        assertEquals("Ms", ((ScalarField) upgraded.getField("/title", "/")).getValue());

        upgraded.setValue("/income", "/", "42");
        // Metadata reflects field values; here only the income just set.
        assertEquals(Map.of("income", new BigDecimal("42")), upgraded.getMetaData());
        assertNotNull(upgraded.getAttachmentStore());
    }

    @Test
    void upgraderThatKeepsTheLevelFails()
    {
        // The package belongs to this test instance, so replacing its upgrader affects no other
        // test.
        pkg.setUpgrader((domainModel, context) -> { });
        InMemoryDataModel dataModel = new InMemoryDataModel();
        dataModel.setUpgradeLevel(1);
        // An upgrader that leaves the level at 1 makes session creation fail instead of going on
        // with an old model.
        assertThrows(UpgradeFailedException.class, () -> new SessionProviderImpl().create(pkg, dataModel));
    }

    @Test
    void domainErrors()
    {
        assertCode(ErrorCode.INVALID_DOMAIN_PATH, () -> session.getField("/unknown", "/"));
        assertCode(ErrorCode.INVALID_DOMAIN_PATH, () -> session.setValue("/unknown", "/", "1"));
        // Scope "99" was never inserted, so writing under it is refused as an invalid scope.
        assertCode(ErrorCode.INVALID_SCOPE_ID, () -> session.setValue("/children/name", "99", "Anna"));
        assertCode(ErrorCode.INVALID_SCOPE_ID, () -> session.getElementScopes("/children", "99"));
        // Enumeration data only exists for scalar fields; asking an array field is an entity-type
        // error.
        assertCode(ErrorCode.INVALID_ENTITY_TYPE, () -> session.getEnumerationData("/children", "/"));
    }

    private static void assertCode(ErrorCode code, Executable executable)
    {
        // Returns nothing; it fails unless the call throws a DomainException with exactly this
        // code.
        assertEquals(code, assertThrows(DomainException.class, executable).getErrorCode());
    }

    private static List<String> ids(List<AnchorInfo> anchors)
    {
        // Reduces anchors to their identifiers so order and membership compare in one list.
        return anchors.stream().map(AnchorInfo::getIdentifier).collect(Collectors.toList());
    }
}
