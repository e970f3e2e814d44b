/*
 * Exercises four view helpers separately: properties bundles looked up by language with a default
 * fallback, label layouts sorted by viewport size, an outline walk that collects each table label
 * once, and a template list that ignores repeats and hands out a read-only list.
 */
package com.beltavia.taxcloud.view;

import static org.junit.jupiter.api.Assertions.*;

import com.beltavia.taxcloud.model.Element;
import com.beltavia.taxcloud.model.Item;
import com.beltavia.taxcloud.model.Link;
import com.beltavia.taxcloud.model.Table;
import com.beltavia.taxcloud.model.ViewportSize;
import com.beltavia.taxcloud.view.i18n.BundleLoader;
import com.beltavia.taxcloud.view.i18n.ResourceLookup;
import com.beltavia.taxcloud.view.layout.LayoutConfig;
import com.beltavia.taxcloud.view.layout.LayoutConfig.ViewportSpec;
import com.beltavia.taxcloud.view.outline.OutlineWalker;
import com.beltavia.taxcloud.view.template.TemplateList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewTest {

	/**
	 * JUnit gives each test its own empty directory, so bundle files written by one test do not
	 * reach another.
	 */
	@TempDir
	File dir;

	/**
	 * Writes the text as UTF-8 and passes the loader a file URL. The assertions below expect the
	 * language to come from the file-name suffix.
	 */
	private void load(BundleLoader loader, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		loader.load(file.toURI().toURL());
	}

	@Test
	void bundleLoaderFindsTextByLanguageWithDefaultFallback() throws Exception {
		BundleLoader loader = new BundleLoader();
		load(loader, "Messages.properties", "title=Tax return\n");
		load(loader, "Messages_de.properties", "title=Steuererklärung\n");
		load(loader, "Messages_fr.properties", "title=Déclaration d'impôt\n");
		// The default language is given in upper case as FR yet matches the fr bundle. It serves
		// languages that have no bundle, such as it below.
		loader.setDefaultLang("FR");
		ResourceLookup lookup = loader.createLookup();
		assertEquals("Steuererklärung", lookup.findEntry("title", "de"));
		// A null language picks the base Messages.properties, not the default language.
		assertEquals("Tax return", lookup.findEntry("title", null));
		assertEquals("Déclaration d'impôt", lookup.findEntry("title", "it"));
		// getLocales reports null for the base file plus the lower-case suffixes.
		assertEquals(new HashSet<>(Arrays.asList(null, "de", "fr")), new HashSet<>(loader.getLocales()));
	}

	@Test
	void layoutConfigSortsByViewportSizeAndChecksSpecs() {
		// The specs are passed in the order LARGE, EXTRA_SMALL, MEDIUM and come out sorted
		// smallest first, so getLast is LARGE with width 4.
		LayoutConfig config = new LayoutConfig(Arrays.asList(new ViewportSpec(4, ViewportSize.LARGE),
				new ViewportSpec(12, ViewportSize.EXTRA_SMALL), new ViewportSpec(6, ViewportSize.MEDIUM)));
		assertEquals(ViewportSize.EXTRA_SMALL, config.getFirst().getViewportSize());
		assertEquals(ViewportSize.MEDIUM, config.getSizes().get(1).getViewportSize());
		assertEquals(4, config.getLast().getLabelWidth());
		// Widths 0 and 13 are rejected while 4, 6 and 12 are accepted. The two-argument
		// constructor also rejects a null viewport size.
		assertThrows(IllegalArgumentException.class, () -> new ViewportSpec(0, ViewportSize.SMALL));
		assertThrows(IllegalArgumentException.class, () -> new ViewportSpec(13, ViewportSize.SMALL));
		assertThrows(IllegalArgumentException.class, () -> new LayoutConfig(3, null));
	}

	@Test
	void outlineWalkerCollectsEachTableLabelOnce() {
		// inner and the Income table under Deductions are separate objects with the same label.
		// The expected result therefore keeps one entry per label text, in first-seen depth-first
		// order.
		Table inner = new Table("Income", Collections.<Item>emptyList());
		Table deductions = new Table("Deductions", Arrays.<Item>asList(new Table("Income", Collections.<Item>emptyList())));
		Link root = new Link(Arrays.<Item>asList(new Table("Person", Arrays.<Item>asList(inner, deductions)), new Table("Assets", Collections.<Item>emptyList())));
		assertEquals(Arrays.asList("Person", "Income", "Deductions", "Assets"), new OutlineWalker(root).collectNames());
	}

	@Test
	void templateListKeepsEachElementOnce() {
		TemplateList list = new TemplateList();
		Element first = new Element();
		Element second = new Element();
		list.addTemplate(first);
		list.addTemplate(second);
		// Adding first a second time has no effect, so after second is removed only one entry
		// remains.
		list.addTemplate(first);
		list.removeTemplate(second);
		List<Element> templates = list.getTemplates();
		assertEquals(Collections.singletonList(first), templates);
		// getTemplates returns an unmodifiable list, so callers cannot change the list's contents
		// through it.
		assertThrows(UnsupportedOperationException.class, () -> templates.add(second));
	}
}
