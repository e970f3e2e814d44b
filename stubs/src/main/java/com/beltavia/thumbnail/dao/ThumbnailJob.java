// Stand-in for the maker's thumbnail service: a job making the thumbnail of one blob.
package com.beltavia.thumbnail.dao;

import java.util.Date;
import java.util.Map;

public class ThumbnailJob {

    private String bucketName;
    private String sourceBucket;
    private String sourceKey;
    private String outputBucket;
    private String fileName;
    private Date created;
    private ThumbnailStatus status = ThumbnailStatus.PENDING;
    private String thumbnailKey;
    private String pdfId;
    private String errorMessage;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getSourceBucket() {
        return sourceBucket;
    }

    public void setSourceBucket(String sourceBucket) {
        this.sourceBucket = sourceBucket;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public String getOutputBucket() {
        return outputBucket;
    }

    public void setOutputBucket(String outputBucket) {
        this.outputBucket = outputBucket;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public ThumbnailStatus getStatus() {
        return status;
    }

    public void setStatus(ThumbnailStatus status) {
        this.status = status;
    }

    /** the blob of the thumbnail in the output bucket */
    public String getThumbnailKey() {
        return thumbnailKey;
    }

    public void setThumbnailKey(String thumbnailKey) {
        this.thumbnailKey = thumbnailKey;
    }

    /** the blob of the source as PDF */
    public String getPdfId() {
        return pdfId;
    }

    public void setPdfId(String pdfId) {
        this.pdfId = pdfId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    private String clientId;
    private String tenantId;
    private Map<String, Object> metadata;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /** the metadata of the source blob */
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }
}
