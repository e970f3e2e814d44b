/*
 * Tests DatamodelViewPresenter, which turns a template and a session's data model into a
 * DataForView holding lookups, enum values, attachments and anchor items. The constructor loads
 * three templates from the classpath, converts them and registers them, and binds the test module
 * as the only domain model. Attachments come from a real AttachmentServiceImpl backed by a blob
 * store in a temporary folder and an in-memory H2 database. Each test fills the session context,
 * asks the presenter for a template by id, and flattens the result into strings to compare.
 */
package com.beltavia.taxcloud.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.DomainException;
import com.beltavia.core.domain.DomainException.ErrorCode;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.dto.AnchorItem;
import com.beltavia.taxcloud.dto.DataForView;
import com.beltavia.taxcloud.dto.FieldInfo;
import com.beltavia.taxcloud.dto.ScalarField;
import com.beltavia.taxcloud.i.converter.TemplateConverter;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.thumbnail.dao.ThumbnailService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Persistence;

import org.apache.aries.jpa.support.impl.ResourceLocalJpaTemplate;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatamodelViewPresenterTest
{
    /**
     * JUnit injects the folder only after the constructor has run, which is why the blob store is
     * wired in wireAttachments and not in the constructor.
     */
    @TempDir
    File dir;
    private final DomainModelPackage module = TestModule.create();
    private final DomainContext ctx = (DomainContext) new SessionProviderImpl().create(module, null);
    private final UUID dmId = UUID.randomUUID();
    private final DatamodelViewPresenter presenter = new DatamodelViewPresenter();
    private final AttachmentServiceImpl attachments = new AttachmentServiceImpl();

    DatamodelViewPresenterTest() throws Exception
    {
        // The registry from the model package collects the converted templates as a bundle, and
        // the package's own TemplateRegistry then takes that bundle in one call.
        com.beltavia.taxcloud.model.registry.TemplateRegistry bundle = new com.beltavia.taxcloud.model.registry.TemplateRegistry();
        TemplateConverter converter = new TemplateConverter();
        // bad.xml is loaded with the others so that refusesUnknownPathsAndTemplates can reach it
        // as tpl.bad.
        for (String name : List.of("view.xml", "child.xml", "bad.xml"))
        {
            bundle.add(converter.convertTemplate(getClass().getResourceAsStream("/templates/" + name)));
        }
        TemplateRegistry templates = new TemplateRegistry();
        templates.registerTemplates(bundle);
        DomainModelRegistry models = new DomainModelRegistry();
        models.bindModel(module);
        presenter.setDatamodelSource(templates);
        presenter.setModelProvider(models);
        presenter.setContentService(attachments);
    }

    @BeforeEach
    void wireAttachments()
    {
        BlobStore blobs = new BlobStore(dir);
        attachments.setStorage(blobs);
        attachments.setThumbnailService(new ThumbnailService(blobs));
        attachments.setBucketName("attachments");
        attachments.setThumbnailBucketName("thumbnails");
        attachments.setJpaTemplate(new ResourceLocalJpaTemplate(Persistence.createEntityManagerFactory("taxcloud",
                Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:view;DB_CLOSE_DELAY=-1", "javax.persistence.jdbc.user", "sa"))));
        attachments.setAttachmentDao(new JpaAttachmentDao());
    }

    @Test
    void presentsWholeModelAndOneScope() throws Exception
    {
        ctx.setValue("/title", "/", "Mr");
        ctx.setValue("/income", "/", new BigDecimal("50000"));
        ElementScope child = ctx.insertElementScope("/children", "/");
        ctx.setValue("/children/name", child.toString(), "Anna");
        // storeUpload adds an element under /receipts and returns its scope id; the length given
        // here matches the four bytes of "scan".
        String receipt = attachments.storeUpload(dmId, null, "/receipts", "/", new ByteArrayInputStream("scan".getBytes()),
                Map.of("filename", "receipt.txt", "length", 4L), ctx);
        // The ref is generated by the upload, so the test reads it back from the model to build
        // the expected lookup and attachment.
        String ref = (String) ((ScalarField) ctx.getField("/receipts/ref", receipt)).getValue();

        // A null scope asks for the whole model, and the view's scope id is then the root scope.
        DataForView view = presenter.getDataForView("tpl.view", dmId, ctx, null, Locale.ENGLISH, null);
        assertEquals(ctx.getDataModel().getRootScope().toString(), view.getScopeId());
        // Lookups keep the template's order and its duplicates, so /title appears twice; /tax is
        // derived by the model from the income of 50000; group paths such as /children carry no
        // value, and the child's scope prints as 1.
        assertEquals(List.of("/title@/=Mr", "/title@/=Mr", "/tax@/=5000", "/children@/", "/children/name@1=Anna", "/receipts@/",
                "/receipts/ref@" + receipt + "=" + ref, "/income@/=50000"), lookups(view));
        // Each enum value pairs with the label found for English; titles.Ms has none, so its label
        // is null.
        assertEquals(List.of("titles.Mr:Mister", "titles.Ms:null", "@titles.Mr:Title Mister", "@titles.Ms:Title Madam"),
                view.getEnumValues().stream().map(e -> e.getValue() + ":" + e.getLabel()).collect(Collectors.toList()));
        AttachmentDto attachment = view.getAttachments().get(0);
        assertEquals(List.of(ref, "receipt.txt"), List.of(attachment.getRef(), attachment.getMetadata().get("fileName")));
        // The view copies the file name into the fileName metadata but leaves the blob name out.
        assertNull(attachment.getBlobName());
        // With no tax statements in the model, A3 still yields one item with null path,
        // description and fields and sort 0.
        assertEquals(List.of("A1:MANDATORY:/receipts:1:Receipt:[/income=50000]", "A2:OPTIONAL:/attachmentsHolder/documents:2:Other:[]",
                "A3:MANDATORY:null/null:0:null:null"),
                view.getAnchors().stream().map(DatamodelViewPresenterTest::anchor).collect(Collectors.toList()));

        // Asking for one scope with the child template returns only that scope's lookups, with
        // neither anchors nor attachments.
        DataForView one = presenter.getDataForView("tpl.child", dmId, ctx, child, Locale.ENGLISH, null);
        assertEquals(List.of("/children/name@1=Anna"), lookups(one));
        assertNull(one.getAnchors());
        assertNull(one.getAttachments());
    }

    @Test
    void givesEachAnchorInstanceAnItem()
    {
        for (String statement : List.of("CH-1", "CH-2"))
        {
            // Each statement gets its own element scope, so the model has two statements for the
            // A3 anchor.
            ctx.setValue("/taxStatements/taxStatement/id", ctx.insertElementScope("/taxStatements/taxStatement", "/").toString(), statement);
        }
        DataForView view = presenter.getDataForView("tpl.view", dmId, ctx, null, Locale.ENGLISH, null);
        // A3 yields one item per statement, with sorts 2 and 3 and the statement id as its only
        // field, instead of the single empty item seen when no statement exists.
        assertEquals(List.of("A3:MANDATORY:null/null:2:null:[/taxStatements/taxStatement/id=CH-1]",
                "A3:MANDATORY:null/null:3:null:[/taxStatements/taxStatement/id=CH-2]"), view.getAnchors().stream()
                        .filter(item -> item.getAnchorId().equals("A3")).map(DatamodelViewPresenterTest::anchor).collect(Collectors.toList()));
    }

    @Test
    void refusesUnknownPathsAndTemplates()
    {
        // A template naming a path the module lacks fails with INVALID_DOMAIN_PATH, while an
        // unknown template id fails with UNKNOWN_TEMPLATE.
        assertEquals(ErrorCode.INVALID_DOMAIN_PATH, assertThrows(DomainException.class,
                () -> presenter.getDataForView("tpl.bad", dmId, ctx, null, Locale.ENGLISH, null)).getErrorCode());
        assertEquals(ErrorCode.UNKNOWN_TEMPLATE, assertThrows(DomainException.class,
                () -> presenter.getDataForView("tpl.none", dmId, ctx, null, Locale.ENGLISH, null)).getErrorCode());
    }

    private static List<String> lookups(DataForView view)
    {
        return view.getLookups().stream().map(DatamodelViewPresenterTest::lookup).collect(Collectors.toList());
    }

    private static String lookup(FieldInfo field)
    {
        // Writes path@scope and adds =value only for scalar fields, so group entries end at the
        // scope.
        return field.getPath() + "@" + field.getScope() + (field instanceof ScalarField ? "=" + ((ScalarField) field).getValue() : "");
    }

    private static String anchor(AnchorItem item)
    {
        // Null fields print as null, unlike an empty list, which prints as []; the tests rely on
        // this to tell the two apart.
        return item.getAnchorId() + ":" + item.getModalityType() + ":" + item.getAnchorPath() + ":" + item.getSort() + ":"
                + item.getDescription() + ":" + (item.getFields() == null ? null
                        : item.getFields().stream().map(f -> f.getDomainPath() + "=" + f.getValue()).collect(Collectors.toList()));
    }
}
