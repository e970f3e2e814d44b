package com.beltavia.taxcloud.snapshare.sync.model;

import com.beltavia.taxcloud.persistence.entity.SnapshareTransfer;

import java.util.List;

/** what a sync of finished snapshare transfers left: the transfers still open and the attachments added */
public class SnapshareSyncResult {

	/**
	 * Both lists stay null until set and are stored as given, not copied.
	 */
	private List<SnapshareTransfer> activeTransfers;
	private List<String> attachmentIds;

	public List<SnapshareTransfer> getActiveTransfers() {
		return activeTransfers;
	}

	public void setActiveTransfers(List<SnapshareTransfer> activeTransfers) {
		this.activeTransfers = activeTransfers;
	}

	public List<String> getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(List<String> attachmentIds) {
		this.attachmentIds = attachmentIds;
	}
}
