/*
 * Accepts uploaded scan files into the blob store under the tenant bucket, enforcing a size limit,
 * and records each one as a scanner job whose id is the handle for every later call. A job is then
 * used in one of three ways. importJob feeds its first XML payload to a registered importer, after
 * checking for a duplicate against the statement ids already in the data model.
 * createAnchorDocument and scheduleThumbnailJob turn the stored blob into an attachment and queue
 * a thumbnail job. The job DAO exists only while a data source is bound; the two attachment paths
 * delete the job record but keep the blob, while deleteJob removes both.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.storage.api.BlobContent;
import com.beltavia.storage.api.BlobInfo;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.core.datamodel.export.config.jaxb.Config;
import com.beltavia.core.datamodel.export.config.jaxb.RegexPath;
import com.beltavia.core.datamodel.export.xml.DataModelExporter;
import com.beltavia.core.util.IdFactory;
import com.beltavia.jtax.parser.ParseResult;
import com.beltavia.jtax.parser.statement.StatementParser;
import com.beltavia.jtax.parser.statement.StatementResult;
import com.beltavia.module.domain.api.DuplicateItemException;
import com.beltavia.module.domain.api.ImportDataException;
import com.beltavia.module.domain.api.ImportResult;
import com.beltavia.module.domain.api.Importer;
import com.beltavia.module.domain.api.ImporterRegistry;
import com.beltavia.pdfscanner.dao.ScannerJob;
import com.beltavia.pdfscanner.dao.ScannerJobDao;
import com.beltavia.pdfscanner.dao.impl.ScannerJobDaoImpl;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.dto.AnchorInfo;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.LicenseService;
import com.beltavia.taxcloud.service.api.model.ScanJobInfo;
import com.beltavia.taxcloud.service.api.service.PdfScannerService;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.service.exception.FileTooLargeException;
import com.beltavia.thumbnail.dao.ThumbnailJob;
import com.beltavia.thumbnail.dao.ThumbnailService;

import io.prometheus.client.Counter;
import io.prometheus.client.Summary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.XMLEvent;

import org.apache.aries.jpa.template.JpaTemplate;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfScannerImporter implements PdfScannerService {

    private final static Logger logger = LoggerFactory.getLogger(PdfScannerImporter.class);

    /**
     * Registered once on the default Prometheus registry when the class loads, and incremented for
     * each import that is rejected as a duplicate.
     */
    private static final Counter duplicateCounter = Counter.build().name("pdf_scanner_duplicate_cnt").help("Duplicate pdf scanner jobs").register();

    /**
     * Times only the importer call in importJob, with one series per importer id.
     */
    private static final Summary importSummary = Summary.build().labelNames("importerId").name("est_importer_summary").help("EST Importer summary").register();

    /**
     * Created by setDataSource and cleared by unsetDataSource; storeScan, getJobInfo and deleteJob
     * obtain it through getJobDao.
     */
    private ScannerJobDao jobDao;
    
    private BlobStore blobStore;

    /**
     * Used as the bucket for new scan blobs and as the tenant written into every thumbnail job.
     */
    private String tenantId;

    private String clientId;

    private ThumbnailService thumbnailDao;

    private ImporterRegistry importerRegistry;

    private LicenseService contextProvider;

    /**
     * Upload limit in mebibytes; the default 5 gives 5 * 1024 * 1024 = 5242880 bytes.
     */
    private int maxSizeMb = 5;

    private JpaTemplate jpaTemplate;
    
    private AttachmentDao attachmentDao;
    
    public void setJpaTemplate(JpaTemplate jpaTemplate) {
        this.jpaTemplate = jpaTemplate;
    }
    
    public void setAttachmentDao(AttachmentDao attachmentDao) {
        this.attachmentDao = attachmentDao;
    }
    
    public void setMaxSizeMb(int maxSizeMb) {
        this.maxSizeMb = maxSizeMb;
    }

    public void setImporterRegistry(ImporterRegistry importerRegistry) {
        this.importerRegistry = importerRegistry;
    }

    public void setContextProvider(LicenseService contextProvider) {
        this.contextProvider = contextProvider;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setThumbnailDao(ThumbnailService thumbnailDao) {
        this.thumbnailDao = thumbnailDao;
    }

    public void setBlobStore(BlobStore blobStore) {
        this.blobStore = blobStore;
    }

    /**
     * A null data source is ignored, so an existing DAO stays in place; otherwise a new DAO wraps
     * the given source.
     */
    public void setDataSource(DataSource dataSource) {
        if (dataSource != null) {
            ScannerJobDaoImpl impl = new ScannerJobDaoImpl();
            impl.setDataSource(dataSource);
            jobDao = impl;
        }
    }

    /**
     * Drops the DAO whichever source is passed, after which getJobDao throws.
     */
    public void unsetDataSource(DataSource dataSource) {
        jobDao = null;
    }

    /**
     * Throws IllegalStateException rather than returning null, so callers fail with a clear
     * message while no data source is bound.
     */
    protected ScannerJobDao getJobDao() {
        if (jobDao == null) {
            throw new IllegalStateException("Pdf-scanner DataSource is not available");
        }
        return jobDao;
    }

    /**
     * Stores the upload as a blob in the tenant bucket and returns the new job id; the size is
     * checked both from the metadata and from the bytes actually read.
     */
    @Override
    public String storeScan(InputStream content, BlobInfo meta) throws IOException {
        // 0 check file size from meta-data
        int maxBytes = maxSizeMb * 1024 * 1024;
        // The declared length only allows an early rejection: when present it fails oversized
        // uploads before any byte is read, and when absent the counted stream below still enforces
        // the limit.
        Long length = meta.getLongMetadata("length");
        if (length != null) {
            if (length > maxBytes) {
                throw new FileTooLargeException(maxBytes, length);
            }
        }
        // 1 store scan
        CountingInputStream countingStream = new CountingInputStream(new BoundedInputStream(content, maxBytes + 1));
        // The bounded stream lets at most maxBytes + 1 bytes through, so an oversized upload is
        // stored truncated yet still counts one byte over the limit; with 5 MB that is 5242881 >
        // 5242880, which triggers the delete and the exception below.
        String blobId = blobStore.storeBlob(countingStream, tenantId, meta);
        if (countingStream.getByteCount() > maxBytes) {
            // The truncated blob is removed before the error is thrown, so no partial upload stays
            // in the bucket.
            blobStore.deleteBlob(blobId, tenantId);
            throw new FileTooLargeException(maxBytes, countingStream.getByteCount());
        }
        // 2 write job record
        ScannerJobDao jobDao = getJobDao();
        // The job only records where the blob lives; the id returned by the insert is what the
        // caller uses afterwards.
        ScannerJob job = new ScannerJob();
        job.setBucket(tenantId);
        job.setBlobId(blobId);
        return jobDao.insert(job);
    }

    @Override
    public ScanJobInfo getJobInfo(String jobId) {
        ScannerJob job = getJobDao().find(jobId);
        if (job == null) {
            return null;
        }
        ScanJobInfo info = new ScanJobInfo();
        info.setId(job.getId());
        info.setFileName(job.getFileName());
        info.setStatus(job.getStatus());
        info.setCreatedAt(job.getCreatedAt());
        // The page count is the number of XML entries on the job and stays unset when the job has
        // no XML list.
        if (job.getXmlData() != null) {
            info.setPageCount(job.getXmlData().size());
        }
        return info;
    }

    @Override
    public boolean deleteJob(String jobId) throws IOException {
        // An unknown job gives false instead of an exception.
        ScannerJob job = getJobDao().find(jobId);
        if (job == null) {
            return false;
        }
        // Removes both the record and the scan blob, using the bucket stored on the job rather
        // than the current tenant.
        jobDao.delete(jobId);
        blobStore.deleteBlob(job.getBlobId(), job.getBucket());
        return true;
    }

    /**
     * EST-Datenimport
     */
    @Override
    public ImportResult importJob(DomainContext ctx, String jobId, String importerId)
            throws IOException {
        // 1 sanity checks
        ScannerJob job = jobDao.find(jobId);
        if (job == null) {
            throw new AttachmentNotFoundException(jobId);
        }
        // 2 lookup importer
        Importer importer = importerRegistry.getImporter(importerId);
        // An unknown importer id is reported with the same not-found exception as an unknown job.
        if (importer == null) {
            throw new AttachmentNotFoundException(importerId);
        }
        // A job without XML data cannot be imported; only the first entry is used below.
        if (job.getXmlData().isEmpty()) {
            throw new ImportDataException("No XML data.");
        }
        // 3 do import
        String xml = job.getXmlData().get(0);
        // Duplicates are matched by statement id, so the same statement is refused before the data
        // model changes.
        if (isDuplicate(ctx, xml)) {
            duplicateCounter.inc();
            throw new DuplicateItemException("This item already exists.");
        }
        // 4 create new content item

        List<AnchorInfo> beforeImport = new ArrayList<AnchorInfo>();
        // Anchor identifiers are captured before and after the import so that the new item can be
        // found by difference.
        beforeImport.addAll(ctx.getAnchorsForStatement(Locale.GERMAN, true));

        // The timer covers only doImport, not the anchor lookups around it.
        Summary.Timer timer = importSummary.labels(importerId).startTimer();
        ImportResult result = importer.doImport(ctx.getDomainModel(),
                ctx.getDataModel(), xml.getBytes(StandardCharsets.UTF_8), null);
        timer.observeDuration();

        // find new content in compare with before import
        List<AnchorInfo> afterImport = new ArrayList<AnchorInfo>();
        afterImport.addAll(ctx.getAnchorsForStatement(Locale.GERMAN, true));

        AnchorInfo newContent = null;
        // The first anchor whose identifier was not present before the import becomes the result's
        // content key; for example, before {a, b} and after {a, b, c} yields c. If no anchor is
        // new, the content key stays as the importer set it.
        for (AnchorInfo after : afterImport) {
            boolean itemExists = false;
            for (AnchorInfo before : beforeImport) {
                if (StringUtils.equals(after.getIdentifier(), before.getIdentifier())) {
                    itemExists = true;
                    break;
                }
            }
            if (!itemExists) {
                result.setContentKey(after.getIdentifier());
                break;
            }
        }
        return result;
    }

    /**
     * Anlegen eines Dokumentes.
     */
    @Override
    public String createAnchorDocument(DomainContext ctx, String jobId, String anchorId)
            throws IOException {
        // 1. load everything
        ScannerJob job = jobDao.find(jobId);
        if (job == null) {
            throw new AttachmentNotFoundException(jobId);
        }
        // Checked after the job lookup, so an unknown job is reported even when anchorId is also
        // missing.
        if (anchorId == null) {
            throw new IllegalArgumentException("Parameter <anchorId> is obligatory");
        }
        // The blob is fetched only for its info, which feeds both the attachment fields and the
        // thumbnail metadata.
        BlobContent blob = blobStore.getBlob(job.getBlobId(), job.getBucket(), 0, 0);
        BlobInfo blobInfo = blob.getInfo();
        // 3 register occurence of anchor, remember symbolicName
        Attachment resultInfo = ctx.attachmentFromMap(anchorId, DatamodelMaps.toMap(blobInfo));
        // The attachment points at the scanned blob itself, which is why the blob is kept when the
        // job record is deleted at the end.
        resultInfo.setUuid(job.getBlobId());
        // 4 async thumbnail job
        ThumbnailJob thumbnailJob = new ThumbnailJob();
        thumbnailJob.setSourceBucket(job.getBucket());
        thumbnailJob.setSourceKey(job.getBlobId());
        thumbnailJob.setClientId(clientId);
        thumbnailJob.setTenantId(tenantId);
        thumbnailJob.setMetadata(blobInfo.getMetadata());
        thumbnailJob.setCreated(new java.util.Date());
        // The thumbnail job is created before the attachment is added, so that its id can be
        // stored on the attachment.
        String thumbnailJobId = thumbnailDao.createJob(thumbnailJob);
        resultInfo.setUuidThumbnailJob(thumbnailJobId);
        // 5 add document
        String revisionId = ctx.addAttachment(resultInfo);
        // 6 mark job as done
        jobDao.delete(jobId);
        return revisionId;
    }

    @Override
    public void scheduleThumbnailJob(UUID dmId, DomainContext ctx, String jobId, String parentPath, String symbol)
            throws IOException {
        // 1. load everything
        ScannerJob job = jobDao.find(jobId);
        if (job == null) {
            throw new AttachmentNotFoundException(jobId);
        }
        // 2 get blob meta data
        BlobContent blob = blobStore.getBlob(job.getBlobId(), job.getBucket(), 0, 0);
        // Only the blob info is needed here, for the thumbnail metadata and the file name.
        BlobInfo blobInfo = blob.getInfo();

        // schedule async thumbnail job
        ThumbnailJob thumbnailJob = new ThumbnailJob();
        thumbnailJob.setSourceBucket(job.getBucket());
        thumbnailJob.setSourceKey(job.getBlobId());
        thumbnailJob.setClientId(clientId);
        thumbnailJob.setTenantId(tenantId);
        thumbnailJob.setMetadata(blobInfo.getMetadata());
        thumbnailJob.setCreated(new java.util.Date());
        String thumbnailJobId = thumbnailDao.createJob(thumbnailJob);

        // store anchor and ref
        String absolutePath = ctx.insertElementScope(parentPath, symbol).toString();
        String refId = IdFactory.newId().toString();
        ctx.setValue(parentPath + "/ref", absolutePath, refId);

        // thumbnail properties
        Map<String, Object> properties = new HashMap<>();
        // The thumbnail job id and the file name from the blob's filename header travel in the DTO
        // metadata.
        properties.put("uuidThumbnailJob", thumbnailJobId);
        properties.put("fileName", blobInfo.getHeader("filename"));

        // create the attachment dto
        AttachmentDto attachmentDto = new AttachmentDto();
        attachmentDto.setDmId(dmId);
        attachmentDto.setMetadata(properties);
        attachmentDto.setBlobName(job.getBlobId());
        // The ref id links this DTO to the value just written into the data model.
        attachmentDto.setRef(refId);

        // save attachment dto
        jpaTemplate.tx(em -> attachmentDao.save(em, attachmentDto));

        // mark job as done
        jobDao.delete(jobId);
    }

    private boolean isDuplicate(DomainContext ctx, String xml) {
        // The statement id from the parsed XML is compared case-insensitively with every id
        // already in the data model; XML that does not parse as a statement is never treated as a
        // duplicate.
        ParseResult parsed = StatementParser.parse("0001",
                new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8"))));
        if (parsed.isStatement()) {
            String idNew = ((StatementResult) parsed).getStatementId();
            List<String> ids = extractStatementIds(ctx);
            for (String idExisting : ids) {
                if (idNew.equalsIgnoreCase(idExisting)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exports only the taxStatements/taxStatement/id paths of the current data model, then reads
     * the text of every element named id from that export.
     */
    private List<String> extractStatementIds(DomainContext ctx) {
        List<String> result = new ArrayList<>();
        try {
            // export ids of parse taxstatements
            Config cfg = new Config();
            cfg.setExportDynamicIndex(Boolean.TRUE);
            RegexPath entry = new RegexPath();
            entry.setRegex("/taxStatements/taxStatement/id");
            cfg.getRegexPaths().add(entry);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataModelExporter exporter = new DataModelExporter();
            exporter.export(bout, ctx.getDomainModel(), ctx.getDataModel(), cfg, null, null);
            // parse export
            boolean inIdElement = false;
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // DTD and external entity processing are turned off before the export is read.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLEventReader reader = factory.createXMLEventReader(new ByteArrayInputStream(bout.toByteArray()));
            while (reader.hasNext()) {
                XMLEvent event = reader.nextEvent();
                // Text is collected only between an id start tag and its end tag, tracked by the
                // inIdElement flag.
                switch (event.getEventType()) {
                    case XMLEvent.START_ELEMENT:
                        switch (event.asStartElement().getName().getLocalPart()) {
                            case "id":
                                inIdElement = true;
                                break;
                            default:
                        }
                        break;
                    case XMLEvent.END_ELEMENT:
                        switch (event.asEndElement().getName().getLocalPart()) {
                            case "id":
                                inIdElement = false;
                                break;
                            default:
                        }
                        break;
                    case XMLEvent.CHARACTERS:
                        if (inIdElement) {
                            result.add(event.asCharacters().getData());
                        }
                        break;
                    default:
                }
            }
            reader.close();
        } catch (Exception e) {
            // can be ignored. We try to prevent duplicates but if not possible no error
            logger.warn("unexpected", e);
        }
        // After a failure the ids gathered up to that point are still returned, possibly none, in
        // which case isDuplicate reports false and the import goes ahead.
        return result;
    }
}
