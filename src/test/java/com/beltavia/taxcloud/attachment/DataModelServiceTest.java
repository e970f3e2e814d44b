/*
 * Drives DataModelService against an in-memory H2 database through JPA, covering create, load,
 * save, delete, session locking, filtering with summaries, files, submissions and encryption at
 * rest. Each test makes its own users with random ids through user(), and its own data models
 * through dto(), which builds the model in a real session. The service is wired by service(),
 * which sets the JPA template, the attachment DAO and the algorithm key, with configureAlgorithm
 * last. The database is static and kept open by DB_CLOSE_DELAY=-1, so rows written by one test
 * stay visible to the next. Tests therefore check results by their own ids, and each filter is
 * scoped to a user whose models that test alone created.
 */
package com.beltavia.taxcloud.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.core.consistency.io.binary.ConsistencyData;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.DomainException;
import com.beltavia.taxcloud.dto.AccessTokenDto;
import com.beltavia.taxcloud.dto.DataModelDto;
import com.beltavia.taxcloud.dto.DataModelFilter;
import com.beltavia.taxcloud.dto.DataModelSummaryDto;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.persistence.entity.DataModelAcl;
import com.beltavia.taxcloud.persistence.entity.DataModelEntity;
import com.beltavia.taxcloud.persistence.entity.DataModelSessionEntity;
import com.beltavia.taxcloud.persistence.entity.UserEntity;
import com.beltavia.taxcloud.service.AccessMode;
import com.beltavia.taxcloud.service.SessionState;
import com.beltavia.taxcloud.service.exception.AccessException;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.service.exception.TaggedException;
import com.beltavia.taxcloud.service.exception.TokenInUseException;
import com.beltavia.taxcloud.session.Session;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.Persistence;

import org.apache.aries.jpa.support.impl.ResourceLocalJpaTemplate;
import org.apache.aries.jpa.template.JpaTemplate;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class DataModelServiceTest
{
    /**
     * One factory for the whole class: JPA here, the ACL rows written in sessionsLockTheDataModel
     * and the entity lookups in the delete tests all hit the same database the service uses.
     */
    private static final JpaTemplate JPA = new ResourceLocalJpaTemplate(Persistence.createEntityManagerFactory("taxcloud",
            Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:datamodels;DB_CLOSE_DELAY=-1", "javax.persistence.jdbc.user", "sa")));
    /**
     * A null key configures the default algorithm; encryptedDataModels shows that this service
     * cannot load rows written with AES256.
     */
    private final DataModelService service = service(null);
    private final UUID user = user("Anna", "anna");

    @Test
    void createAndLoad()
    {
        // The metadata carries both an ahvNumber and a taxId, so the test can check that they are
        // stored differently.
        DataModelDto dto = dto("income-2024", Map.of("ahvNumber", "7561234567897", "taxId", "CHE-123.456.789"));
        service.create(dto, user);

        DataModelDto loaded = service.load(dto.getId(), user, AccessMode.READ_ONLY);
        assertEquals("Anna", loaded.getName());
        assertSameModel(dto.getModel(), loaded.getModel());
        // The model from dto() always produces consistency findings, so this guards the next
        // assertion against passing on two empty lists.
        assertFalse(dto.getConsistency().getFindings().isEmpty());
        assertEquals(dto.getConsistency().getFindings(), loaded.getConsistency().getFindings());
        assertEquals("CHE-123.456.789", loaded.getMetaData().get("taxId"));
        // The ahvNumber is taken out of the stored metadata and kept only as the SHA-256 hex of
        // its digits, while taxId stays in the metadata and is also kept in a separate field with
        // its punctuation stripped.
        assertFalse(loaded.getMetaData().containsKey("ahvNumber"));
        assertEquals(DigestUtils.sha256Hex("7561234567897"), loaded.getAhvNumber());
        assertEquals("CHE123456789", loaded.getTaxId());
        // Filtering by the dotted form still matches, so the filter must strip the dots before
        // hashing: "756.1234.5678.97" becomes "7561234567897", whose hash equals the stored one.
        assertEquals(List.of(dto.getId()), ids(filter(user, f -> f.setAhvNumber("756.1234.5678.97"))));
        // The save sends the same DTO with the plain number again, and the filter after it shows
        // the stored hash is unchanged by an update.
        service.save(dto, user);
        assertEquals(List.of(dto.getId()), ids(filter(user, f -> f.setAhvNumber("7561234567897"))));

        // This user has no first name, and the loaded name falls back to the username.
        UUID bert = user(null, "bert");
        DataModelDto other = dto("income-2024", null);
        service.create(other, bert);
        assertEquals("bert", service.load(other.getId(), bert, AccessMode.READ_ONLY).getName());
    }

    @Test
    void tokenOpensOneDataModel()
    {
        AccessTokenDto token = new AccessTokenDto();
        token.setToken(UUID.randomUUID().toString());
        token.setTokenType("LINK");
        DataModelDto first = service.createWithToken(dto("income-2024", null), user, token);
        // While the first data model exists, a second create with the same token is refused.
        assertThrows(TokenInUseException.class, () -> service.createWithToken(dto("income-2024", null), user, token));

        // A soft delete (false) is enough to free the token, and the reused token then yields the
        // new model's own id.
        service.delete(first, user, false);
        DataModelDto second = dto("income-2024", null);
        assertEquals(second.getId(), service.createWithToken(second, user, token).getId());
    }

    @Test
    void sessionsLockTheDataModel()
    {
        DataModelDto dto = dto("income-2024", null);
        service.create(dto, user);
        UUID other = user("Carl", "carl");
        // The ACL grants the second user read and write, so the failures that follow come from the
        // session lock and not from missing rights.
        JPA.tx(em -> {
            DataModelAcl acl = new DataModelAcl();
            acl.setDataModelId(dto.getId());
            acl.setUserId(other);
            acl.setRead(true);
            acl.setWrite(true);
            em.persist(acl);
        });
        // Sets a value on the root scope and saves it, so the round trip below also shows that a
        // save writes model changes.
        dto.getModel().setValue(dto.getModel().getRootScope(), "/income", null, new BigDecimal("42"));
        service.save(dto, user);
        assertEquals(new BigDecimal("42"), value(service.load(dto.getId(), user, AccessMode.READ_ONLY), "/income"));

        // The save by the user who created the model opened a session for them, so a write by the
        // other user fails with a tag holding the holder's id.
        assertEquals(user.toString(), assertThrows(TaggedException.class, () -> service.save(dto, other)).getTag());
        assertEquals(user.toString(), assertThrows(TaggedException.class,
                () -> service.load(dto.getId(), other, AccessMode.NORMAL)).getTag());
        // KICKOUT takes the session over, so the other user can then save and the first user
        // becomes the one locked out, with the tag now naming the other user.
        service.load(dto.getId(), other, AccessMode.KICKOUT);
        service.save(dto, other);
        assertEquals(other.toString(), assertThrows(TaggedException.class, () -> service.save(dto, user)).getTag());

        // Once the session is closed, a save is still refused, but with an empty tag instead of a
        // user id.
        service.close(dto.getId(), SessionState.CLOSED);
        assertEquals("", assertThrows(TaggedException.class, () -> service.save(dto, other)).getTag());
    }

    @Test
    void deleteHidesThenRemoves()
    {
        DataModelDto hidden = dto("income-2024", null);
        DataModelDto removed = dto("income-2024", null);
        service.create(hidden, user);
        service.create(removed, user);

        // A soft delete only sets the deleted flag: the row is still found by id but is left out
        // of filter results.
        service.delete(hidden, user, false);
        assertEquals(List.of(removed.getId()), ids(filter(user, f -> { })));
        assertTrue(JPA.txExpr(em -> em.find(DataModelEntity.class, hidden.getId())).isDeleted());

        // A hard delete removes the entity and every session row that points at it, as the count
        // query checks.
        service.delete(removed, user, true);
        assertNull(JPA.txExpr(em -> em.find(DataModelEntity.class, removed.getId())));
        assertEquals(0L, (long) JPA.txExpr(em -> em.createQuery("select count(s) from DataModelSession s where s.dataModelId = :id", Long.class)
                .setParameter("id", removed.getId()).getSingleResult()));
        assertTrue(filter(user, f -> { }).isEmpty());
    }

    @Test
    void filterSummaries() throws InterruptedException
    {
        DataModelDto income = dto("income-2024", Map.of("taxId", "CHE-1", "vatNumber", "CHE-2 MWST"));
        DataModelDto wealth = dto("wealth-2024", null);
        service.create(income, user);
        service.create(wealth, user);
        Thread.sleep(20);
        service.save(income, user);
        Date print = new Date(1700000000000L), sent = new Date(1710000000000L), receipt = new Date(1710000500000L);
        submission(income, "READY", "OFFICIAL_PRINT", print, null);
        submission(income, "READY", "TAX", sent, receipt);
        // The FAILED submission is the newest, yet the summary below counts two and reports the
        // TAX date as the last submission, so failed submissions are left out of both.
        submission(income, "FAILED", "TAX", new Date(), null);

        List<DataModelSummaryDto> all = filter(user, f -> { });
        assertEquals(List.of(income.getId(), wealth.getId()), ids(all));
        DataModelSummaryDto summary = all.get(0);
        assertEquals("income-2024", summary.getModel());
        assertEquals(2, summary.getSubmissionCount());
        assertEquals(sent, summary.getLastSubmissionTimestamp());
        assertEquals(receipt, summary.getLastReceiptTimestamp());
        // The OFFICIAL_PRINT submission gives its own timestamp to the summary, separate from the
        // TAX submission and receipt timestamps.
        assertEquals(print, summary.getOfficialPrintTimestamp());
        assertEquals("CHE-1", summary.getMetaData().get("taxId"));

        assertEquals(List.of(income.getId()), ids(filter(user, f -> f.setTaxId("CHE-1"))));
        assertEquals(List.of(income.getId()), ids(filter(user, f -> f.setVatNumber("CHE-2 MWST"))));
        assertEquals(List.of(wealth.getId()), ids(filter(user, f -> f.setModels(List.of("wealth-2024")))));
        assertEquals(List.of(wealth.getId()), ids(filter(user, f -> f.setId(wealth.getId()))));
        Thread.sleep(20);
        service.save(wealth, user);
        // With wealth now newest, limit 1 keeps only wealth and offset 1 skips it, leaving income.
        assertEquals(List.of(wealth.getId()), ids(filter(user, f -> f.setLimit(1))));
        assertEquals(List.of(income.getId()), ids(filter(user, f -> f.setOffset(1))));
        // A fresh user with no models and no ACL gets an empty list, so filtering is limited to
        // the given user.
        assertTrue(filter(user("Dora", "dora"), f -> { }).isEmpty());
    }

    @Test
    void files()
    {
        // The id belongs to no stored data model, so files can be added and found without one.
        UUID dataModelId = UUID.randomUUID();
        AttachmentDto file = new AttachmentDto();
        file.setDmId(dataModelId);
        file.setRef("receipt-1");
        file.setBlobName("blob-1");
        file.setMetadata(Map.of("fileName", "receipt.pdf"));
        service.addFile(file);

        AttachmentDto found = service.findFile("receipt-1", dataModelId);
        assertEquals(file.getId(), found.getId());
        assertEquals("blob-1", found.getBlobName());
        assertEquals("receipt.pdf", found.getMetadata().get("fileName"));
        assertEquals(1, service.listFiles(dataModelId).size());

        service.removeFile(file);
        // After removeFile, findFile returns null instead of throwing, and the list for the model
        // is empty.
        assertNull(service.findFile("receipt-1", dataModelId));
        assertTrue(service.listFiles(dataModelId).isEmpty());
    }

    @Test
    void submissions()
    {
        DataModelDto dto = dto("income-2024", null);
        // This DTO is never created through the service; the submission is stored and read by the
        // model id alone.
        submission(dto, "READY", "TAX", new Date(1710000000000L), null);
        List<SubmissionDto> all = service.getSubmissions(dto.getId());
        assertEquals(1, all.size());

        SubmissionDto submission = service.getSubmission(all.get(0).getId());
        assertEquals(dto.getId().toString(), submission.getDataModelId());
        assertEquals("READY", submission.getStatus());
        assertEquals(user.toString(), submission.getSubmitterId());
        assertEquals("tax.pdf", submission.getMetaData().get("document"));

        service.deleteSubmission(submission.getId());
        assertNull(service.getSubmission(submission.getId()));
    }

    @Test
    void encryptedDataModels()
    {
        // The key is the Base64 text of a 32-byte SHA-256 digest, which configureAlgorithm takes
        // to switch the service to AES256.
        DataModelService encrypting = service(Base64.getEncoder().encodeToString(DigestUtils.sha256("key")));
        DataModelDto dto = dto("income-2024", null);
        encrypting.create(dto, user);

        assertEquals("AES256", JPA.txExpr(em -> em.find(DataModelEntity.class, dto.getId())).getAlgorithm());
        assertSameModel(dto.getModel(), encrypting.load(dto.getId(), user, AccessMode.READ_ONLY).getModel());
        // The service without a key reads the stored algorithm name and fails with
        // UNKNOWN_ALGORITHM instead of trying to decode the bytes.
        assertEquals(DomainException.ErrorCode.UNKNOWN_ALGORITHM, assertThrows(DomainException.class,
                () -> service.load(dto.getId(), user, AccessMode.READ_ONLY)).getErrorCode());
    }

    @Test
    void errors()
    {
        DataModelDto dto = dto("income-2024", null);
        service.create(dto, user);
        UUID stranger = user("Emil", "emil");
        assertThrows(AccessException.class, () -> service.save(dto, stranger));
        // A user without rights gets an AccessException on save, but load returns null instead of
        // throwing.
        assertNull(service.load(dto.getId(), stranger, AccessMode.READ_ONLY));
        // A DTO that was never created cannot be saved; the service reports it as not found.
        assertThrows(AttachmentNotFoundException.class, () -> service.save(dto("income-2024", null), user));

        service.close(dto.getId(), SessionState.CLOSED);
        // A second close finds no open session to close, and OUTDATED is refused as an argument to
        // close.
        assertThrows(AttachmentNotFoundException.class, () -> service.close(dto.getId(), SessionState.CLOSED));
        assertThrows(IllegalArgumentException.class, () -> service.close(dto.getId(), SessionState.OUTDATED));
    }

    /**
     * Shared by the field service and encryptedDataModels, so both services write to the same
     * database.
     */
    private static DataModelService service(String key)
    {
        DataModelService service = new DataModelService();
        service.setJpaTemplate(JPA);
        service.setAttachmentDao(new JpaAttachmentDao());
        service.configureAlgorithm(key);
        return service;
    }

    /**
     * Persists the user in its own transaction and returns the id that the service methods take.
     */
    private static UUID user(String firstName, String username)
    {
        UserEntity user = new UserEntity();
        user.setId(UUID.randomUUID());
        user.setFirstName(firstName);
        user.setUsername(username);
        JPA.tx(em -> em.persist(user));
        return user.getId();
    }

    /** a data model made through a session: income above the limit and a child without a name */
    private static DataModelDto dto(String modelKey, Map<String, Object> metaData)
    {
        // The session is built from the test module with no extra context, so every DTO starts
        // from the same model.
        Session session = new SessionProviderImpl().create(TestModule.create(), null);
        session.setValue("/income", "/", "200000");
        // insertElementScope returns the new child scope, and its toString is the scope id that
        // setValue expects.
        session.setValue("/children/name", session.insertElementScope("/children", "/").toString(), "Lea");
        // A second child without a name is inserted and left empty.
        session.insertElementScope("/children", "/");
        // The session returned by the provider is an AttachmentModelFacade, which is the only way
        // here to reach its DataModel.
        DataModel model = ((AttachmentModelFacade) session).getDataModel();
        DataModelDto dto = new DataModelDto();
        dto.setId(UUID.randomUUID());
        dto.setModel(model);
        dto.setModelKey(modelKey);
        dto.setConsistency(new ConsistencyData());
        // The findings are copied into a fresh ConsistencyData so the DTO carries what the model
        // reported at build time, for createAndLoad to compare after loading.
        dto.getConsistency().getFindings().addAll(model.getConsistencyState().getFindings());
        dto.setMetaData(metaData);
        return dto;
    }

    private void submission(DataModelDto dto, String status, String category, Date sent, Date receipt)
    {
        SubmissionDto submission = new SubmissionDto();
        submission.setDataModelId(dto.getId().toString());
        submission.setStatus(status);
        submission.setCategory(category);
        // Every submission is filed under the test's own user, which the submissions test reads
        // back as the submitter id.
        submission.setSubmitterId(user.toString());
        submission.setSubmissionTimestamp(sent);
        submission.setReceiptTimestamp(receipt);
        submission.setMetaData(Map.of("document", "tax.pdf"));
        service.addSubmission(submission);
    }

    private List<DataModelSummaryDto> filter(UUID userId, Consumer<DataModelFilter> criteria)
    {
        DataModelFilter filter = new DataModelFilter();
        filter.setUserId(userId);
        // The user id is set before the criteria run, so every filter in these tests is scoped to
        // a user unless a lambda changes it.
        criteria.accept(filter);
        return service.filter(filter);
    }

    private static List<UUID> ids(List<DataModelSummaryDto> summaries)
    {
        return summaries.stream().map(DataModelSummaryDto::getId).collect(Collectors.toList());
    }

    private static Object value(DataModelDto dto, String path)
    {
        return dto.getModel().getValue(dto.getModel().getRootScope(), path, null);
    }

    private static void assertSameModel(DataModel expected, DataModel actual)
    {
        assertEquals(expected.getDomainModelId(), actual.getDomainModelId());
        assertEquals(expected.getUpgradeLevel(), actual.getUpgradeLevel());
        // Children are compared as element scopes and then by the first child's name, since the
        // expected model has one named child and one without a name.
        List<ElementScope> children = actual.getElements(actual.getRootScope(), "/children");
        assertEquals(expected.getElements(expected.getRootScope(), "/children"), children);
        assertEquals("Lea", actual.getValue(children.get(0), "/children/name", null));
        // Only these three root paths are compared; other paths in the model are not checked.
        for (String path : List.of("/income", "/tax", "/title"))
        {
            assertEquals(expected.getValue(expected.getRootScope(), path, null), actual.getValue(actual.getRootScope(), path, null));
        }
    }
}
