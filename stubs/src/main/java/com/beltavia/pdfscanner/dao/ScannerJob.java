// Stand-in for the maker's pdf-scanner library: a scanner job, a scanned PDF in a bucket and the XML read from its barcodes.
package com.beltavia.pdfscanner.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScannerJob {

    private String id;
    private String bucket;
    private String blobId;
    private String fileName;
    private String status;
    private Date createdAt;
    private List<String> xmlData = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBlobId() {
        return blobId;
    }

    public void setBlobId(String blobId) {
        this.blobId = blobId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /** the XML of each scanned page */
    public List<String> getXmlData() {
        return xmlData;
    }

    public void setXmlData(List<String> xmlData) {
        this.xmlData = xmlData;
    }
}
