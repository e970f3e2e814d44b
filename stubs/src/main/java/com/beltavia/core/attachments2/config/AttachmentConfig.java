// Stand-in for the maker's attachment library: the attachment settings of a domain.
package com.beltavia.core.attachments2.config;

public class AttachmentConfig {
}
