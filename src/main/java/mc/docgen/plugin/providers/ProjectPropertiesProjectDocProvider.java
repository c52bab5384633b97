/*
 * Looks up documentation by delegating to one provider per project, kept in the shared cache under
 * "project:" plus the project name. Source directories come from a semicolon-separated persistent
 * project property. When the cached object is a ProjectDocProvider, each call resets its
 * extension, search directories and entry factory, so later settings changes take effect without
 * rebuilding it.
 */
package mc.docgen.plugin.providers;

import java.util.Arrays;
import java.util.Collection;

import mc.DSLTool;
import mc.docgen.plugin.property.DocLocationPropertyPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProjectPropertiesProjectDocProvider implements IDocumentationProvider {

	protected IProject						project;
	protected ProjectDocProvider.IEntryFactory	factory;
	protected String						extension;

	public ProjectPropertiesProjectDocProvider(IProject project, DSLTool tool, String extension) {
		this(project, new ProjectDocProvider.DSLToolEntryFactory(tool), extension);
	}

	public ProjectPropertiesProjectDocProvider(IProject project, ProjectDocProvider.IEntryFactory factory,
			String extension) {
		this.project = project;
		this.factory = factory;
		this.extension = extension;
	}

	@Override
	public String getDocumentation(String languageType, Object ref) {
		if (project == null)
			return null;

		String prop = null;
		try {
			prop = project.getPersistentProperty(DocLocationPropertyPage.MODEL_SOURCEDIRS_PROP_KEY);
		} catch (CoreException e) {
			prop = null;
		}
		// An unset or unreadable property falls back to the single directory "def", while an empty
		// property means no directories and the lookup returns null.
		if (prop == null) {
			prop = "def";
		}
		Collection<String> searchdirs = Arrays.asList(prop.isEmpty() ? new String[0] : prop.split(";"));
		if (searchdirs.isEmpty())
			return null;

		String identifier = "project:" + project.getName();
		IDocumentationProvider prov = DocProviderCache.getInstance().getCachedProvider(identifier);

		if (prov == null) {
			prov = new ProjectDocProvider(project, extension, searchdirs, factory);
			DocProviderCache.getInstance().setCachedProvider(identifier, prov);
		} else if (prov instanceof ProjectDocProvider) {
			ProjectDocProvider pprov = (ProjectDocProvider) prov;
			pprov.setExtension(extension);
			pprov.setSearchdirs(searchdirs);
			pprov.setFactory(factory);
		}
		return prov.getDocumentation(languageType, ref);
	}

}
