package mc.docgen.structure.generator;

import mc.DSLRoot;
import mc.docgen.structure.DocStructure;

/**
 * Builds the documentation structure of a model.
 */
public interface IDocStructureGenerator {

	/**
	 * TinyDsl.generate is one such generator; it casts the root to its own DSL's root type.
	 */
	DocStructure generate(DSLRoot<?> root);

}
