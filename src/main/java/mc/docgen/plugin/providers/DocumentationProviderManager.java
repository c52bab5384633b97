package mc.docgen.plugin.providers;

import interfaces2.ISTEntry;
import interfaces2.STEntryState;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class DocumentationProviderManager {

	protected HashMap<String, LinkedList<IDocumentationProvider>>	providers		= new HashMap<String, LinkedList<IDocumentationProvider>>();
	protected LinkedList<DocumentationProviderManager>				childManagers	= new LinkedList<DocumentationProviderManager>();

	public DocumentationProviderManager() {

	}

	public String getDocumentation(String languageType, Object ref) {
		if (ref == null) {
			return null;
		}
		// unqualified symbols should never have a documentation
		if (ref instanceof ISTEntry) {
			ISTEntry stref = (ISTEntry) ref;
			if (stref.getEntryState() == STEntryState.UNQUALIFIED) {
				return null;
			}
		}

		Collection<IDocumentationProvider> plist = providers.get(languageType);
		if (plist != null) {
			for (IDocumentationProvider p : plist) {
				String doc = p.getDocumentation(languageType, ref);
				if (doc != null)
					return doc;
			}
		}
		for (DocumentationProviderManager m : childManagers) {
			String doc = m.getDocumentation(languageType, ref);
			if (doc != null)
				return doc;
		}
		return null;
	}

	/**
	 * Adds a provider for a specific language. That provider will now be
	 * assigned and queried with requests for that language. The earlier added
	 * providers will be asked first.
	 */
	public void addProvider(String language, IDocumentationProvider p) {
		LinkedList<IDocumentationProvider> l = providers.get(language);
		if (l == null) {
			l = new LinkedList<IDocumentationProvider>();
			providers.put(language, l);
		}
		l.addLast(p);
	}

	public void addManager(DocumentationProviderManager manager) {
		childManagers.addLast(manager);

	}

}
