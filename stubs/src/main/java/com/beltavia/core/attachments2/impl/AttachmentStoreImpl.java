// Stand-in for the maker's attachment library: a module's attachment store bound to one data model.
package com.beltavia.core.attachments2.impl;

import com.beltavia.core.attachments2.api.AttachmentStore;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.context.DomainContext;

public class AttachmentStoreImpl implements AttachmentStore {
    private final AttachmentStore store;
    private final DomainModel domainModel;
    private final DomainContext context;

    public AttachmentStoreImpl(AttachmentStore store, DomainModel domainModel, DomainContext context) {
        this.store = store;
        this.domainModel = domainModel;
        this.context = context;
    }
}
