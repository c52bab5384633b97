/*
 * Looks up editor documentation inside the document tree passed at construction. Strings and
 * symbol-table entries are resolved by name against that root through the inherited resolver, and
 * a DocNode is used as it is. The description annotation of the chosen node is returned.
 */
package mc.docgen.plugin.providers;

import interfaces2.ISTEntry;

import mc.ast.ASTNode;
import mc.docgen.links.InternLinkResolver;
import mc.docgen.plugin.EditorDocumentationWorkflow;
import mc.docgen.structure.DocNode;
import mc.docgen.structure.DocRoot;

public class InternDocProvider extends InternLinkResolver implements IDocumentationProvider {

	protected DocRoot	rootNode;

	public InternDocProvider(DocRoot root) {
		rootNode = root;

	}

	@Override
	public String getDocumentation(String languageType, Object ref) {
		DocNode n = null;
		if (ref instanceof String) {
			n = resolveToNode((String) ref, rootNode);
		} else if (ref instanceof ISTEntry) {
			n = resolveToNode(((ISTEntry) ref).getName(), rootNode);
		} else if (ref instanceof DocNode) {
			n = (DocNode) ref;
		}
		ASTNode dest = null;
		// A reference that matched no node but is itself an AST node has its own annotation read.
		if (n == null && ref instanceof ASTNode) {
			dest = (ASTNode) ref;
		} else if (n != null) {
			dest = n;
		}

		if (dest == null)
			return null;

		return (String) dest.get_Annotation(EditorDocumentationWorkflow.EDITOR_DESCRIPTION);
	}

}
