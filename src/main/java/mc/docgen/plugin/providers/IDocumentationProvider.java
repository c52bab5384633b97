package mc.docgen.plugin.providers;

/**
 * A provider for source code documentation.
 */
public interface IDocumentationProvider {

	/**
	 * returns the documentation for the given reference. May return
	 * <code>null</code> if no documentation is available.
	 * 
	 * @param languageType
	 *            type of the language (extension of the source file)
	 * @param ref
	 *            reference to resolve (name, {@link DocNode},
	 *            {@link ISTEntry})
	 * 
	 * @return the documentation
	 */
	String getDocumentation(String languageType, Object ref);

}
