// Stand-in for the maker's thumbnail service: keeps jobs; running one renders the first PDF page to a small PNG in the output bucket.
package com.beltavia.thumbnail.dao;

import com.beltavia.core.util.IdFactory;
import com.beltavia.storage.api.BlobContent;
import com.beltavia.storage.api.BlobInfo;
import com.beltavia.storage.api.BlobStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class ThumbnailService {

    private static final float DPI = 18f;

    private final Map<String, ThumbnailJob> jobs = new ConcurrentHashMap<>();
    private final BlobStore storage;

    public ThumbnailService(BlobStore storage) {
        this.storage = storage;
    }

    public String createJob(ThumbnailJob job) {
        String id = IdFactory.newId().toString();
        job.setStatus(ThumbnailStatus.PENDING);
        jobs.put(id, job);
        return id;
    }

    public ThumbnailJob getJob(String id) {
        return jobs.get(id);
    }

    public void cancelJob(String id) {
        ThumbnailJob job = jobs.get(id);
        if (job != null && job.getStatus() == ThumbnailStatus.PENDING) {
            job.setStatus(ThumbnailStatus.CANCELLED);
        }
    }

    public void removeJob(String id) {
        jobs.remove(id);
    }

    /** runs a pending job: the first page of the source PDF as a PNG into the output bucket (the source's bucket if none) */
    public void run(String id) {
        ThumbnailJob job = jobs.get(id);
        if (job == null || job.getStatus() != ThumbnailStatus.PENDING) {
            return;
        }
        try {
            BlobContent source = storage.getBlob(job.getSourceKey(), job.getSourceBucket());
            if (source == null) {
                throw new IllegalStateException("Source blob not found: " + job.getSourceKey());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try (InputStream in = source.getStream(); PDDocument document = PDDocument.load(in)) {
                BufferedImage image = new PDFRenderer(document).renderImageWithDPI(0, DPI);
                ImageIO.write(image, "png", png);
            }
            BlobInfo info = new BlobInfo();
            info.setString("filename", "thumbnail.png");
            info.setString("content-type", "image/png");
            job.setThumbnailKey(storage.storeBlob(new ByteArrayInputStream(png.toByteArray()), job.getOutputBucket() != null ? job.getOutputBucket() : job.getSourceBucket(), info));
            job.setPdfId(job.getSourceKey());
            job.setStatus(ThumbnailStatus.READY);
        } catch (Exception e) {
            job.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
            job.setStatus(ThumbnailStatus.FAILED);
        }
    }
}
