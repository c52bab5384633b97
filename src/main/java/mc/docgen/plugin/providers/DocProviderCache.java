/*
 * Keeps one lazily created shared map from identifier strings to documentation providers, so
 * providers already built for an identifier are reused.
 */
package mc.docgen.plugin.providers;

import java.util.HashMap;

public class DocProviderCache {

	protected static DocProviderCache	instance;

	protected DocProviderCache() {

	}

	public static DocProviderCache getInstance() {
		if (instance == null) {
			instance = new DocProviderCache();
		}
		return instance;
	}

	protected HashMap<String, IDocumentationProvider>	cachedProviders = new HashMap<String, IDocumentationProvider>();

	/**
	 * Returns null when nothing is stored under the identifier.
	 */
	public IDocumentationProvider getCachedProvider(String identifier) {
		return cachedProviders.get(identifier);
	}

	/**
	 * A later call with the same identifier replaces the stored provider.
	 */
	public void setCachedProvider(String identifier, IDocumentationProvider prov) {
		cachedProviders.put(identifier, prov);
	}
}
