// Stand-in for the maker's blob storage: keeps blobs as files in a folder, one sub-folder a bucket, the metadata beside each blob.
package com.beltavia.storage.api;

import com.beltavia.core.util.IdFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;

public class BlobStore {

    private final File root;

    public BlobStore(File root) {
        this.root = root;
    }

    /** stores the stream as a new blob of the bucket; the metadata gets its length and creation time */
    public String storeBlob(InputStream input, String bucket, BlobInfo info) throws IOException {
        String key = IdFactory.newId().toString();
        File file = file(key, bucket);
        FileUtils.forceMkdir(file.getParentFile());
        long length;
        try (OutputStream out = new FileOutputStream(file)) {
            length = IOUtils.copyLarge(input, out);
        }
        BlobInfo meta = info != null ? info : new BlobInfo();
        meta.setLong("length", length);
        if (meta.getValue("created-at") == null) {
            meta.setCreatedAt(new Date());
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(metaFile(key, bucket)))) {
            out.writeObject(meta);
        }
        return key;
    }

    /** the blob from offset on, length bytes (all if length is 0); null if there is none */
    public BlobContent getBlob(String key, String bucket, long offset, long length) throws IOException {
        File file = file(key, bucket);
        if (key == null || !file.isFile()) {
            return null;
        }
        BlobInfo info;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(metaFile(key, bucket)))) {
            info = (BlobInfo) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        InputStream stream = new FileInputStream(file);
        IOUtils.skipFully(stream, offset);
        return new BlobContent(length > 0 ? new BoundedInputStream(stream, length) : stream, info);
    }

    public BlobContent getBlob(String key, String bucket) throws IOException {
        return getBlob(key, bucket, 0, 0);
    }

    public void deleteBlob(String key, String bucket) throws IOException {
        FileUtils.deleteQuietly(file(key, bucket));
        FileUtils.deleteQuietly(metaFile(key, bucket));
    }

    private File file(String key, String bucket) {
        return new File(new File(root, bucket), String.valueOf(key));
    }

    private File metaFile(String key, String bucket) {
        return new File(new File(root, bucket), key + ".meta");
    }
}
