/*
 * Checks TemplateFinder over templates and a menu loaded from classpath XML by TemplateConverter
 * and registered through the attachment-side TemplateRegistry. The converted models are collected
 * in the model-side TemplateRegistry, which is registered and unregistered as one bundle. A
 * MessageBundle backed by a fixed text map supplies labels, search terms and descriptions, and the
 * session from TestModule serves as DomainContext for menus and searches. Tests cover
 * registration, menu building over array element scopes, text search scoring, field-to-template
 * matching, scope id rewriting and argument checks.
 */
package com.beltavia.taxcloud.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.datamodel.impl.InMemoryDataModel;
import com.beltavia.core.domain.DomainException;
import com.beltavia.taxcloud.i.converter.TemplateConverter;
import com.beltavia.taxcloud.model.MenuModel;
import com.beltavia.taxcloud.model.TemplateModel;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.MenuEntry;
import com.beltavia.taxcloud.service.MessageBundle;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.session.Session;
import com.beltavia.taxcloud.template.repository.QueryParams;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TemplateFinderTest
{
    static final Map<String, String> TEXTS = Map.of("tax.label", "Tax return", "child.title", "Child {0}",
            "tax.search", "income tax return", "tax.description", "Your return", "income.label", "Taxable income",
            "child.description", "Income of a child", "tpl.tax.born.searchTag", "birthday");
    /**
     * Model, language and arguments are ignored, so texts such as "Child {0}" come back with the
     * placeholder unfilled; a null key gives null.
     */
    static final MessageBundle MESSAGES = (model, language, key, args) -> key == null ? null : TEXTS.get(key);

    private final Session session = new SessionProviderImpl().create(TestModule.create(), null);
    private final DomainContext ctx = (DomainContext) session;
    /**
     * Fully qualified because the test also uses the attachment package's class of the same simple
     * name.
     */
    private final com.beltavia.taxcloud.model.registry.TemplateRegistry bundle = new com.beltavia.taxcloud.model.registry.TemplateRegistry();
    private final TemplateRegistry registry = new TemplateRegistry();
    private final TemplateFinder finder = new TemplateFinder();

    TemplateFinderTest() throws Exception
    {
        TemplateConverter converter = new TemplateConverter();
        for (String name : Arrays.asList("tax.xml", "child.xml"))
        {
            bundle.add(converter.convertTemplate(getClass().getResourceAsStream("/templates/" + name)));
        }
        bundle.add(menu());
        registry.registerTemplates(bundle);
        finder.setTemplateRepository(registry);
        finder.setResolver(MESSAGES);
    }

    private MenuModel menu() throws Exception
    {
        MenuModel menu = new TemplateConverter().convertMenu(getClass().getResourceAsStream("/templates/taxmenu.xml"));
        // Setting the model id is what makes the menu appear among the template ids listed for
        // "income-2024".
        menu.setModelId("income-2024");
        return menu;
    }

    @Test
    void registersTemplatesAndMenus() throws Exception
    {
        assertEquals("tax", ((TemplateModel) registry.getTemplate("tpl.tax")).getId());
        // Only the menu is listed under the model id; the two templates do not appear there.
        assertEquals(List.of("menu.tax"), registry.getTemplateIds("income-2024"));
        registry.unregisterTemplates(bundle);
        assertEquals(List.of(), registry.getTemplateIds("income-2024"));
        // Once unregistered, asking for a template fails with UNKNOWN_TEMPLATE rather than
        // returning null.
        DomainException e = assertThrows(DomainException.class, () -> registry.getTemplate("tpl.tax"));
        assertEquals(DomainException.ErrorCode.UNKNOWN_TEMPLATE, e.getErrorCode());

        registry.registerTemplates(bundle);
        com.beltavia.taxcloud.model.registry.TemplateRegistry newer = new com.beltavia.taxcloud.model.registry.TemplateRegistry();
        newer.add(menu());
        registry.registerTemplates(newer);
        registry.unregisterTemplates(bundle);
        // The same menu was registered again by a second bundle, so unregistering the first bundle
        // keeps it listed.
        assertEquals(List.of("menu.tax"), registry.getTemplateIds("income-2024"));
    }

    @Test
    void buildsMenuWithRepeatedEntries()
    {
        for (String name : Arrays.asList("Anna", "Ben"))
        {
            ElementScope child = session.insertElementScope("/children", "/");
            // The two children get scope ids 1 and 2, which reappear as scope ids of the menu
            // entries.
            session.setValue("/children/name", child.toString(), name);
        }
        List<MenuEntry> menu = finder.buildMenu("menu.tax", ctx, MESSAGES, null);
        // Each entry reads id, scope id, title and parent ids; the child template is listed once
        // per element scope, with the child's name filling the title.
        assertEquals(Arrays.asList("tpl.tax:/:Tax return:[]", "tpl.child:1:Child Anna:[tpl.tax]",
                "tpl.child:2:Child Ben:[tpl.tax]", "tpl.child:/:Tax return:[tpl.tax]"), menu.stream().map(e -> e.getId() + ":" + e.getScopeId() + ":"
                        + e.getDisplayTitle() + ":" + e.getParents().stream().map(MenuEntry::getId).collect(Collectors.toList()))
                        .collect(Collectors.toList()));
        assertEquals("Ben", menu.get(2).getScopeValue());
    }

    @Test
    void searchesTagsLabelsDescriptionsAndEnumerations()
    {
        // Each result reads template id, score and best match; a label match scores 1.0, a match
        // on the child's name field 0.8.
        assertEquals(Arrays.asList("tpl.tax:1.0:income", "tpl.child:0.8:name"), search("income"));
        // "mister" is found through the English label of the title enumeration value.
        assertEquals(Arrays.asList("tpl.tax:0.8:title"), search("mister"));
        // The search tag text is keyed by template id plus field, so "birthday" finds tpl.tax with
        // best match p1.
        assertEquals(Arrays.asList("tpl.tax:1.0:p1"), search("birthday"));
        // Blank search text gives no results rather than matching everything.
        assertEquals(List.of(), search(" "));
    }

    private List<String> search(String text)
    {
        QueryParams query = new QueryParams();
        query.setSearchText(text);
        query.setLanguage("en");
        return finder.searchSortedResults("menu.tax", query, ctx).stream()
                .map(r -> r.getContentId() + ":" + r.getScore() + ":" + r.getBestMatch()).collect(Collectors.toList());
    }

    @Test
    void findsWhereFieldsAreEdited()
    {
        assertEquals(List.of("tpl.tax"), finder.findMatchingTemplateIds("income-2024", "/income", true));
        assertEquals(List.of("tpl.child"), finder.findMatchingTemplateIds("income-2024", "/children/name", true));
        assertTrue(finder.templateMatchesPath("tpl.tax", "/birthday", true));
        // The tax field is calculated, so it only counts for tpl.tax when the last argument is
        // false.
        assertFalse(finder.templateMatchesPath("tpl.tax", "/tax", true));
        assertTrue(finder.templateMatchesPath("tpl.tax", "/tax", false));
        // The path runs from the menu's top template down to the requested one.
        assertEquals(Arrays.asList("tpl.tax", "tpl.child"), finder.findMenuPath("menu.tax", "tpl.child"));
    }

    @Test
    void rewritesScopeIds()
    {
        InMemoryDataModel dataModel = new InMemoryDataModel();
        ElementScope scope = new ElementScope("a12", null, null);
        // A quoted rule maps the prefix and keeps the digits at the # marker: scope a12 becomes
        // b12.
        assertEquals("b12", RewriteRules.applyRewriteRule(dataModel, scope, "\"a#\"=\"b#\"").toString());
        assertEquals(scope, RewriteRules.applyRewriteRule(dataModel, scope, " "));
        // A blank rule or one with more than one "=" returns the scope unchanged.
        assertEquals(scope, RewriteRules.applyRewriteRule(dataModel, scope, "a#=b#=c#"));
    }

    @Test
    void refusesUnknownAndMissingArguments()
    {
        assertEquals(DomainException.ErrorCode.UNKNOWN_TEMPLATE, assertThrows(DomainException.class,
                () -> finder.findMatchingTemplateIds("income-2023", "/income", true)).getErrorCode());
        assertThrows(AttachmentNotFoundException.class, () -> finder.buildMenu("menu.none", ctx, MESSAGES, null));
        // A template id that is not a menu is refused as an argument error, unlike an unknown menu
        // id.
        assertThrows(IllegalArgumentException.class, () -> finder.buildMenu("tpl.tax", ctx, MESSAGES, null));
        assertThrows(IllegalArgumentException.class, () -> finder.findMatchingTemplateIds("", "/income", true));
        assertThrows(IllegalArgumentException.class, () -> finder.templateMatchesPath("tpl.tax", null, true));
        assertThrows(IllegalArgumentException.class, () -> finder.findMenuPath("menu.tax", ""));
    }
}
