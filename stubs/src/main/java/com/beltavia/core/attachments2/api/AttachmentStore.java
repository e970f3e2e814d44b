// Stand-in for the maker's attachment library: a store of attachments.
package com.beltavia.core.attachments2.api;

public interface AttachmentStore {
}
