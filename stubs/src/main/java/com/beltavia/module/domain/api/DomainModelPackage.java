// Stand-in for the maker's module API: what a tax-form module hands in: domain model, consistency, anchors, messages, upgrader.
package com.beltavia.module.domain.api;

import com.beltavia.core.attachment.anchors.definition.AnchorDefinitions;
import com.beltavia.core.attachments2.api.AttachmentStore;
import com.beltavia.core.consistency.ConsistencyService;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.i18n.message.MessageService;

public class DomainModelPackage {
    private final DomainModel domainModel;
    private ConsistencyService consistencyService;
    private DataModelUpgrader upgrader;
    private AnchorDefinitions anchorDefinitions;
    private MessageService messageService;
    private MetaDataExtractor metaDataExtractor;
    private AttachmentStore attachmentStore;
    private String localKey;
    private String cloudKey;

    public DomainModelPackage(DomainModel domainModel) {
        this.domainModel = domainModel;
    }

    public DomainModel getDomainModel() {
        return domainModel;
    }

    public ConsistencyService getConsistencyService() {
        return consistencyService;
    }

    public void setConsistencyService(ConsistencyService consistencyService) {
        this.consistencyService = consistencyService;
    }

    public DataModelUpgrader getUpgrader() {
        return upgrader;
    }

    public void setUpgrader(DataModelUpgrader upgrader) {
        this.upgrader = upgrader;
    }

    public AnchorDefinitions getAnchorDefinitions() {
        return anchorDefinitions;
    }

    public void setAnchorDefinitions(AnchorDefinitions anchorDefinitions) {
        this.anchorDefinitions = anchorDefinitions;
    }

    public MessageService getMessageService() {
        return messageService;
    }

    public void setMessageService(MessageService messageService) {
        this.messageService = messageService;
    }

    public MetaDataExtractor getMetaDataExtractor() {
        return metaDataExtractor;
    }

    public void setMetaDataExtractor(MetaDataExtractor metaDataExtractor) {
        this.metaDataExtractor = metaDataExtractor;
    }

    public AttachmentStore getAttachmentStore() {
        return attachmentStore;
    }

    public void setAttachmentStore(AttachmentStore attachmentStore) {
        this.attachmentStore = attachmentStore;
    }

    /** the licence key for local use the module was handed, null without one */
    public String getLocalKey() {
        return localKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    /** the licence key for cloud use the module was handed, null without one */
    public String getCloudKey() {
        return cloudKey;
    }

    public void setCloudKey(String cloudKey) {
        this.cloudKey = cloudKey;
    }
}
