package com.beltavia.taxcloud.view.i18n;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Loads java.util.Properties based resource bundles completely into memory and provides a ResourceLookup view on them.
 */
public class BundleLoader {

	private String defaultLang;
	private Map<String,Properties> bundles = new HashMap<String,Properties>();
	private List<String> languages;

	public void setDefaultLang(String defaultLang) {
		// An empty name counts as none; names are lowercased to match the keys load builds.
		this.defaultLang = (defaultLang == null || defaultLang.isEmpty()) ? null : defaultLang.toLowerCase();
	}

	public void setLanguages(List<String> languages) {
		this.languages = languages;
	}

	/**
	 * Loads the given properties file, add its entries to the corresponding language.
	 * The language is taken from the last "_" separated part of the file name, if it has 2 or 3 characters.
	 * <p/>
	 * Example entries:
	 * Messages.properties - entries without a language suffix
	 * Messages_de.properties - German translations
	 * Messages_fr.properties - French translations
	 *
	 * @param url of the properties file that should be loaded and merged into memory
	 * @throws IOException if the file cannot be read
	 */
	public void load(URL url) throws IOException {
		Properties properties = new Properties();
		// Read as UTF-8 through a Reader rather than in the ISO-8859-1 that Properties uses for a
		// stream.
		try (Reader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
			properties.load(reader);
		}

		String lang = null;
		String name = url.toString();
		if (name.endsWith(".properties")) {
			// Strips the extension so the suffix check sees "de", not "de.properties".
			name = name.substring(0, name.length() - ".properties".length());
		}
		// Splits the whole URL string; only the part after the last "_" counts.
		String[] parts = name.split("_");
		if (parts.length > 1) {
			String l = parts[parts.length - 1];
			// Only a suffix of 2 or 3 characters counts: "Messages_de" gives "de", "Messages_abc"
			// gives "abc", "my_file" gives none and goes to the null key.
			if (l.length() > 1 && l.length() <= 3) {
				lang = l.toLowerCase();
			}
		}
		// The null key holds the unsuffixed files; HashMap accepts it.
		Properties existing = bundles.get(lang);
		if (existing == null) {
			bundles.put(lang, properties);
		} else {
			// The first file of a language is kept as the bundle; later files are merged in, and
			// their keys overwrite earlier ones.
			existing.putAll(properties);
		}
	}

	/**
	 * Create a read only view on the loaded bundle data.
	 *
	 * @return ResourceLookup instance based on the loaded properties.
	 */
	public ResourceLookup createLookup() {
		BundleView view = new BundleView();
		view.languages = this.languages;
		// Shared, not copied: files loaded after this call are seen by the view.
		view.bundles = this.bundles;
		view.defaultLang = this.defaultLang;
		return view;
	}

	public Collection<String> getLocales() {
		// A live read-only view; holds null once an unsuffixed file has been loaded.
		return Collections.unmodifiableCollection(bundles.keySet());
	}

	private final class BundleView implements ResourceLookup {
		private String defaultLang;
		private List<String> languages;
		private Map<String,Properties> bundles = new HashMap<String,Properties>();

		@Override
		public List<String> getLanguages() {
			return languages;
		}

		@Override
		public String findEntry(String name, String lang) {
			// The language is lowercased, so "DE" finds "de"; a null language finds the unsuffixed
			// bundle.
			Properties properties = bundles.get(lang != null ? lang.toLowerCase() : null);
			// Falls back to the default language only when the whole language bundle is missing,
			// not when a key is missing from it.
			if (properties == null && defaultLang != null) {
				properties = bundles.get(defaultLang);
			}
			if (properties == null) {
				return null;
			}
			return properties.getProperty(name);
		}

	}
}
