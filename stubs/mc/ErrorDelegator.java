// Stand-in for the MontiCore runtime (not served): records and reports the errors of one root.
package mc;

import java.util.ArrayList;
import java.util.List;

public class ErrorDelegator {

	protected List<String>	errors	= new ArrayList<String>();

	public void addError(String error) {
		errors.add(error);
		System.err.println("Error: " + error);
	}

	public List<String> getErrors() {
		return errors;
	}
}
