/*
 * Keeps an ordered list of lookup providers and answers a value query from the first provider that
 * returns any result.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.lookup.api.LookupProvider;
import com.beltavia.lookup.api.LookupQuery;
import com.beltavia.lookup.api.LookupResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LookupRegistry {
	private List<LookupProvider> providers = new ArrayList<>();

	public void addProvider(LookupProvider provider) {
		// A provider already present by equals is ignored, so each is asked at most once per
		// lookup.
		if (providers.contains(provider)) {
			return;
		}
		providers.add(provider);
	}

	public void removeProvider(LookupProvider provider) {
		providers.remove(provider);
	}

	/**
	 * Returns the first value from the earliest-added provider with a non-empty result, or null
	 * when there are no providers or none match; only the locale's language is sent.
	 */
	public String findValue(String key, String ref, Locale locale, String context) {
		if (providers.isEmpty()) {
			return null;
		}
		LookupQuery query = new LookupQuery();
		query.setKey(key);
		query.setRef(ref);
		query.setLanguage(locale.getLanguage());
		query.setContext(context);
		for (LookupProvider provider : providers) {
			List<LookupResult> results = provider.lookup(query);
			if (results == null || results.isEmpty()) {
				continue;
			}
			return results.get(0).getValue();
		}
		return null;
	}
}
