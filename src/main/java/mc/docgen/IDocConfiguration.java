package mc.docgen;

import mc.DSLRoot;
import mc.docgen.structure.generator.IDocStructureGenerator;

/**
 * The documentation settings of a DSL: which generator builds the structure
 * of a model.
 */
public interface IDocConfiguration {

	IDocStructureGenerator getDocStructureGenerator(DSLRoot<?> root);

}
