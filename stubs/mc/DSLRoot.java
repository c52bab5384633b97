// Stand-in for the MontiCore runtime (not served): the root of a parsed model, with its annotations and errors.
package mc;

import java.util.HashMap;

import mc.ast.ASTNode;

public class DSLRoot<T extends ASTNode> {

	protected HashMap<String, Object>	annotations		= new HashMap<String, Object>();
	protected ErrorDelegator			errorDelegator	= new ErrorDelegator();

	public Object getAnnotation(String key) {
		return annotations.get(key);
	}

	public void addAnnotation(String key, Object value) {
		annotations.put(key, value);
	}

	public ErrorDelegator getErrorDelegator() {
		return errorDelegator;
	}
}
