/*
 * Builds a documentation structure for a DSL root and attaches a rendered description string to
 * each of its nodes. The structure comes from the generator that the configuration supplies for
 * the root. AddDescriptionVisitor then renders each DocNode through the description template,
 * using generateNodeDescription. The text is stored as an annotation on that node and, for
 * IDocAstNode wrappers, also on the wrapped AST node. The finished structure is stored on the
 * root, so getDocStructure and getDocumentation only find values after generate has run.
 */
package mc.docgen.plugin;

import mc.DSLRoot;
import mc.ast.ASTNode;
import mc.ast.Visitor;
import mc.docgen.DocumentationWorkflow;
import mc.docgen.IDocConfiguration;
import mc.docgen.format.IDocOutputFormat;
import mc.docgen.structure.DocNode;
import mc.docgen.structure.DocStructure;
import mc.docgen.structure.IDocAstNode;
import mc.docgen.structure.generator.IDocStructureGenerator;
import mc.docgen.template.DocTemplateOperator;

public class EditorDocumentationWorkflow<T extends DSLRoot<? extends ASTNode>> extends DocumentationWorkflow<T> {

    /**
     * Annotation key for the description string that generate attaches to doc nodes and to their
     * wrapped AST nodes.
     */
    public static final String EDITOR_DESCRIPTION = "de.monticore.docgen.editor.description";
    /**
     * Annotation key on the DSL root under which generate stores the finished DocStructure.
     */
    public static final String EDITOR_DOCSTRUCT = "de.monticore.docgen.editor.docstruct";

    /**
     * Yields null for a null root, a missing annotation, or an annotation of another type.
     */
    public static DocStructure getDocStructure(DSLRoot<?> astroot) {
        if (astroot==null) return null;
        Object obj = astroot.getAnnotation(EDITOR_DOCSTRUCT);
        if (obj instanceof DocStructure) return (DocStructure) obj;
        return null;
    }

    public static DocNode getDocNode(ASTNode node) {
        if (node==null) return null;
        return DocNode.fromAST(node);
    }

    /**
     * Returns the description only when the annotation is a String, so a node that generate never
     * reached gives null.
     */
    public static String getDocumentation(ASTNode node) {
        if (node==null) return null;
        Object obj = node.get_Annotation(EDITOR_DESCRIPTION);
        if (obj instanceof String) return (String) obj;
        return null;
    }


    /**
     * Name of the template rendered once for every node in generateNodeDescription.
     */
    protected String descriptiontemplate;
    /**
     * Class loader handed to every DocTemplateOperator so the templates can be resolved.
     */
    protected ClassLoader loader;

    public EditorDocumentationWorkflow(Class<T> responsibleClass, IDocConfiguration configuration, String descriptiontemplate, ClassLoader loader) {
        super(responsibleClass, configuration);
        this.descriptiontemplate = descriptiontemplate;
        this.loader = loader;
    }

    public void run(T dslroot) {
        generate(dslroot);
    }

    /**
     * With no generator, the error goes to the root's error delegator and nothing is annotated.
     * Otherwise descriptions are added to every node before the structure is stored on the root.
     */
    public DocStructure generate(T dslroot) {
        IDocStructureGenerator structgen = configuration.getDocStructureGenerator(dslroot);
        if (structgen==null) {
            dslroot.getErrorDelegator().addError("no DocStructureGenerator for "+dslroot.getClass()+" registrated");
            return null;
        }
        DocStructure struct = structgen.generate(dslroot);
        // startVisit tolerates a null structure root by skipping traversal.
        new AddDescriptionVisitor().startVisit(struct.getRoot());
        dslroot.addAnnotation(EDITOR_DOCSTRUCT, struct);
        return struct;
    }

    /**
     * Any node that is not a DocNode returns null, which makes the visitor skip it. A new operator
     * is built per node with tracing off, this workflow's loader, and the output format's file
     * extension. The template can reach the format and configuration as "format" and "config".
     */
    public String generateNodeDescription(ASTNode n) {
        if (!(n instanceof DocNode)) return null;
        DocNode node = (DocNode)n;
        DocStructure s = node.getStructure();
        IDocOutputFormat f = s.getFormat();
        IDocConfiguration c = s.getConfiguration();
        DocTemplateOperator op = new DocTemplateOperator(s);
        op.setTracing(false);
        op.setClassLoader(this.loader);
        op.setDefaultFileextension(f.getExtension());
        op.setValue("format", f);
        op.setValue("config", c);
        return op.callTemplate(this.descriptiontemplate, node).toString();
    }

    /**
     * Traverses the doc tree and annotates each node as it is entered. The client and end hooks
     * are overridden with no-ops.
     */
    public class AddDescriptionVisitor extends Visitor {

        public void startVisit(ASTNode node) {
            if (node !=null) node.traverse(this);
        }

        @Override public void addClient(Object visitor) {
            // do nothing
        }

        /**
         * The description is copied onto the underlying AST node so that getDocumentation also
         * answers for the original AST, not only the doc node.
         */
        @Override public void visit(ASTNode node) {
            String description = generateNodeDescription(node);
            if (description ==null) return;
            node.add_Annotation(EDITOR_DESCRIPTION, description);
            if (node instanceof IDocAstNode) {
                ((IDocAstNode) node).getASTNode().add_Annotation(EDITOR_DESCRIPTION, description);
            }
        }

        @Override public void endVisit(ASTNode node) {
            // do nothing
        }
    }

}
