package mc.docgen.structure;

import mc.ast.ASTNode;

/**
 * A {@link DocNode} that stands for a node of the DSL's AST.
 */
public interface IDocAstNode {

	ASTNode getASTNode();

}
