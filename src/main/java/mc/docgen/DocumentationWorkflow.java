/*
 * Base for a documentation run over one DSL root type; it holds the handled class and the
 * configuration for subclasses.
 */
package mc.docgen;

import mc.DSLRoot;
import mc.ast.ASTNode;

public abstract class DocumentationWorkflow<T extends DSLRoot<? extends ASTNode>> {

	protected Class<T>				responsibleClass;
	protected IDocConfiguration	configuration;

	public DocumentationWorkflow(Class<T> responsibleClass, IDocConfiguration configuration) {
		this.responsibleClass = responsibleClass;
		this.configuration = configuration;
	}

}
