/*
 * Runs TemplateRegistrar inside an embedded Apache Felix OSGi framework. A bundle built in memory
 * from the two converter fixtures supplies the resources; the registrar converts them and
 * publishes a TemplateService, which the tests read back through the system bundle context. The
 * framework and bundle are started once for the class and shared by both tests, so a test must
 * leave no service registered behind it. The registrar helper sets every property on a fresh
 * registrar before load is called.
 */
package com.beltavia.taxcloud.i.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.beltavia.taxcloud.model.MenuModel;
import com.beltavia.taxcloud.model.TemplateModel;
import com.beltavia.taxcloud.model.registry.TemplateService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

class TemplateRegistrarTest {

    @TempDir
    static Path storage;
    static Felix felix;
    static Bundle bundle;

    @BeforeAll
    static void startFramework() throws Exception {
        // Cleaning on first init wipes any bundle cache already in the storage directory when the
        // framework first initialises.
        felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        felix.start();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        // A manifest version of 2 and a symbolic name mark the jar as an OSGi bundle that Felix
        // can install.
        manifest.getMainAttributes().putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
        manifest.getMainAttributes().putValue(Constants.BUNDLE_SYMBOLICNAME, "tax.templates");
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar, manifest)) {
            for (String name : Arrays.asList("income.xml", "menu.xml")) {
                // Entries are placed under templates/, which is the form of the paths given to the
                // registrar (templates/income.xml).
                out.putNextEntry(new JarEntry("templates/" + name));
                TemplateConverterTest.resource(name).transferTo(out);
            }
        }
        bundle = felix.getBundleContext().installBundle("tax.templates", new ByteArrayInputStream(jar.toByteArray()));
        // Starting the bundle is needed because Bundle.getBundleContext returns null unless the
        // bundle is starting, active or stopping.
        bundle.start();
    }

    @AfterAll
    static void stopFramework() throws Exception {
        felix.stop();
        // Waits up to ten seconds so the framework has fully stopped before the class ends and its
        // temp directory is removed.
        felix.waitForStop(10000);
    }

    /**
     * Either list may be null or empty; refusesMissingResources shows that load then rejects the
     * registrar.
     */
    private static TemplateRegistrar registrar(List<String> templates, List<String> menus) {
        TemplateRegistrar registrar = new TemplateRegistrar();
        registrar.setBundleContext(bundle.getBundleContext());
        registrar.setGroupId("tax");
        registrar.setModelId("tax2024-de");
        registrar.setResourcePaths(templates);
        registrar.setModelResourcePaths(menus);
        return registrar;
    }

    @Test
    void registersConvertedTemplates() throws Exception {
        TemplateRegistrar registrar = registrar(List.of("templates/income.xml"), List.of("templates/menu.xml"));
        registrar.load();
        BundleContext system = felix.getBundleContext();
        // Looked up through the system bundle, which sees the service that the registrar registers
        // through the template bundle's context.
        ServiceReference<TemplateService> ref = system.getServiceReference(TemplateService.class);
        // The template.ids property joins the converted ids, income from the page and menu.main
        // from the menu, with a comma and a space, in the order they are given here.
        assertEquals(Arrays.asList("tax", "tax2024-de", "income, menu.main", TemplateRegistrar.class.getName()),
                Arrays.asList("group.id", "model.id", "template.ids", "service.class").stream()
                        .map(ref::getProperty).collect(Collectors.toList()));
        TemplateService service = system.getService(ref);
        // getTemplates lists the page template before the menu. Each converted model receives the
        // registrar's group id, and the menu also receives the model id.
        TemplateModel page = (TemplateModel) service.getTemplates().get(0);
        MenuModel menu = (MenuModel) service.getTemplates().get(1);
        assertEquals(Arrays.asList("tax", "tax", "tax", "tax2024-de"),
                Arrays.asList(service.getGroupId(), page.getGroupId(), menu.getGroupId(), menu.getModelId()));

        // Unregistering leaves no TemplateService, which keeps the shared framework clean for the
        // other test.
        registrar.unregister();
        assertNull(system.getServiceReference(TemplateService.class));
    }

    @Test
    void refusesMissingResources() {
        // A null template list with an empty menu list gives the no-resources error. A menu path
        // that is absent from the bundle gives the path-specific error, which names the path in
        // angle brackets.
        RuntimeException none = assertThrows(RuntimeException.class, () -> registrar(null, List.of()).load());
        assertEquals("No resources to process", none.getMessage());
        RuntimeException missing = assertThrows(RuntimeException.class,
                () -> registrar(null, List.of("templates/tax2023.xml")).load());
        assertEquals("No resource for path <templates/tax2023.xml>", missing.getMessage());
    }
}
