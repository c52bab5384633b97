/*
 * Wraps a documentation tree as a DSL root together with its output format and configuration. On
 * construction it links the tree to itself and links each AST node to the doc node that stands for
 * it.
 */
package mc.docgen.structure;

import mc.DSLRoot;
import mc.ast.ASTNode;
import mc.ast.Visitor;
import mc.docgen.IDocConfiguration;
import mc.docgen.format.IDocOutputFormat;

public class DocStructure extends DSLRoot<DocRoot> {

	protected DocRoot				root;
	protected IDocOutputFormat		format;
	protected IDocConfiguration	configuration;

	/**
	 * Creates the structure of the given tree and links each
	 * {@link IDocAstNode} to its AST node (see {@link DocNode#fromAST}).
	 */
	public DocStructure(DocRoot root, IDocOutputFormat format, IDocConfiguration configuration) {
		this.root = root;
		this.format = format;
		this.configuration = configuration;
		// Gives each attached node access to this structure, because DocNode.getStructure climbs
		// to this root.
		root.structure = this;
		root.traverse(new Visitor() {
			@Override
			public void visit(ASTNode node) {
				// Only IDocAstNode nodes are marked, and a later mark on the same AST node
				// replaces an earlier one.
				if (node instanceof IDocAstNode) {
					((IDocAstNode) node).getASTNode().add_Annotation(DocNode.DOCNODE, node);
				}
			}
		});
	}

	public DocRoot getRoot() {
		return root;
	}

	public IDocOutputFormat getFormat() {
		return format;
	}

	public IDocConfiguration getConfiguration() {
		return configuration;
	}

}
