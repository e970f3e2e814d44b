/*
 * Handles GET export/package/{uuid}. It resolves the caller, requires the "raw-export" permission,
 * and loads the declaration read-only for that user. It then gathers the attachment infos,
 * submissions and file list and hands them to a new PackageWriter, which streams a zip archive as
 * the response body. All dependencies arrive through setters and must be set before a request is
 * served. Loading happens before the response is built, so lookup failures become error responses
 * through ErrorResponseMapper. The zip itself is written later, when the container pulls the
 * StreamingOutput.
 */
package com.beltavia.taxcloud.export.rest;

import com.beltavia.core.config.app.AppSettings;
import com.beltavia.core.util.IdFactory;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.core.domain.DomainException;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.taxcloud.attachment.DataModelService;
import com.beltavia.taxcloud.dto.DataModelDto;
import com.beltavia.taxcloud.dto.SubmissionDto;
import com.beltavia.taxcloud.security.PrincipalResolver;
import com.beltavia.taxcloud.security.UserPrincipal;
import com.beltavia.taxcloud.service.AccessMode;
import com.beltavia.taxcloud.service.AttachmentService;
import com.beltavia.taxcloud.service.DataModelFactory;
import com.beltavia.taxcloud.service.DomainModelService;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.model.AttachmentDto;
import com.beltavia.taxcloud.export.signing.SignatureService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("export")
public class ExportResource {
    private final static Logger log = LoggerFactory.getLogger(ExportResource.class);
    /**
     * The permission name passed to UserPrincipal.hasPermission; callers without it get 403.
     */
    private final static String EXPORT_ROLE = "raw-export";

    private PrincipalResolver authenticator;
    private DataModelService declarationService;
    private DomainModelService domainModelService;
    private DataModelFactory dataModelFactory;
    private AppSettings appSettings;
    private AttachmentService itemRepository;
    private BlobStore contentResolver;
    private SignatureService signatureService;
    /**
     * Copied into every PackageWriter. When true, each archive ends with a "signature" entry.
     */
    private boolean includeSignature;


    public void setIncludeSignature(boolean includeSignature) {
        this.includeSignature = includeSignature;
    }

    public void setSignatureService(SignatureService signatureService) {
        this.signatureService = signatureService;
    }

    public void setContentResolver(BlobStore contentResolver) {
        this.contentResolver = contentResolver;
    }

    public void setItemRepository(AttachmentService itemRepository) {
        this.itemRepository = itemRepository;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public void setAuthenticator(PrincipalResolver authenticator) {
        this.authenticator = authenticator;
    }

    public void setDeclarationService(DataModelService declarationService) {
        this.declarationService = declarationService;
    }

    public void setDomainModelService(DomainModelService domainModelService) {
        this.domainModelService = domainModelService;
    }

    public void setDataModelFactory(DataModelFactory dataModelFactory) {
        this.dataModelFactory = dataModelFactory;
    }

    @GET
    @Path("/package/{uuid}")
    @Produces({"application/xml"})
    public Response exportPackage(@PathParam("uuid") String uuidStr,
                                  @Context HttpServletRequest httpRequest,
                                  @Context SecurityContext securityContext) {
        log.debug("packageExport: {}", uuidStr);

        // A null principal means the request is unauthenticated. It gets 401 with an empty body
        // before any data is looked up.
        UserPrincipal authenticatedUser = authenticator.resolve(httpRequest, securityContext);
        if (authenticatedUser == null) {
            return Response.status(401).build();
        }

        // A missing permission gives 403 with an empty body, not a JSON error body. The username
        // is logged for tracing.
        if (!authenticatedUser.hasPermission(EXPORT_ROLE)) {
            log.warn("packageExport: not allowed: user {} doesn't have required role {}",
                    authenticatedUser.getUsername(), EXPORT_ROLE);
            return Response.status(403).build();
        }

        // Anything thrown from here until the response is built, including parsing the path value
        // into a UUID, is caught below and mapped to an error status.
        try {
            final UUID userId = authenticatedUser.getUserId();
            final UUID packageId = IdFactory.fromString(uuidStr);

            final DataModelDto declaration = declarationService
                    .load(packageId, userId, AccessMode.READ_ONLY);
            // A null load is raised as UNKNOWN_DATA_MODEL, so ErrorResponseMapper answers 404
            // instead of 500.
            if (declaration == null) {
                throw new DomainException(DomainException.ErrorCode.UNKNOWN_DATA_MODEL, "Unknown DataModel", packageId);
            }

            DomainModel domainModel = domainModelService
                    .getDomainModel(declaration.getDomainModelId());

            // The query is built from the declaration's domain model and data model, and it
            // selects which attachment infos listFileInfos returns.
            DomainContext query = dataModelFactory
                    .createQuery(domainModel, declaration.getModel());

            List<Attachment> items = itemRepository.listFileInfos(packageId, query);
            List<SubmissionDto> submissions = declarationService.getSubmissions(packageId);
            List<AttachmentDto> attachments = declarationService.listFiles(packageId);

            // A fresh writer is created per request because PackageWriter keeps per-run state: the
            // zip stream, the root item and the checksum lists.
            final PackageWriter writer = new PackageWriter();

            writer.setDeclaration(declaration);
            writer.setUser(authenticatedUser);
            writer.setGson(appSettings.getGson());
            writer.setContentResolver(contentResolver);
            writer.setSignatureService(signatureService);
            writer.setIncludeSignature(includeSignature);
            writer.setItems(items);
            writer.setAttachments(attachments);
            writer.setSubmissions(submissions);
            // The id is set now, not left to writeTo, so the file name below can use it before any
            // bytes are written.
            writer.setId(IdFactory.newId().toString());

            // write runs only after this method has returned, when the container sends the body.
            // Exceptions thrown there bypass the catch block below and cannot become a JSON error
            // response.
            Response.ResponseBuilder response = Response.ok(new StreamingOutput() {
                @Override
                public void write(OutputStream outputStream)
                        throws IOException, WebApplicationException {
                    writer.writeTo(outputStream);
                    outputStream.flush();
                    outputStream.close();
                }
            });

            // For example, domain model id "vat" and writer id "3f2a9c1e-7b…" give
            // "vat.3f2a9c1e.etax.zip", using the first 8 characters of the id.
            String fileName = declaration.getDomainModelId() + "."
                    + StringUtils.substring(writer.getId(), 0, 8) + ".etax.zip";
            response.header("Content-Disposition", "attachment; filename=" + fileName);
            // The body is a zip archive, so Content-Type is set explicitly here, while the
            // method's @Produces annotation declares application/xml.
            response.header("Content-Type", "application/zip");

            return response.build();
        } catch (Throwable ex) {
            return ErrorResponseMapper.toErrorResponse(ex);
        }
    }
}
