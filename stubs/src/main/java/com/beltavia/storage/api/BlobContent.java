// Stand-in for the maker's blob storage: the content of a blob and its metadata.
package com.beltavia.storage.api;

import java.io.InputStream;

public class BlobContent {

    private final InputStream stream;
    private final BlobInfo info;

    public BlobContent(InputStream stream, BlobInfo info) {
        this.stream = stream;
        this.info = info;
    }

    public InputStream getStream() {
        return stream;
    }

    public BlobInfo getInfo() {
        return info;
    }
}
