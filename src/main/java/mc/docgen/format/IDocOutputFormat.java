package mc.docgen.format;

/**
 * A format in which documentation is generated.
 */
public interface IDocOutputFormat {

	/**
	 * @return the extension of the generated files
	 */
	String getExtension();

}
