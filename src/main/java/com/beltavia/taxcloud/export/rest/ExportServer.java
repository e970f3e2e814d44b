/*
 * main loads the settings, calls start and then blocks on the Jetty server until it stops. start
 * opens the JPA factory and template, the file-based blob store and the thumbnail service, then
 * passes them by setter to the data model, attachment, signing and import components and to the
 * resource. The fields assigned in start stay null until it runs, so getPort, stop and their
 * getters need start first. stop shuts Jetty down before it closes the entity manager factory.
 */
package com.beltavia.taxcloud.export.rest;

import com.beltavia.core.config.app.AppSettings;
import com.beltavia.identity.web.HeaderPrincipalResolver;
import com.beltavia.storage.api.BlobStore;
import com.beltavia.taxcloud.attachment.AttachmentServiceImpl;
import com.beltavia.taxcloud.attachment.DataModelService;
import com.beltavia.taxcloud.attachment.DomainModelRegistry;
import com.beltavia.taxcloud.attachment.JpaAttachmentDao;
import com.beltavia.taxcloud.attachment.SessionProviderImpl;
import com.beltavia.taxcloud.export.signing.SigningKeys;
import com.beltavia.taxcloud.export.signing.jwt.JwtSignatureService;
import com.beltavia.taxcloud.importer.impl.DeclarationImporterImpl;
import com.beltavia.thumbnail.dao.ThumbnailService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.aries.jpa.support.impl.ResourceLocalJpaTemplate;
import org.apache.aries.jpa.template.JpaTemplate;
import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the export: creates the components, wires them as the container does and serves
 * ExportResource on 127.0.0.1. Settings come from the file named by -Dtaxcloud.settings
 * (taxcloud.properties if there is one) and from system properties.
 */
public class ExportServer {
    private final static Logger log = LoggerFactory.getLogger(ExportServer.class);

    private EntityManagerFactory emf;
    private JpaTemplate jpaTemplate;
    private BlobStore blobStore;
    private ThumbnailService thumbnailService;
    /**
     * These five are built when the object is constructed, so their getters return instances even
     * before start; start only wires them.
     */
    private DomainModelRegistry domainModelRegistry = new DomainModelRegistry();
    private DataModelService dataModelService = new DataModelService();
    private AttachmentServiceImpl attachmentService = new AttachmentServiceImpl();
    private JwtSignatureService signatureService = new JwtSignatureService();
    private DeclarationImporterImpl importer = new DeclarationImporterImpl();
    private Server server;

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        // A path that is not a regular file, such as a missing file or a directory, is skipped,
        // and only system properties apply.
        File file = new File(System.getProperty("taxcloud.settings", "taxcloud.properties"));
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        // Copied after the file is loaded, so a system property overrides a file entry with the
        // same key.
        settings.putAll(System.getProperties());
        ExportServer exportServer = new ExportServer();
        exportServer.start(settings);
        // Blocks the main thread until the server stops.
        exportServer.server.join();
    }

    public void start(Properties settings) throws Exception {
        // Every getProperty call has a default, so no null value reaches Map.of, which rejects
        // nulls. The default URL is an H2 file database under ./data in the working directory.
        emf = Persistence.createEntityManagerFactory("taxcloud", Map.of(
                "javax.persistence.jdbc.url", settings.getProperty("taxcloud.db", "jdbc:h2:file:./data/taxcloud"),
                "javax.persistence.jdbc.user", settings.getProperty("taxcloud.db.user", "sa"),
                "javax.persistence.jdbc.password", settings.getProperty("taxcloud.db.password", "")));
        // One template shared by the data model service and the attachment service below.
        jpaTemplate = new ResourceLocalJpaTemplate(emf);
        // A relative path is resolved against the working directory; the same store is later
        // passed to the thumbnail service, the attachment service, the importer and the resource.
        blobStore = new BlobStore(new File(settings.getProperty("taxcloud.blobs", "data/blobs")));
        thumbnailService = new ThumbnailService(blobStore);
        AppSettings appSettings = new AppSettings();

        // A single DAO instance shared by both services.
        JpaAttachmentDao attachmentDao = new JpaAttachmentDao();
        dataModelService.setJpaTemplate(jpaTemplate);
        dataModelService.setAttachmentDao(attachmentDao);
        attachmentService.setJpaTemplate(jpaTemplate);
        attachmentService.setAttachmentDao(attachmentDao);
        attachmentService.setStorage(blobStore);
        attachmentService.setThumbnailService(thumbnailService);
        // The registry is used in four roles: license service for attachments and sessions, domain
        // service for the importer, and domain model service for the resource.
        attachmentService.setLicenseService(domainModelRegistry);
        // Originals go to the attachment bucket and thumbnails to the thumbnails bucket of the
        // same blob store.
        attachmentService.setBucketName("attachment");
        attachmentService.setThumbnailBucketName("thumbnails");
        SessionProviderImpl sessionProvider = new SessionProviderImpl();
        sessionProvider.setLicenseService(domainModelRegistry);
        signatureService.setIssuer("taxcloud");
        // The key file path defaults to data/signing.key; signingKeys reads the pair from there or
        // creates it.
        signatureService.addKeyPair(signingKeys(new File(settings.getProperty("taxcloud.signingKey", "data/signing.key"))));

        // The importer is wired but not registered with the servlet; it is reached through
        // getImporter.
        importer.setRepository(dataModelService);
        importer.setBlobStore(blobStore);
        importer.setDomainService(domainModelRegistry);
        importer.setDataModelFactory(sessionProvider);
        importer.setAttachmentService(attachmentService);
        importer.setGsonProvider(appSettings);

        ExportResource resource = new ExportResource();
        resource.setAuthenticator(new HeaderPrincipalResolver());
        resource.setDeclarationService(dataModelService);
        resource.setDomainModelService(domainModelRegistry);
        resource.setDataModelFactory(sessionProvider);
        resource.setAppSettings(appSettings);
        resource.setItemRepository(attachmentService);
        resource.setContentResolver(blobStore);
        resource.setSignatureService(signatureService);
        // parseBoolean gives true only for "true" in any case, so values such as yes or 1 turn
        // signatures off; an unset property means true.
        resource.setIncludeSignature(Boolean.parseBoolean(settings.getProperty("taxcloud.includeSignature", "true")));

        ServletContextHandler context = new ServletContextHandler();
        // Registers the already wired instance, so Jersey serves every request with this one
        // object instead of creating a resource per request.
        context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig().register(resource))), "/*");
        // Binds to loopback only; parseInt throws on a non-numeric port, and port 0 lets the
        // system pick a free port, which getPort then reports.
        server = new Server(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("taxcloud.port", "8080"))));
        server.setHandler(context);
        server.start();
        // Logged after server.start, so getPort returns the port actually bound.
        log.info("Export served on http://127.0.0.1:{}/export/package/<data model id>", getPort());
    }

    /** the key pair kept in the file; made and written there on first start */
    private static SigningKeys signingKeys(File file) throws IOException, ClassNotFoundException, NoSuchAlgorithmException {
        KeyPair pair;
        // An existing file is read back with Java serialization; anything other than a serialized
        // KeyPair fails the cast with ClassCastException.
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                pair = (KeyPair) in.readObject();
            }
        } else {
            // With no file, a new 2048-bit RSA pair is generated.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            pair = generator.generateKeyPair();
            // Creates missing parent directories so the write below does not fail on a fresh data
            // directory.
            FileUtils.forceMkdirParent(file);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(pair);
            }
        }
        // The casts run on every call, so a stored pair of another algorithm fails only when a key
        // is first asked for.
        return new SigningKeys() {
            public RSAPublicKey publicKey() {
                return (RSAPublicKey) pair.getPublic();
            }

            public RSAPrivateKey privateKey() {
                return (RSAPrivateKey) pair.getPrivate();
            }

            // Every key gets the fixed id taxcloud, the same string start sets as issuer.
            public String keyId() {
                return "taxcloud";
            }
        };
    }

    public void stop() throws Exception {
        // Jetty stops before the factory closes, so no request still uses it; called before start,
        // server is null and this throws NullPointerException.
        server.stop();
        emf.close();
    }

    public int getPort() {
        // Reads the first connector, which the Server constructor taking an InetSocketAddress
        // creates; its local port is the bound one and differs from the setting when 0 was given.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public JpaTemplate getJpaTemplate() {
        // Null until start has run.
        return jpaTemplate;
    }

    public BlobStore getBlobStore() {
        return blobStore;
    }

    public ThumbnailService getThumbnailService() {
        return thumbnailService;
    }

    public DomainModelRegistry getDomainModelRegistry() {
        // Available before start, since the registry is created when the object is constructed.
        return domainModelRegistry;
    }

    public DataModelService getDataModelService() {
        return dataModelService;
    }

    public AttachmentServiceImpl getAttachmentService() {
        return attachmentService;
    }

    public JwtSignatureService getSignatureService() {
        return signatureService;
    }

    public DeclarationImporterImpl getImporter() {
        return importer;
    }
}
