package com.beltavia.taxcloud.model.help;

import java.util.List;

/** help topics by id and language that a module hands in for its models */
public interface HelpPack {

	List<String> getModelIds();

	HelpTopic findTopic(String topicId, String language);

}
