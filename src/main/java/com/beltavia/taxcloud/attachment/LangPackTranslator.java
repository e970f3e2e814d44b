/*
 * Translates message keys for a model and language. It tries the designer lookup registry first,
 * then the model's own lang packs in registration order, then the global lang packs, and formats
 * the first text found with MessageFormat when arguments are given. registerLangPack and
 * unregisterLangPack maintain the pack lists that translate reads.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.taxcloud.service.MessageBundle;
import com.beltavia.taxcloud.template.lang.LangPack;

import io.prometheus.client.Summary;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lookup using pluggable {@link LangPack}s.
 *
 */
public class LangPackTranslator implements MessageBundle {

  private static final Logger logger = LoggerFactory.getLogger(LangPackTranslator.class);

  /**
   * Source name passed to the lookup registry when looking up designer texts.
   */
  private static final String designerSource = "designer";

  private static final Summary translateSummary = Summary.build("domain_model_translator_translate", //
      "Translate domain model key summary") //
      .register();

  /**
   * Packs per model id in registration order; during lookup, the first non-blank text wins.
   */
  private Map<String, List<LangPack>> modelLangPacks = new HashMap<>();

  private List<LangPack> globalLangPacks = new ArrayList<>();

  private LookupRegistry translationSource;


  @Override
  public String translate(String modelId, String languageTag, String key, Object... objects) {

    Summary.Timer timer = translateSummary.startTimer();
    // A null or empty tag falls back to the default FORMAT locale. Lang packs receive only the
    // language, so "de-CH" is looked up as "de", while the registry and formatting use the full
    // locale.
    Locale locale = StringUtils.isNotEmpty(languageTag) ? Locale.forLanguageTag(languageTag) : Locale.getDefault(Locale.Category.FORMAT);

    String language = locale.getLanguage();
    
    String text = translationSource.findValue(designerSource, modelId, locale, key);

    // Lang packs are consulted only when the registry returns null, so a non-null blank registry
    // text is kept. Model packs also need a non-blank model id.
    if (text == null && StringUtils.isNotBlank(modelId)) {
      List<LangPack> langPacks = modelLangPacks.get(modelId);
      if (langPacks != null) {
        for (LangPack langPack : langPacks) {
          String l = langPack.lookup(key, language);
          if (StringUtils.isNotBlank(l)) {
            text = l;
            break;
          }
        }
      }
    }

    if (text == null) {
      for (LangPack langPack : globalLangPacks) {
        String l = langPack.lookup(key, language);
        if (StringUtils.isNotBlank(l)) {
          text = l;
          break;
        }
      }
    }

    // Formatting happens only when arguments are passed, so text without arguments is returned as
    // written. For example, "Hello {0}" with "Ann" gives "Hello Ann". If nothing is found, null is
    // returned.
    if (text != null && objects.length > 0) {
      text = new MessageFormat(text, locale).format(objects);
    }

    timer.observeDuration();
    return text;
  }

  public void setTranslationSource(LookupRegistry translationSource) {
    this.translationSource = translationSource;
  }

  public void registerLangPack(LangPack langPack) {
    List<String> ids = langPack.getModelIds();
    // A pack with no model ids is registered globally and is consulted after all model packs.
    if (ids == null || ids.isEmpty()) {
      globalLangPacks.add(langPack);
      return;
    }

    for (String modelId : ids) {
      List<LangPack> langPacks = modelLangPacks.get(modelId);
      if (langPacks == null) {
        langPacks = new ArrayList<>();
        modelLangPacks.put(modelId, langPacks);
      }
      // A second pack for a model is still appended after a warning, and earlier packs keep
      // priority.
      if (!langPacks.isEmpty()) {
        logger.warn("Registering another LangPack for model {}, it might have a negative performance impact", modelId);
      }
      langPacks.add(langPack);
    }
  }

  /**
   * A null pack only logs a warning. Removal mirrors registration by the pack's current model ids,
   * and emptied lists stay in the map.
   */
  public void unregisterLangPack(LangPack langPack) {
    if (langPack == null) {
      logger.warn("unbind(NULL)");
      return;
    }
    List<String> ids = langPack.getModelIds();
    if (ids == null || ids.isEmpty()) {
      globalLangPacks.remove(langPack);
      return;
    }
    for (String modelId : ids) {
      List<LangPack> langPacks = modelLangPacks.get(modelId);
      if (langPacks == null) {
        logger.warn("No LangPack was registered for model {}", modelId);
      } else {
        langPacks.remove(langPack);
      }
    }
  }

}
