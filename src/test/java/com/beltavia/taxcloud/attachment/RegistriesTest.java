/*
 * Checks the registries that resolve domain models, enumeration labels, translations, lookup
 * values and context help for the module built by TestModule. Each test gets a fresh instance, so
 * the registry, lookup registry and the shared list of asked lookup ids start empty, with only the
 * module's model bound. Test lookup providers record every id they are asked for in that list,
 * which lets tests assert the order in which providers are consulted. Translation and help tests
 * register lookups first and packs second, and expect a lookup answer to win over any pack.
 */
package com.beltavia.taxcloud.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.core.domain.DomainException;
import com.beltavia.core.domain.DomainException.ErrorCode;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.lookup.api.LookupProvider;
import com.beltavia.lookup.api.LookupResult;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.taxcloud.dto.EnumValue;
import com.beltavia.taxcloud.model.help.HelpPack;
import com.beltavia.taxcloud.model.help.HelpTopic;
import com.beltavia.taxcloud.template.lang.LangPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RegistriesTest
{
    private static final String MODEL = "income-2024";

    /**
     * A new package per test instance, so nothing bound or unbound in one test leaks into another.
     */
    private final DomainModelPackage pkg = TestModule.create();
    private final DomainModelRegistry registry = new DomainModelRegistry();
    private final LookupRegistry lookups = new LookupRegistry();
    /**
     * Shared by every provider built with provider(); each query appends its
     * "key/ref/language/context" id here, whether or not it is answered.
     */
    private final List<String> asked = new ArrayList<>();

    RegistriesTest()
    {
        // Binding in the constructor means every test starts with "income-2024" resolvable through
        // the registry.
        registry.bindModel(pkg);
    }

    /** a lookup source as a module provides it: values by "key/ref/language/context" */
    private LookupProvider provider(Map<String, String> values)
    {
        return query -> {
            // The locale's language is used, so Locale.GERMANY and Locale.GERMAN both give "de"
            // here.
            String id = query.getKey() + "/" + query.getRef() + "/" + query.getLanguage() + "/" + query.getContext();
            asked.add(id);
            String value = values.get(id);
            // Null stands for "no answer" so the registry moves on to the next provider.
            return value == null ? null : List.of(new LookupResult(value));
        };
    }

    /** a lang pack as a module hands it in: texts by "language.key" */
    private static LangPack langPack(List<String> modelIds, Map<String, String> texts)
    {
        return new LangPack()
        {
            public List<String> getModelIds()
            {
                // A null list marks a pack that answers for any model, as the translator test
                // relies on.
                return modelIds;
            }

            public String lookup(String key, String language)
            {
                return texts.get(language + "." + key);
            }
        };
    }

    @Test
    void modelsBoundAndUnbound()
    {
        assertSame(pkg, registry.getModel(MODEL));
        assertEquals(List.of(MODEL), registry.getModelIds());
        // Unbinding the same package removes its model id again, leaving the id list empty.
        registry.unbindModel(pkg);
        assertEquals(List.of(), registry.getModelIds());

        // The cache works on the domain model itself rather than the package, and forgets it again
        // on removal.
        DomainModelCache cache = new DomainModelCache();
        DomainModel model = pkg.getDomainModel();
        cache.addModel(model);
        assertSame(model, cache.findModel(MODEL));
        cache.removeModel(model);
        assertNull(cache.findModel(MODEL));
    }

    @Test
    void enumValuesWithTranslatedLabels()
    {
        EnumerationLookup lookup = new EnumerationLookup();
        lookup.setDomainModels(registry);
        // With no context the "titles" labels are Mister and Ms; the "salutation" context changes
        // them to Mr and Madam.
        assertEquals(List.of("Mr=Mister", "Ms=Ms"), pairs(lookup.getEnumValues(MODEL, "titles", null, Locale.ENGLISH)));
        assertEquals(List.of("Mr=Mr", "Ms=Madam"), pairs(lookup.getEnumValues(MODEL, "titles", "salutation", Locale.ENGLISH)));
    }

    @Test
    void translateFromLookupThenModelThenGlobalPacks()
    {
        LangPackTranslator translator = new LangPackTranslator();
        translator.setTranslationSource(lookups);
        // The translator asks lookups with key "designer", the model id as ref and the text key as
        // context.
        lookups.addProvider(provider(Map.of("designer/" + MODEL + "/en/title", "Designed title")));
        LangPack modelPack = langPack(List.of(MODEL), Map.of("en.title", "Title", "en.greeting", "Hello {0}, {1}", "de.greeting", "Hallo {0}"));
        translator.registerLangPack(modelPack);
        // A global pack: it has no model ids, so it is consulted for any model once model packs
        // have no text.
        translator.registerLangPack(langPack(null, Map.of("en.greeting", "Hi", "en.bye", "Bye")));

        // The lookup answer beats the model pack's "Title" for the same key.
        assertEquals("Designed title", translator.translate(MODEL, "en", "title"));
        // Arguments fill {0} and {1}; the number 1500 is formatted for English with a grouping
        // separator, giving "1,500".
        assertEquals("Hello Ann, 1,500", translator.translate(MODEL, "en", "greeting", "Ann", 1500));
        assertEquals("Hallo Ann", translator.translate(MODEL, "de", "greeting", "Ann"));
        // "bye" is missing from the model pack, so the global pack answers.
        assertEquals("Bye", translator.translate(MODEL, "en", "bye"));
        // The model pack lists only "income-2024", so for "other" the global pack supplies "Hi".
        assertEquals("Hi", translator.translate("other", "en", "greeting"));

        translator.unregisterLangPack(modelPack);
        assertEquals("Hi", translator.translate(MODEL, "en", "greeting"));
        // No pack has a German greeting after the model pack is gone, so the result is null rather
        // than a key or an English text.
        assertNull(translator.translate(MODEL, "de", "greeting"));
    }

    @Test
    void lookupAsksProvidersInOrder()
    {
        lookups.addProvider(provider(Map.of("k/r/de/c", "first")));
        lookups.addProvider(provider(Map.of("k/r/de/c", "second", "k/r/de/other", "only second")));
        // Provider order is registration order; the first non-null answer stops the search.
        assertEquals("first", lookups.findValue("k", "r", Locale.GERMAN, "c"));
        assertEquals("only second", lookups.findValue("k", "r", Locale.GERMANY, "other"));
        // The first query stops at the first provider; the second is asked of both, so its id
        // appears twice.
        assertEquals(List.of("k/r/de/c", "k/r/de/other", "k/r/de/other"), asked);
        assertNull(lookups.findValue("k", "r", Locale.GERMAN, "none"));
    }

    @Test
    void helpTopicFromLookupElseFromPacks()
    {
        ContextHelpRegistry help = new ContextHelpRegistry();
        help.setTopicSource(lookups);
        // Help lookups use key "context-help", the model id as ref and the topic id as context,
        // with the value held as JSON.
        lookups.addProvider(provider(Map.of("context-help/" + MODEL + "/en/income", "{\"id\":\"income\",\"title\":\"Income\"}",
                "context-help/" + MODEL + "/en/broken", "{not json")));
        HelpPack pack = new HelpPack()
        {
            public List<String> getModelIds()
            {
                return List.of(MODEL);
            }

            public HelpTopic findTopic(String topicId, String language)
            {
                HelpTopic topic = new HelpTopic();
                topic.setTitle(topicId + " (" + language + ")");
                return topicId.equals("unknown") ? null : topic;
            }
        };
        help.registerPack(pack);

        assertEquals("Income", help.findTopic(MODEL, "income", "en").getTitle());
        assertEquals("children (de)", help.findTopic(MODEL, "children", "de").getTitle());
        // Lookup text that does not parse as JSON falls back to the pack rather than failing.
        assertEquals("broken (en)", help.findTopic(MODEL, "broken", "en").getTitle());
        assertNull(help.findTopic(MODEL, "unknown", "en"));
        // The pack only serves "income-2024", so another model finds no topic.
        assertNull(help.findTopic("other", "children", "en"));
        help.unregisterPack(pack);
        assertNull(help.findTopic(MODEL, "children", "de"));
    }

    @Test
    void unknownModelsAndEnumerations()
    {
        EnumerationLookup lookup = new EnumerationLookup();
        lookup.setDomainModels(registry);
        assertCode(ErrorCode.UNKNOWN_DOMAIN_MODEL, () -> registry.getModel("other"));
        assertCode(ErrorCode.UNKNOWN_DOMAIN_MODEL, () -> lookup.getEnumValues("other", "titles", null, Locale.ENGLISH));
        assertCode(ErrorCode.INVALID_ENTITY_TYPE, () -> lookup.getEnumValues(MODEL, "colours", null, Locale.ENGLISH));
        // With no provider registered nothing is asked, so the shared list stays empty.
        assertNull(lookups.findValue("k", "r", Locale.GERMAN, "c"));
        assertTrue(asked.isEmpty());
    }

    private static void assertCode(ErrorCode code, Runnable call)
    {
        // assertThrows returns the thrown exception, so its error code can be compared; call::run
        // adapts the Runnable to JUnit's Executable.
        assertEquals(code, assertThrows(DomainException.class, call::run).getErrorCode());
    }

    private static List<String> pairs(List<EnumValue> values)
    {
        // Renders each value as "value=label" so whole lists compare in one assertion.
        return values.stream().map(v -> v.getValue() + "=" + v.getLabel()).collect(Collectors.toList());
    }
}
