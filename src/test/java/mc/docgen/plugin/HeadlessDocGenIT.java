/*
 * Runs the documentation pipeline without a workbench. A model of the tiny DSL is parsed and
 * passed through the editor workflow, and the tests check the documentation that ends up on the
 * structure, on its doc nodes and on the AST nodes. Other tests ask the intern provider with each
 * kind of reference, trace the order in which the provider manager asks, and read generated pages
 * from a folder or a jar through the model documentation provider. MODEL, DOC and writeDoc are
 * shared with the project-provider tests.
 */
package mc.docgen.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import interfaces2.ISTEntry;
import interfaces2.STEntryState;
import mc.docgen.plugin.TinyDsl.TinyNode;
import mc.docgen.plugin.TinyDsl.TinyRoot;
import mc.docgen.plugin.providers.DocumentationProviderManager;
import mc.docgen.plugin.providers.InternDocProvider;
import mc.docgen.plugin.providers.ModelDocProvider;
import mc.docgen.structure.DocStructure;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HeadlessDocGenIT {

	/**
	 * One unit a.b.C followed by two leaves x and y, which the parser places under that unit; the
	 * expected strings repeat these as "kind name: text (html)".
	 */
	static final String	MODEL	= "unit a.b.C The unit C\nleaf x The leaf x\nleaf y The leaf y\n";

	/**
	 * mainPlugin parses and then runs the editor workflow, so the root it returns already carries
	 * its doc structure; the cast holds because mainPlugin returns the TinyRoot built by parse.
	 */
	static TinyRoot run(String model) {
		return (TinyRoot) new TinyDsl.TinyTool().mainPlugin("C.tiny", new StringReader(model));
	}

	/**
	 * A symbol-table entry with a fixed name and state, so that providers can be asked by entry as
	 * well as by string.
	 */
	static ISTEntry entry(String name, STEntryState state) {
		return new ISTEntry() {
			public String getName() {
				return name;
			}

			public STEntryState getEntryState() {
				return state;
			}
		};
	}

	@Test
	public void editorWorkflowAnnotatesEveryNode() {
		TinyRoot root = run(MODEL);
		DocStructure struct = EditorDocumentationWorkflow.getDocStructure(root);
		assertNotNull(struct);
		assertEquals("root (html)", EditorDocumentationWorkflow.getDocumentation(struct.getRoot()));
		// The AST's first child is the unit; its children are leaves x and y in model order.
		TinyNode unit = root.ast.children.get(0);
		assertEquals("unit a.b.C: The unit C (html)", EditorDocumentationWorkflow.getDocumentation(unit));
		// The same text must come both from the AST node and from its doc node, and that doc node
		// must belong to the structure stored for the root.
		assertEquals("unit a.b.C: The unit C (html)",
				EditorDocumentationWorkflow.getDocumentation(EditorDocumentationWorkflow.getDocNode(unit)));
		assertSame(struct, EditorDocumentationWorkflow.getDocNode(unit).getStructure());
		for (TinyNode leaf : unit.children) {
			String doc = "leaf " + leaf.name + ": The leaf " + leaf.name + " (html)";
			assertEquals(doc, EditorDocumentationWorkflow.getDocumentation(leaf));
			assertEquals(doc, EditorDocumentationWorkflow.getDocumentation(EditorDocumentationWorkflow.getDocNode(leaf)));
		}
	}

	@Test
	public void editorWorkflowWithoutGeneratorReportsError() {
		// Only parses, without running the workflow, so the test can run a workflow itself with a
		// configuration that hands out no generator.
		TinyRoot root = TinyDsl.parse(new StringReader(MODEL));
		new EditorDocumentationWorkflow<TinyRoot>(TinyRoot.class, r -> null, TinyDsl.TEMPLATE,
				TinyDsl.class.getClassLoader()).run(root);
		// The message names the class as Class.toString prints it, with a "class " prefix; after
		// this error the structure, the documentation and the doc node are all left null.
		assertEquals(List.of("no DocStructureGenerator for " + TinyRoot.class + " registrated"),
				root.getErrorDelegator().getErrors());
		assertNull(EditorDocumentationWorkflow.getDocStructure(root));
		assertNull(EditorDocumentationWorkflow.getDocumentation(root.ast.children.get(0)));
		assertNull(EditorDocumentationWorkflow.getDocNode(root.ast.children.get(0)));
	}

	@Test
	public void editorWorkflowReportsMissingTemplate() {
		TinyRoot root = TinyDsl.parse(new StringReader(MODEL));
		// A template name that cannot be loaded: the structure is still built, its error delegator
		// records an error starting with that name, and a node's documentation becomes the empty
		// string rather than null.
		new EditorDocumentationWorkflow<TinyRoot>(TinyRoot.class, TinyDsl.CONFIG, "tiny.Missing",
				TinyDsl.class.getClassLoader()).run(root);
		DocStructure struct = EditorDocumentationWorkflow.getDocStructure(root);
		assertTrue(struct.getErrorDelegator().getErrors().get(0).startsWith("Template tiny.Missing: "));
		assertEquals("", EditorDocumentationWorkflow.getDocumentation(root.ast.children.get(0)));
	}

	@Test
	public void internDocProviderResolvesEveryKindOfReference() {
		TinyRoot root = run(MODEL);
		// References are either the unit's own name "a.b.C" or that name, a dot and a leaf name,
		// such as "a.b.C.y"; "a.b.D" and "a.b.C.z" name no node, so they give null.
		InternDocProvider p = new InternDocProvider(EditorDocumentationWorkflow.getDocStructure(root).getRoot());
		TinyNode unit = root.ast.children.get(0);
		assertEquals("unit a.b.C: The unit C (html)", p.getDocumentation("tiny", "a.b.C"));
		assertEquals("leaf y: The leaf y (html)", p.getDocumentation("tiny", "a.b.C.y"));
		// The same leaves are also asked for by qualified entry, by doc node and by AST node.
		assertEquals("leaf x: The leaf x (html)", p.getDocumentation("tiny", entry("a.b.C.x", STEntryState.QUALIFIED)));
		assertEquals("leaf y: The leaf y (html)",
				p.getDocumentation("tiny", EditorDocumentationWorkflow.getDocNode(unit.children.get(1))));
		assertEquals("leaf x: The leaf x (html)", p.getDocumentation("tiny", unit.children.get(0)));
		assertNull(p.getDocumentation("tiny", "a.b.D"));
		assertNull(p.getDocumentation("tiny", "a.b.C.z"));
	}

	@Test
	public void managerAsksProvidersInOrderThenChildren() {
		// Each provider records its call, so the final list shows which providers each lookup
		// reached and in what order.
		List<String> asked = new ArrayList<String>();
		DocumentationProviderManager m = new DocumentationProviderManager();
		DocumentationProviderManager child = new DocumentationProviderManager();
		m.addProvider("tiny", (l, r) -> {
			asked.add("first");
			return r.equals("one") ? "first:" + r : null;
		});
		m.addProvider("tiny", (l, r) -> {
			asked.add("second");
			return r.equals("one") || r.equals("two") ? "second:" + r : null;
		});
		// Registered for language "other", so no "tiny" lookup reaches it; the asked list never
		// holds "other".
		m.addProvider("other", (l, r) -> {
			asked.add("other");
			return "other:" + r;
		});
		child.addProvider("tiny", (l, r) -> {
			asked.add("child");
			return "child:" + r;
		});
		m.addManager(child);
		// "one" stops at the first provider, "two" passes first to second, and "three" passes
		// through both providers before reaching the child manager.
		assertEquals("first:one", m.getDocumentation("tiny", "one"));
		assertEquals("second:two", m.getDocumentation("tiny", "two"));
		assertEquals("child:three", m.getDocumentation("tiny", "three"));
		assertNull(m.getDocumentation("tiny", entry("one", STEntryState.UNQUALIFIED)));
		assertNull(m.getDocumentation("tiny", null));
		// Six calls in all, every one from the three string lookups: "one" gives first; "two"
		// gives first, second; "three" gives first, second, child. The entry and null lookups
		// asked no provider.
		assertEquals(List.of("first", "first", "second", "first", "second", "child"), asked);
	}

	/**
	 * Each line holds a kind, a qualified name and a page path, with an optional anchor; the page
	 * for a.b.Broken never closes its description.
	 */
	static final String	LINKS	= "package a.b a/b/package.html\nunit a.b.C a/b/C.html\nleaf a.b.C.x a/b/C.html#x\n"
										+ "unit a.b.Broken a/b/Broken.html\n";

	/**
	 * Descriptions sit between BEGIN and END comment markers. assertModelDoc expects tags
	 * stripped, entities decoded, the blank line dropped and leading spaces trimmed, which gives
	 * "The unit C\n<second> line\n".
	 */
	static final String	PAGE	= "<html><body>\n<!-- BEGIN DESCRIPTION: a.b.C -->\n<p>The <b>unit</b> C</p>\n\n"
										+ "  <p>&lt;second&gt; line</p>\n<!-- END DESCRIPTION: a.b.C -->\n"
										+ "<!-- BEGIN DESCRIPTION: a.b.C.x -->\n<p>Leaf x</p>\n<!-- END DESCRIPTION: a.b.C.x -->\n";

	/**
	 * Pairs of a relative path and its content.
	 */
	static final String[][]	DOC	= { { "links.txt", LINKS }, { "a/b/C.html", PAGE },
			{ "a/b/package.html", "<!-- BEGIN DESCRIPTION: a.b -->\nPackage <i>a.b</i>\n<!-- END DESCRIPTION: a.b -->\n" },
			{ "a/b/Broken.html", "<!-- BEGIN DESCRIPTION: a.b.Broken -->\ntext\n<!-- BEGIN DESCRIPTION: a.b.Other -->\n" } };

	/** writes generated model documentation into a folder, or a jar below sub */
	static void writeDoc(File target, String sub, String[][] files) throws Exception {
		// Any target whose name does not end in ".jar" is treated as a folder, and parent
		// directories are created for each file.
		if (!target.getName().endsWith(".jar")) {
			for (String[] f : files) {
				Path p = target.toPath().resolve(f[0]);
				Files.createDirectories(p.getParent());
				Files.writeString(p, f[1]);
			}
			return;
		}
		// Otherwise one jar is written, with each entry name prefixed by sub, e.g.
		// "doc/links.txt"; sub is used only here, so folder callers pass null.
		target.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
			for (String[] f : files) {
				// Content goes in as UTF-8 bytes; no separate directory entries are written.
				zip.putNextEntry(new ZipEntry(sub + f[0]));
				zip.write(f[1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * The same checks for every source: the package, the unit with two paragraphs, the leaf asked
	 * by entry, and an unknown name.
	 */
	static void assertModelDoc(ModelDocProvider p) {
		assertEquals("Package a.b\n", p.getDocumentation("tiny", "a.b"));
		assertEquals("The unit C\n<second> line\n", p.getDocumentation("tiny", "a.b.C"));
		assertEquals("Leaf x\n", p.getDocumentation("tiny", entry("a.b.C.x", STEntryState.QUALIFIED)));
		assertNull(p.getDocumentation("tiny", "a.b.D"));
	}

	@Test
	public void modelDocProviderReadsFolderAndJars(@TempDir File tmp) throws Exception {
		// x.jar keeps its pages under "doc/" and y.jar under "sub/"; y.jar is found only with
		// "!sub" after its path, and a path that does not exist yields no units.
		writeDoc(new File(tmp, "folder"), null, DOC);
		writeDoc(new File(tmp, "x.jar"), "doc/", DOC);
		writeDoc(new File(tmp, "y.jar"), "sub/", DOC);
		assertModelDoc(new ModelDocProvider(new File(tmp, "folder").getPath()));
		assertModelDoc(new ModelDocProvider(new File(tmp, "x.jar").getPath()));
		assertModelDoc(new ModelDocProvider(new File(tmp, "y.jar").getPath() + "!sub"));
		assertNull(new ModelDocProvider(new File(tmp, "y.jar").getPath()).getDocumentation("tiny", "a.b.C"));
		assertTrue(new ModelDocProvider(new File(tmp, "none").getPath()).getUnits().isEmpty());
	}

	@Test
	public void modelDocProviderWarnsOfUnclosedDescription(@TempDir File tmp) throws Exception {
		writeDoc(tmp, null, DOC);
		ModelDocProvider p = new ModelDocProvider(tmp.getPath());
		// System.err is swapped for a buffer during the lookup only, and the finally block
		// restores it even if the assertion fails.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			assertNull(p.getDocumentation("tiny", "a.b.Broken"));
		} finally {
			System.setErr(err);
		}
		// The warning must name a.b.Other, the description opened inside a.b.Broken's that has no
		// END marker; the captured output is the failure message.
		assertTrue(out.toString().contains("a.b.Other was not closed"), out.toString());
	}
}
