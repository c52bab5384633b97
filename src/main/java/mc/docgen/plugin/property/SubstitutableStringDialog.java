/*
 * A modal SWT dialog that asks for one string, with a text field preset to a default value and
 * fully selected. Three helper buttons fill the field. Workspace replaces it with a
 * ${workspace_loc:...} expression for a chosen resource. File System replaces it with a chosen
 * file path. Variables inserts a string-variable expression at the caret. open builds the shell
 * and runs the event loop until the shell is disposed. It returns the text captured on OK, or null
 * after Cancel or any other close.
 */
package mc.docgen.plugin.property;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class SubstitutableStringDialog extends Dialog {

    /**
     * Stays null unless OK is pressed; open returns this value.
     */
    protected String result = null;
    /**
     * Text shown and selected when the field is created; setDefaultValue also updates the field if
     * it already exists.
     */
    protected String defaultValue = "";

    /**
     * Created anew by each open through createContents, and disposed when closed.
     */
    protected Shell shell;
    protected Text text;

    public SubstitutableStringDialog(Shell parent, int style) {
        // Title bar and border are always added to whatever style the caller gives.
        super(parent, style | SWT.DIALOG_TRIM);
        setText("Add Entry");
        result = null;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String val) {
        this.defaultValue = val;
        // Before open the text box does not exist yet, so the value is only stored and applied
        // later in createContents.
        if (getTextBox() !=null) {
            getTextBox().setText(defaultValue);
        }
    }

    /**
     * Blocks the caller in its own event loop until the shell is disposed, sleeping when no events
     * are pending.
     */
    public String open() {
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        return result;
    }

    protected void createContents() {
        shell = new Shell(getParent(), getStyle());
        shell.setText(getText());
        shell.setLayout(new GridLayout(1, false));

        Group grpValue = new Group(shell, SWT.NONE);
        grpValue.setText("Value:");
        FormLayout fl_grpValue = new FormLayout();
        fl_grpValue.marginRight = 6;
        fl_grpValue.marginLeft = 6;
        fl_grpValue.marginTop = 6;
        fl_grpValue.marginBottom = 6;
        grpValue.setLayout(fl_grpValue);
        grpValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        text = new Text(grpValue, SWT.BORDER);
        FormData fd_text = new FormData();
        // A 450-pixel preferred width for the field sets the dialog's packed width.
        fd_text.width = 450;
        fd_text.top = new FormAttachment(0);
        fd_text.left = new FormAttachment(0);
        fd_text.right = new FormAttachment(100);
        text.setLayoutData(fd_text);
        text.setText(defaultValue);
        text.selectAll();
        text.setFocus();

        Button btnWorkspace = new Button(grpValue, SWT.NONE);
        btnWorkspace.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
                dialog.setTitle("Select Path from Workbench");
                dialog.setMessage("Select the workbench element from the tree:");
                // Unlike the property page's folder picker, this tree starts at the workspace root
                // and allows files too, hiding only names beginning with '.'.
                dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
                dialog.addFilter(new ViewerFilter() {
                    @Override
                    public boolean select(Viewer viewer, Object parent, Object current) {
                        if (current instanceof IResource) {
                            IResource c = (IResource) current;
                            return !c.getName().startsWith(".");
                        } else {
                            return false;
                        }
                    }
                });
                dialog.open();
                Object res = dialog.getFirstResult();
                if ((res !=null)&&(res instanceof IResource)) {
                    IResource rres = (IResource) res;
                    // Replaces the whole field; for example, resource docs/out in project P gives
                    // "${workspace_loc:P/docs/out}".
                    getTextBox().setText("${workspace_loc:"+rres.getProject().getName()+"/"+rres.getProjectRelativePath()+"}");
                }
            }
        });
        FormData fd_btnWorkspace = new FormData();
        btnWorkspace.setLayoutData(fd_btnWorkspace);
        btnWorkspace.setText("&Workspace...");

        Button btnFile = new Button(grpValue, SWT.NONE);
        btnFile.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dlg = new FileDialog(shell, SWT.OPEN);
                // A null path from a cancelled file dialog leaves the field unchanged.
                String file = dlg.open();
                if (file!=null) {
                    getTextBox().setText(file);
                }
            }
        });
        FormData fd_btnFile = new FormData();
        fd_btnFile.top = new FormAttachment(text, 6);
        btnFile.setLayoutData(fd_btnFile);
        btnFile.setText("&File System...");

        Button btnVariables = new Button(grpValue, SWT.NONE);
        btnVariables.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                StringVariableSelectionDialog dlg = new StringVariableSelectionDialog(shell);
                dlg.open();
                String ret = dlg.getVariableExpression();
                if ((ret!=null) && !ret.isEmpty()) {
                    // Inserts at the caret or over the selection instead of replacing, so
                    // variables can be combined with typed text.
                    getTextBox().insert(ret);
                }
            }
        });
        FormData fd_btnVariables = new FormData();
        fd_btnVariables.top = new FormAttachment(text, 6);
        fd_btnVariables.right = new FormAttachment(text, 0, SWT.RIGHT);
        btnVariables.setLayoutData(fd_btnVariables);
        btnVariables.setText("Var&iables...");
        // These attachments are set only after btnVariables exists, because each button is
        // anchored to the one on its right. Variables aligns with the text's right edge, File sits
        // 6 pixels left of it and Workspace 6 pixels left of File, all 6 pixels below the text.
        fd_btnFile.right = new FormAttachment(btnVariables, -6);
        fd_btnWorkspace.top = new FormAttachment(text, 6);
        fd_btnWorkspace.right = new FormAttachment(btnFile, -6);
        grpValue.setTabList(new Control[]{text,btnWorkspace,btnFile,btnVariables});


        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayout(new RowLayout(SWT.HORIZONTAL));
        GridData gd_composite = new GridData(SWT.RIGHT, SWT.BOTTOM, true, false, 1, 1);
        composite.setLayoutData(gd_composite);

        Button btnOK = new Button(composite, SWT.NONE);
        btnOK.setLayoutData(new RowData(100, SWT.DEFAULT));
        btnOK.setText("&OK");
        btnOK.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The text is read before close, because closing disposes the shell and with it
                // the text widget.
                result = getTextBox().getText();
                shell.close();
            }
        });
        // Enter in the field triggers OK.
        shell.setDefaultButton(btnOK);

        Button btnCancel = new Button(composite, SWT.NONE);
        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Closing without setting result makes open return null.
                shell.close();
            }
        });
        btnCancel.setLayoutData(new RowData(100, SWT.DEFAULT));
        btnCancel.setText("&Cancel");
        composite.setTabList(new Control[]{btnOK, btnCancel});
        // Sizes the shell to its contents once all layout data is in place.
        shell.pack();
    }

    protected Text getTextBox() {
        return text;
    }

}
