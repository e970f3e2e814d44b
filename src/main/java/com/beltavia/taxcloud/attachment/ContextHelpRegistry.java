/*
 * Finds context help topics for a domain model id, first in an external lookup source and then in
 * help packs registered per model. Packs are indexed under each model id they declare, and lookups
 * walk a model's packs in registration order. setTopicSource must be called before findTopic.
 */
package com.beltavia.taxcloud.attachment;

import com.google.gson.Gson;
import com.beltavia.taxcloud.service.ContextHelpService;
import com.beltavia.taxcloud.model.help.HelpPack;
import com.beltavia.taxcloud.model.help.HelpTopic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextHelpRegistry implements ContextHelpService {

    private static final Logger logger = LoggerFactory.getLogger(ContextHelpRegistry.class);

    private static final String CONTEXT_HELP_KEY = "context-help";

    /**
     * One pack can appear in several lists, once for each model id it declares.
     */
    private Map<String, List<HelpPack>> packsByModel = new HashMap<>();

    private LookupRegistry topicSource;

    public void setTopicSource(LookupRegistry topicSource) {
        this.topicSource = topicSource;
    }

    public HelpTopic findTopic(String modelId, String topicId, String locale) {
        // 1. Try to resolve language as parameter or a default system language
        Locale loc = StringUtils.isNotEmpty(locale) ?
                Locale.forLanguageTag(locale) : Locale.getDefault(Locale.Category.FORMAT);
        // Packs are matched by language only, so a tag such as "de-AT" is looked up as "de".
        String lang = loc.getLanguage();

        HelpTopic result = null;

        // 2. Try to resolve topic from the lookup source
        final String externalTopic = topicSource.findValue(CONTEXT_HELP_KEY, modelId, loc, topicId);
        // A blank answer from the source falls through to the packs. So does JSON that Gson cannot
        // parse, after a warning is logged.
        if (StringUtils.isNotBlank(externalTopic)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(externalTopic, HelpTopic.class);
            } catch (RuntimeException e) {
                logger.warn("Error deserializing context help topic from external source", e);
            }

        }

        // 3. Resolve from the registered help packs
        if (StringUtils.isNotBlank(modelId)) {
            // A blank model id skips the packs, so null is returned unless the source answered.
            List<HelpPack> packs = packsByModel.get(modelId);
            if (packs != null) {
                for (HelpPack pack : packs) {
                    result = pack.findTopic(topicId, lang);
                    if (result != null) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Registering the same pack twice adds it twice, so a later unregisterPack removes only one
     * copy.
     */
    public void registerPack(HelpPack pack) {
        for (String modelId : pack.getModelIds()) {
            List<HelpPack> packs = packsByModel.get(modelId);
            if (packs == null) {
                packs = new ArrayList<>();
                packsByModel.put(modelId, packs);
            }
            packs.add(pack);
        }

    }

    public void unregisterPack(HelpPack pack) {
        if (pack == null) {
            logger.warn("unbind(NULL)");
            return;
        }
        for (String modelId : pack.getModelIds()) {
            List<HelpPack> packs = packsByModel.get(modelId);
            if (packs == null) {
                logger.warn("No IContextHelpPack was registered for model {}", modelId);
            } else {
                // Lists emptied here stay in the map, and a pack that is not in the list is
                // ignored.
                packs.remove(pack);
            }
        }
    }
}
