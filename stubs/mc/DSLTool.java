// Stand-in for the MontiCore runtime (not served): a DSL's tool, which parses a model and runs its workflows on it.
package mc;

import java.io.Reader;

public abstract class DSLTool {

	public abstract DSLRoot<?> mainPlugin(String filename, Reader reader);
}
