/*
 * Answers documentation lookups by reading a semicolon-separated list of locations from a
 * persistent project property and asking one provider per location in turn. Each location is
 * variable-substituted and resolved against the project directory when relative. Its provider is
 * then fetched from, or added to, the shared cache under an "extern:" key, so every project naming
 * the same file shares one provider.
 */
package mc.docgen.plugin.providers;

import java.io.File;

import mc.docgen.plugin.property.DocLocationPropertyPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

public class ProjectPropertiesModelDocProvider implements IDocumentationProvider {

	protected IProject	project;

	public ProjectPropertiesModelDocProvider(IProject project) {
		this.project = project;
	}

	@Override
	public String getDocumentation(String languageType, Object ref) {
		if (project == null)
			return null;
		String prop = null;
		try {
			prop = project.getPersistentProperty(DocLocationPropertyPage.MODELDOC_LOCATIONS_PROP_KEY);
			if (prop == null)
				return null;
		} catch (CoreException e) {
			return null;
		}

		// The first location whose provider returns non-null wins; with "a;b", b is consulted only
		// if a yields null.
		String[] locations = prop.split(";");
		for (String l : locations) {
			IDocumentationProvider prov = getOrCreateProvider(l);
			if (prov != null) {
				String ret = prov.getDocumentation(languageType, ref);
				if (ret != null)
					return ret;
			}
		}
		return null;
	}

	public IDocumentationProvider getOrCreateProvider(String entry) {
		try {

			IStringVariableManager vm = VariablesPlugin.getDefault().getStringVariableManager();
			entry = vm.performStringSubstitution(entry);
			if (entry == null || entry.isEmpty())
				return null;
			File entryfile = new File(entry);
			// A relative entry such as docs/model becomes the project location plus docs/model, so
			// the cache key is built from the resolved path.
			if (!entryfile.isAbsolute()) {
				entryfile = new File(project.getLocation().toFile(), entryfile.getPath());
			}
			entry = entryfile.getPath();

			String identifier = "extern:" + entry;
			IDocumentationProvider prov = DocProviderCache.getInstance().getCachedProvider(identifier);
			if (prov == null) {
				prov = new ModelDocProvider(entry);
				DocProviderCache.getInstance().setCachedProvider(identifier, prov);
			}
			return prov;
		} catch (CoreException e) {
			// ignore
			return null;
		}

	}

}
