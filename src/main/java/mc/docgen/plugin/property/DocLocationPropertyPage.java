/*
 * An Eclipse property page for a resource, with two tabs that edit two string lists. One holds
 * documentation locations, entered through SubstitutableStringDialog. The other holds
 * project-relative model source directories, picked from a folder tree under the resource. Each
 * list is stored on the resource as one persistent property, joined with ';' and split again on
 * load. The SWT lists are filled from those properties when the tabs are built and when
 * performDefaults runs. performOk writes them back.
 */
package mc.docgen.plugin.property;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class DocLocationPropertyPage extends PropertyPage {

	/**
	 * Persistent-property key holding the semicolon-joined documentation locations.
	 */
	public static QualifiedName MODELDOC_LOCATIONS_PROP_KEY = new QualifiedName("ModelDocumentation", "Locations");
	/**
	 * Persistent-property key holding the semicolon-joined project-relative source directories.
	 */
	public static QualifiedName MODEL_SOURCEDIRS_PROP_KEY = new QualifiedName("ModelDocumentation", "ModelSourcedirs");
	/**
	 * Set by createTabExtern, so it is null until createContents has run. performOk and
	 * performDefaults rely on it being built.
	 */
	protected List listExtern;
	protected List listSourceDirs;

	public DocLocationPropertyPage() {
		setTitle("Model Documentation Locations");
		setMessage("Model Documentation Locations");
		setDescription("Specify the Locations of your Model-Documentations used by your Project here:");
	}


	/**
	 * Wraps the tab folder in a horizontal fill layout so the tabs take the page's whole area.
	 */
	@Override
	public Control createContents(Composite parent) {
		Composite rootContainer = new Composite(parent, SWT.NONE);
		rootContainer.setLayout(new FillLayout(SWT.HORIZONTAL));

		TabFolder tabFolder = new TabFolder(rootContainer, SWT.NONE);
		createTabs(tabFolder);

		return rootContainer;
	}

	protected void createTabs(TabFolder tabFolder) {
		TabItem tabExtern = new TabItem(tabFolder, SWT.NONE);
		tabExtern.setText("Model Documentations");
		createTabExtern(tabFolder,tabExtern);

		TabItem tabSourceDirs = new TabItem(tabFolder, SWT.NONE);
		tabSourceDirs.setText("Model Definition Directories");
		createTabSourceDirs(tabFolder,tabSourceDirs);
	}

	/**
	 * Builds a label, a growing list with a 200x100 minimum, and right-aligned Add, Edit and
	 * Remove buttons. The list is filled from the stored property at once.
	 */
	protected void createTabExtern(TabFolder tabFolder, TabItem tabItem) {
		Composite compositeExtern = new Composite(tabFolder, SWT.NONE);
		compositeExtern.setLayout(new GridLayout(1, false));
		tabItem.setControl(compositeExtern);
		
		Label lblModelDocs = new Label(compositeExtern, SWT.WRAP);
		lblModelDocs.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblModelDocs.setText("Locations of generated Model-Documentation directories:");
		
		ListViewer lvExtern = new ListViewer(compositeExtern, SWT.BORDER | SWT.V_SCROLL);
		listExtern = lvExtern.getList();
		GridData gd_listExtern = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_listExtern.minimumWidth = 200;
		gd_listExtern.minimumHeight = 100;
		listExtern.setLayoutData(gd_listExtern);
		listExtern.setItems(getEntriesExtern());
		
		Composite compositeExternButtons = new Composite(compositeExtern, SWT.NONE);
		compositeExternButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		compositeExternButtons.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Button btnAdd = new Button(compositeExternButtons, SWT.NONE);
		btnAdd.setText("Add...");
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means the dialog was cancelled or closed, so nothing is added.
				SubstitutableStringDialog dlg = new SubstitutableStringDialog(getShell(),SWT.NONE);
				dlg.setText("Add Entry");
				String result = dlg.open();
				if (result!=null) getListExtern().add(result);
			}
		});
		
		Button btnEdit = new Button(compositeExternButtons, SWT.NONE);
		btnEdit.setText("Edit...");
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the entry at getSelectionIndex is edited; the dialog opens with its current
				// text preset, and the entry is replaced only when OK returns a value.
				if (getListExtern().getSelectionCount()>0) {
					int idx = getListExtern().getSelectionIndex();
					String old = getListExtern().getItem(idx);
					if (old !=null) {
						SubstitutableStringDialog dlg = new SubstitutableStringDialog(getShell(),SWT.NONE);
						dlg.setText("Edit Entry");
						dlg.setDefaultValue(old);
						String result = dlg.open();
						if (result!=null) getListExtern().setItem(idx,result);
					}
				}
			}
		});
		
		Button btnRemove = new Button(compositeExternButtons, SWT.NONE);
		btnRemove.setText("Remove");
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (getListExtern().getSelectionCount()>0) {
					// Removes every selected index in one call.
					getListExtern().remove(getListExtern().getSelectionIndices());
				}
			}
		});
	}

	/**
	 * Mirrors the documentation tab, with no Edit button. Here entries come only from a folder
	 * picker, so each one is a project-relative path.
	 */
	protected void createTabSourceDirs(TabFolder tabFolder, TabItem tabItem) {
		Composite compositeSourcedirs = new Composite(tabFolder, SWT.NONE);
		tabItem.setControl(compositeSourcedirs);
		compositeSourcedirs.setLayout(new GridLayout(1, false));
		
		Label lblSourceDirs = new Label(compositeSourcedirs, SWT.WRAP);
		lblSourceDirs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSourceDirs.setText("Model-Definition DIrectories:");
		
		ListViewer lvSourceDirs = new ListViewer(compositeSourcedirs, SWT.BORDER | SWT.V_SCROLL);
		listSourceDirs = lvSourceDirs.getList();
		GridData gd_listSourceDirs = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_listSourceDirs.minimumWidth = 200;
		gd_listSourceDirs.minimumHeight = 100;
		listSourceDirs.setLayoutData(gd_listSourceDirs);
		listSourceDirs.setItems(getEntriesSourceDirs());
		
		Composite compositeSourceDirsButtons = new Composite(compositeSourcedirs, SWT.NONE);
		compositeSourceDirsButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		compositeSourceDirsButtons.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Button btnAdd2 = new Button(compositeSourceDirsButtons, SWT.NONE);
		btnAdd2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
				dialog.setTitle("Select a Directory");
				dialog.setMessage("Select a Model-Definition Drectory:");
				// The tree is rooted at this page's resource, so only folders beneath it can be
				// chosen.
				dialog.setInput(getResource());
				dialog.addFilter(new ViewerFilter() {
					@Override
					public boolean select(Viewer viewer, Object parent, Object current) {
						// Hides files and any folder whose name starts with '.'.
						if (current instanceof IContainer) {
							IContainer c = (IContainer) current;
							return !c.getName().startsWith(".");
						} else {
							return false;
						}
					}
				});
				// The dialog's return code is ignored. A cancel leaves getFirstResult without an
				// IContainer, so nothing is added.
				dialog.open();
				Object o = dialog.getFirstResult();
				if (o instanceof IContainer) {
					IContainer res = (IContainer) o;
					// Stores the path relative to the project; for example, folder models/src in
					// any project is stored as "models/src".
					getListSourceDirs().add(res.getProjectRelativePath().toString());
				}
			}
		});
		btnAdd2.setText("Add...");
		
		Button btnRemove2 = new Button(compositeSourceDirsButtons, SWT.NONE);
		btnRemove2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (getListSourceDirs().getSelectionCount() > 0)
					getListSourceDirs().remove(getListSourceDirs().getSelectionIndices());
			}
		});
		btnRemove2.setText("Remove");
	}

	protected List getListExtern() {
		return listExtern;
	}

	protected List getListSourceDirs() {
		return listSourceDirs;
	}

	/**
	 * Returns null when the page's element is not an IResource.
	 */
	public IResource getResource() {
		IAdaptable adaptable = getElement();
		if (adaptable instanceof IResource)
			return (IResource) adaptable;
		else
			return null;
	}

	/**
	 * A missing or empty property gives an empty array, and read failures are swallowed. The
	 * stored form "a;b" comes back as {"a","b"}, so an entry containing ';' reloads as several
	 * entries.
	 */
	public String[] getEntriesExtern() {
		try {
			String prop = getResource().getPersistentProperty(MODELDOC_LOCATIONS_PROP_KEY);
			if (prop!=null && !prop.isEmpty()) {
				return prop.split(";");
			}
		} catch (CoreException e1) {
		}
		return new String[] {};
	}

	/**
	 * Joins with ';' and no trailing separator: {"a","b"} is stored as "a;b", and an empty array
	 * as "", which getEntriesExtern reads back as no entries.
	 */
	public void setEntriesExtern(String[] e) throws CoreException {
		StringBuilder r = new StringBuilder();
		for (int i=0; i<e.length;i++) {
			if (i>0) r.append(';');
			r.append(e[i]);
		}
		getResource().setPersistentProperty(MODELDOC_LOCATIONS_PROP_KEY, r.toString());
	}

	/**
	 * Same read rules as getEntriesExtern, for the source-directory key.
	 */
	public String[] getEntriesSourceDirs() {
		try {
			String prop = getResource().getPersistentProperty(MODEL_SOURCEDIRS_PROP_KEY);
			if (prop!=null && !prop.isEmpty()) {
				return prop.split(";");
			}
		} catch (CoreException e1) {
		}
		return new String[] {};
	}


	/**
	 * Same join rule as setEntriesExtern, for the source-directory key.
	 */
	public void setEntriesSourceDirs(String[] e) throws CoreException {
		StringBuilder r = new StringBuilder();
		for (int i=0; i<e.length;i++) {
			if (i>0) r.append(';');
			r.append(e[i]);
		}
		getResource().setPersistentProperty(MODEL_SOURCEDIRS_PROP_KEY, r.toString());
	}

	/**
	 * Locations are written before source directories. If either write throws, the page returns
	 * false and stays open; a failure on the first write leaves the second unwritten.
	 */
	@Override
	public boolean performOk() {
		try {
			setEntriesExtern(getListExtern().getItems());
			setEntriesSourceDirs(getListSourceDirs().getItems());
			return super.performOk();
		} catch (CoreException e) {

		}
		return false;
	}


	/**
	 * Reloads both lists from the stored properties, discarding unsaved edits, rather than
	 * clearing them.
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		listExtern.setItems(getEntriesExtern());
		listSourceDirs.setItems(getEntriesSourceDirs());
	}

}
