package mc.docgen.links;

import mc.docgen.structure.DocNode;

/**
 * Resolves qualified names to the nodes of a documentation structure.
 */
public class InternLinkResolver {

	public InternLinkResolver() {

	}

	/**
	 * @return the node below root whose qualified name (the names on its path
	 *         below root, joined with '.') is the given one, or
	 *         <code>null</code>
	 */
	public DocNode resolveToNode(String qualifiedName, DocNode root) {
		if (qualifiedName == null || root == null)
			return null;
		for (DocNode child : root.get_Children()) {
			String name = child.getName();
			if (qualifiedName.equals(name))
				return child;
			if (qualifiedName.startsWith(name + ".")) {
				DocNode n = resolveToNode(qualifiedName.substring(name.length() + 1), child);
				if (n != null)
					return n;
			}
		}
		return null;
	}

}
