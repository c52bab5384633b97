/*
 * Checks the providers that take their sources from Eclipse project properties, in a headless
 * workspace. One test writes a doc folder and a doc jar into a project and points the model
 * documentation locations property at them. The other writes model files and lets the project
 * provider parse them with the tiny DSL's tool. Both also check which providers the shared
 * DocProviderCache holds afterwards.
 */
package mc.docgen.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import mc.docgen.plugin.property.DocLocationPropertyPage;
import mc.docgen.plugin.providers.DocProviderCache;
import mc.docgen.plugin.providers.ModelDocProvider;
import mc.docgen.plugin.providers.ProjectDocProvider;
import mc.docgen.plugin.providers.ProjectPropertiesModelDocProvider;
import mc.docgen.plugin.providers.ProjectPropertiesProjectDocProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

public class HeadlessProjectProvidersIT {

	/**
	 * Creates and opens a project in the workspace; each test uses its own project name.
	 */
	static IProject project(String name) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(null);
		p.open(null);
		return p;
	}

	/**
	 * Writes through java.io under the project's location, then refreshes so that the workspace
	 * knows the file before getFile hands it out.
	 */
	static IFile create(IProject p, String path, String text) throws Exception {
		HeadlessDocGenIT.writeDoc(p.getLocation().toFile(), null, new String[][] { { path, text } });
		p.refreshLocal(IResource.DEPTH_INFINITE, null);
		return p.getFile(path);
	}

	@Test
	public void modelDocFromLocationsInProperties() throws Exception {
		IProject p = project("P");
		File loc = p.getLocation().toFile();
		HeadlessDocGenIT.writeDoc(new File(loc, "doc"), null, HeadlessDocGenIT.DOC);
		HeadlessDocGenIT.writeDoc(new File(loc, "lib/doc.jar"), "doc/", new String[][] {
				{ "links.txt", "unit q.D q/D.html\n" },
				{ "q/D.html", "<!-- BEGIN DESCRIPTION: q.D -->\n<p>Unit D</p>\n<!-- END DESCRIPTION: q.D -->\n" } });
		// Refresh so that the workspace sees the doc folder and the jar written behind its back.
		p.refreshLocal(IResource.DEPTH_INFINITE, null);
		ProjectPropertiesModelDocProvider prov = new ProjectPropertiesModelDocProvider(p);
		// While the property is unset, the provider finds nothing.
		assertNull(prov.getDocumentation("tiny", "a.b.C"));

		// Two locations separated by ';': a workspace_loc variable that resolves to P/doc, and a
		// jar path taken relative to the project. Each one ends up cached under "extern:" plus its
		// absolute path.
		p.setPersistentProperty(DocLocationPropertyPage.MODELDOC_LOCATIONS_PROP_KEY, "${workspace_loc:P/doc};lib/doc.jar");
		assertEquals("The unit C\n<second> line\n", prov.getDocumentation("tiny", "a.b.C"));
		assertEquals("Unit D\n", prov.getDocumentation("tiny", "q.D"));
		assertNull(prov.getDocumentation("tiny", "q.E"));
		assertTrue(DocProviderCache.getInstance().getCachedProvider("extern:" + new File(loc, "doc")) instanceof ModelDocProvider);
		assertTrue(DocProviderCache.getInstance().getCachedProvider("extern:" + new File(loc, "lib/doc.jar")) instanceof ModelDocProvider);

		// A variable that cannot be resolved drops only its own entry; the jar still answers.
		p.setPersistentProperty(DocLocationPropertyPage.MODELDOC_LOCATIONS_PROP_KEY, "${no_such_variable};lib/doc.jar");
		assertNull(prov.getDocumentation("tiny", "a.b.C"));
		assertEquals("Unit D\n", prov.getDocumentation("tiny", "q.D"));
	}

	@Test
	public void projectDocFromModelFiles() throws Exception {
		IProject p = project("Q");
		IFile model = create(p, "def/a/b/C.tiny", HeadlessDocGenIT.MODEL);
		// The third argument names the model file extension; both "tiny" here and ".tiny" below
		// find C.tiny.
		ProjectPropertiesProjectDocProvider prov = new ProjectPropertiesProjectDocProvider(p, new TinyDsl.TinyTool(), "tiny");
		assertEquals("unit a.b.C: The unit C (html)", prov.getDocumentation("tiny", "a.b.C"));
		assertEquals("leaf x: The leaf x (html)", prov.getDocumentation("tiny", "a.b.C.x"));
		assertNull(prov.getDocumentation("tiny", "a.b.C.z"));
		assertNull(prov.getDocumentation("tiny", "a.b.D"));
		assertTrue(DocProviderCache.getInstance().getCachedProvider("project:Q") instanceof ProjectDocProvider);

		// The file's charset becomes ISO-8859-1 and the umlauts are written in that encoding; the
		// provider must decode them with the file's charset and take up the new contents.
		model.setCharset("ISO-8859-1", null);
		model.setContents(new ByteArrayInputStream("unit a.b.C Grüße\n".getBytes("ISO-8859-1")), true, false, null);
		assertEquals("unit a.b.C: Grüße (html)", prov.getDocumentation("tiny", "a.b.C"));

		// the deepest file wins over a directory listed first; a changed list is taken on the next call
		create(p, "models/a/b.tiny", "unit a.b Shallow\nleaf C Wrong\n");
		// With "models" alone, a.b.C resolves to leaf C under unit a.b in models/a/b.tiny; with an
		// empty list there are no source directories, and the lookup gives null.
		p.setPersistentProperty(DocLocationPropertyPage.MODEL_SOURCEDIRS_PROP_KEY, "models;def");
		prov = new ProjectPropertiesProjectDocProvider(p, new TinyDsl.TinyTool(), ".tiny");
		assertEquals("unit a.b.C: Grüße (html)", prov.getDocumentation("tiny", "a.b.C"));
		p.setPersistentProperty(DocLocationPropertyPage.MODEL_SOURCEDIRS_PROP_KEY, "models");
		assertEquals("leaf C: Wrong (html)", prov.getDocumentation("tiny", "a.b.C"));
		p.setPersistentProperty(DocLocationPropertyPage.MODEL_SOURCEDIRS_PROP_KEY, "");
		assertNull(prov.getDocumentation("tiny", "a.b.C"));
	}
}
