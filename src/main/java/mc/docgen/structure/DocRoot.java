package mc.docgen.structure;

/**
 * The top node of a documentation structure.
 */
public class DocRoot extends DocNode {

	protected DocStructure	structure;

	public DocRoot(String name) {
		super(name);
	}

	@Override
	public DocStructure getStructure() {
		return structure;
	}

}
