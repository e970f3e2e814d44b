package com.beltavia.taxcloud.export.rest;

import com.beltavia.core.common.support.IdGenerator;
import com.beltavia.core.util.UuidUtils;
import com.beltavia.storage.content.ContentResolver;
import com.beltavia.module.domain.api.DomainModel;
import com.beltavia.taxcloud.security.auth.AuthenticatedUser;
import com.beltavia.taxcloud.security.auth.Authenticator;
import com.beltavia.taxcloud.service.AccessLevel;
import com.beltavia.taxcloud.service.DataModelFactory;
import com.beltavia.taxcloud.service.DeclarationService;
import com.beltavia.taxcloud.service.DomainModelService;
import com.beltavia.taxcloud.service.ItemQuery;
import com.beltavia.taxcloud.service.ItemRepository;
import com.beltavia.taxcloud.model.AttachmentItem;
import com.beltavia.taxcloud.model.AttachmentRecord;
import com.beltavia.taxcloud.model.Declaration;
import com.beltavia.taxcloud.model.Submission;
import com.beltavia.taxcloud.export.security.signing.KeyStore;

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
    private final static String EXPORT_ROLE = "raw-export";

    private Authenticator authenticator;
    private DeclarationService declarationService;
    private DomainModelService domainModelService;
    private DataModelFactory dataModelFactory;
    private IdGenerator idGenerator;
    private ItemRepository itemRepository;
    private ContentResolver contentResolver;
    private KeyStore keyStore;
    private boolean includeSignature;


    public void setIncludeSignature(boolean includeSignature) {
        this.includeSignature = includeSignature;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public void setItemRepository(ItemRepository itemRepository) {
        this.itemRepository = itemRepository;
    }

    public void setIdGenerator(IdGenerator idGenerator) {
        this.idGenerator = idGenerator;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public void setDeclarationService(DeclarationService declarationService) {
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

        AuthenticatedUser authenticatedUser = authenticator.authenticate(httpRequest, securityContext);
        if (authenticatedUser == null) {
            return Response.status(401).build();
        }

        if (!authenticatedUser.hasRole(EXPORT_ROLE)) {
            log.warn("packageExport: not allowed: user {} doesn't have required role {}",
                    authenticatedUser.getName(), EXPORT_ROLE);
            return Response.status(403).build();
        }

        try {
            final UUID userId = authenticatedUser.getUserId();
            final UUID packageId = UuidUtils.fromString(uuidStr);

            final Declaration declaration = declarationService
                    .getDeclaration(packageId, userId, AccessLevel.READ_ONLY);

            DomainModel domainModel = domainModelService
                    .getDomainModel(declaration.getDomainModelId());

            ItemQuery query = dataModelFactory
                    .createQuery(domainModel, declaration.getDataModel());

            List<AttachmentItem> items = itemRepository.findItems(packageId, query);
            List<Submission> submissions = declarationService.getSubmissions(packageId);
            List<AttachmentRecord> attachments = declarationService.getAttachments(packageId);

            final PackageWriter writer = new PackageWriter();

            writer.setDeclaration(declaration);
            writer.setUser(authenticatedUser);
            writer.setGson(idGenerator.getGson());
            writer.setContentResolver(contentResolver);
            writer.setKeyStore(keyStore);
            writer.setIncludeSignature(includeSignature);
            writer.setItems(items);
            writer.setAttachments(attachments);
            writer.setSubmissions(submissions);
            writer.setId(UuidUtils.randomUuid().toString());

            Response.ResponseBuilder response = Response.ok(new StreamingOutput() {
                @Override
                public void write(OutputStream outputStream)
                        throws IOException, WebApplicationException {
                    writer.writeTo(outputStream);
                    outputStream.flush();
                    outputStream.close();
                }
            });

            String fileName = declaration.getDomainModelId() + "."
                    + StringUtils.substring(writer.getId(), 0, 8) + ".etax.zip";
            response.header("Content-Disposition", "attachment; filename=" + fileName);
            response.header("Content-Type", "application/zip");

            return response.build();
        } catch (Throwable ex) {
            return ErrorResponseMapper.toErrorResponse(ex);
        }
    }
}
