/*
 * Looks up a help topic by model id, topic id and locale.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.model.help.HelpTopic;

public interface ContextHelpService {

	HelpTopic findTopic(String modelId, String topicId, String locale);

}
