/*
 * Renders a named template against an AST node into a string, using shared values set beforehand.
 * Each call builds a new FreeMarker configuration from the current class loader, so changes made
 * through the setters apply from the next call.
 */
package mc.docgen.template;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import mc.DSLRoot;
import mc.ast.ASTNode;
import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

/**
 * Renders FreeMarker templates: the template <code>a.b.Name</code> is
 * <code>a/b/Name.ftl</code> of the class loader, the node is <code>ast</code>
 * in it, this operator <code>op</code>, and each value a variable.
 */
public class DocTemplateOperator {

	public static final String			TEMPLATE_EXTENSION	= ".ftl";

	protected DSLRoot<?>				root;
	protected boolean					tracing;
	protected ClassLoader				classLoader			= DocTemplateOperator.class.getClassLoader();
	protected String					defaultFileextension;
	protected HashMap<String, Object>	values				= new HashMap<String, Object>();

	public DocTemplateOperator(DSLRoot<?> root) {
		this.root = root;
	}

	public void setTracing(boolean tracing) {
		this.tracing = tracing;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setDefaultFileextension(String defaultFileextension) {
		this.defaultFileextension = defaultFileextension;
	}

	public String getDefaultFileextension() {
		return defaultFileextension;
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public String callTemplate(String templateName, ASTNode node) {
		StringWriter out = new StringWriter();
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_34);
		cfg.setTemplateLoader(new ClassTemplateLoader(classLoader, ""));
		// Only the exact path is tried, without locale variants.
		cfg.setLocalizedLookup(false);
		// Rethrowing sends template errors to the catch below instead of writing them into the
		// output.
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		cfg.setLogTemplateExceptions(false);
		// The shared values are copied for each call, and ast and op are put last, so they replace
		// any value of the same name.
		HashMap<String, Object> model = new HashMap<String, Object>(values);
		model.put("ast", node);
		model.put("op", this);
		try {
			if (tracing)
				out.write("<!-- BEGIN TEMPLATE: " + templateName + " -->\n");
			cfg.getTemplate(templateName.replace('.', '/') + TEMPLATE_EXTENSION).process(model, out);
			if (tracing)
				out.write("<!-- END TEMPLATE: " + templateName + " -->\n");
		} catch (IOException | TemplateException e) {
			// Errors are reported, not thrown, and the text written before the failure is still
			// returned.
			root.getErrorDelegator().addError("Template " + templateName + ": " + e.getMessage());
		}
		return out.toString();
	}

}
