// Stand-in for the MontiCore runtime (not served): the global error log.
package mc;

public class MCG {

	public static void addWarning(String warning) {
		System.err.println("Warning: " + warning);
	}

	public static void addError(Throwable error) {
		System.err.println("Error: " + error);
	}
}
