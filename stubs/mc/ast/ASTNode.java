// Stand-in for the MontiCore runtime (not served): a node of an abstract syntax tree.
package mc.ast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ASTNode {

	protected HashMap<String, Object>	annotations	= new HashMap<String, Object>();

	public Object get_Annotation(String key) {
		return annotations.get(key);
	}

	public void add_Annotation(String key, Object value) {
		annotations.put(key, value);
	}

	public List<? extends ASTNode> get_Children() {
		return Collections.emptyList();
	}

	public void traverse(Visitor visitor) {
		visitor.visit(this);
		for (ASTNode child : get_Children()) {
			child.traverse(visitor);
		}
		visitor.endVisit(this);
	}
}
