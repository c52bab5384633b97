/*
 * Gives the tests a minimal DSL: a line parser that builds TinyNode trees, a tool that parses and
 * then runs the editor documentation workflow, and a generator that mirrors units and leaves as
 * doc nodes tied to their AST nodes. CONFIG returns that generator for any root, and generate
 * stores CONFIG and the html FORMAT in each structure it builds.
 */
package mc.docgen.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import mc.DSLRoot;
import mc.DSLTool;
import mc.ast.ASTNode;
import mc.docgen.IDocConfiguration;
import mc.docgen.format.IDocOutputFormat;
import mc.docgen.structure.DocNode;
import mc.docgen.structure.DocRoot;
import mc.docgen.structure.DocStructure;
import mc.docgen.structure.IDocAstNode;
import mc.docgen.structure.generator.IDocStructureGenerator;

/**
 * A tiny DSL as the tests' DSL editor would bring it: each line of a model is
 * "unit a.b.C text" or "leaf x text", a leaf belongs to the unit above it.
 */
public class TinyDsl {

	/**
	 * The template passed to the workflow; one test passes "tiny.Missing" instead, to see a
	 * template that is not found.
	 */
	public static final String				TEMPLATE	= "tiny.Description";
	public static final IDocOutputFormat	FORMAT		= () -> "html";
	/**
	 * Ignores the root and always returns generate as the generator.
	 */
	public static final IDocConfiguration	CONFIG		= root -> TinyDsl::generate;

	public static class TinyNode extends ASTNode {
		/**
		 * Filled by parse from the first three words of a line.
		 */
		public String			kind, name, text;
		public List<TinyNode>	children	= new ArrayList<TinyNode>();

		public String getKind() {
			return kind;
		}

		public String getText() {
			return text;
		}

		@Override
		public List<TinyNode> get_Children() {
			return children;
		}
	}

	public static class TinyRoot extends DSLRoot<TinyNode> {
		/**
		 * A node with no kind or name whose children are the units.
		 */
		public TinyNode	ast	= new TinyNode();
	}

	/**
	 * Named after its AST node, so the structure's names are each unit's qualified name and each
	 * leaf's short name.
	 */
	public static class TinyDocNode extends DocNode implements IDocAstNode {
		protected TinyNode	node;

		public TinyDocNode(TinyNode node) {
			super(node.name);
			this.node = node;
		}

		@Override
		public ASTNode getASTNode() {
			return node;
		}
	}

	public static class TinyTool extends DSLTool {
		@Override
		public DSLRoot<?> mainPlugin(String filename, Reader reader) {
			TinyRoot root = parse(reader);
			new EditorDocumentationWorkflow<TinyRoot>(TinyRoot.class, CONFIG, TEMPLATE, TinyDsl.class.getClassLoader())
					.run(root);
			return root;
		}
	}

	public static TinyRoot parse(Reader reader) {
		TinyRoot root = new TinyRoot();
		try (BufferedReader in = new BufferedReader(reader)) {
			String line;
			while ((line = in.readLine()) != null) {
				// Splits into at most three parts, so "unit a.b.C The unit C" gives kind "unit",
				// name "a.b.C" and text "The unit C"; each line needs at least three words.
				String[] parts = line.trim().split(" ", 3);
				TinyNode n = new TinyNode();
				n.kind = parts[0];
				n.name = parts[1];
				n.text = parts[2];
				// A leaf joins the children of the most recent unit, so a leaf before any unit
				// fails at units.get(-1).
				List<TinyNode> units = root.ast.children;
				(n.kind.equals("leaf") ? units.get(units.size() - 1).children : units).add(n);
			}
		} catch (IOException e) {
			// A read error yields null instead of a root.
			return null;
		}
		return root;
	}

	/**
	 * Builds a two-level structure under a DocRoot named "model": units directly below it, leaves
	 * below their unit.
	 */
	static DocStructure generate(DSLRoot<?> root) {
		DocRoot docroot = new DocRoot("model");
		for (TinyNode unit : ((TinyRoot) root).ast.children) {
			TinyDocNode u = new TinyDocNode(unit);
			docroot.addChild(u);
			for (TinyNode leaf : unit.children) {
				u.addChild(new TinyDocNode(leaf));
			}
		}
		return new DocStructure(docroot, FORMAT, CONFIG);
	}
}
