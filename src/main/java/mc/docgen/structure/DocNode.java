/*
 * A named node of the documentation tree. Adding a child sets that child's parent, and a node
 * finds its structure by walking up its parents to the root.
 */
package mc.docgen.structure;

import java.util.ArrayList;
import java.util.List;

import mc.ast.ASTNode;

public class DocNode extends ASTNode {

	public static final String	DOCNODE	= "mc.docgen.structure.docnode";

	protected String			name;
	protected DocNode			parent;
	protected List<DocNode>		children	= new ArrayList<DocNode>();

	public DocNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public List<DocNode> get_Children() {
		return children;
	}

	public void addChild(DocNode child) {
		child.parent = this;
		children.add(child);
	}

	public DocStructure getStructure() {
		// A node that was never attached to a root has no structure.
		if (parent == null)
			return null;
		return parent.getStructure();
	}

	/**
	 * @return the DocNode that stands for the given AST node, or
	 *         <code>null</code>
	 */
	public static DocNode fromAST(ASTNode node) {
		// The DocStructure constructor sets this annotation for each IDocAstNode. A missing
		// annotation, or one of another type, gives null.
		Object obj = node.get_Annotation(DOCNODE);
		if (obj instanceof DocNode)
			return (DocNode) obj;
		return null;
	}

}
