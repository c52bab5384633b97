/*
 * Drives the documentation property page and its entry dialog in a running workbench by firing SWT
 * events at buttons and trees. A dialog blocks the test while it is open, so answer schedules
 * timers that find it by title and act inside it before the blocking call returns. The first test
 * edits both lists on the page, restores the defaults and checks the project properties that get
 * stored; the second checks each way the entry dialog produces its value.
 */
package mc.docgen.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import mc.docgen.plugin.property.DocLocationPropertyPage;
import mc.docgen.plugin.property.SubstitutableStringDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

public class UiDocLocationIT {

	static final String	PAGE_ID	= "mc.docgen.plugin.property.DocLocationPropertyPage";

	/**
	 * Depth-first over all descendants in child order; a match that is itself a Composite is also
	 * searched.
	 */
	static <T> List<T> find(Composite c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : c.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	static void press(Composite c, String label) {
		for (Button b : find(c, Button.class)) {
			// Labels are compared without '&' mnemonic markers, so "&Add..." matches "Add..."; the
			// first match gets a bare Selection event, and with no match the test fails and lists
			// the buttons.
			if (b.getText().replace("&", "").equals(label)) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no button " + label + " in " + find(c, Button.class));
	}

	/** answers the dialog titled title, once it is open and the answer takes it, while the code under test waits */
	static void answer(String title, Predicate<Shell> answer) {
		// Must run on the UI thread, where getCurrent is not null; answer is called only on the
		// main thread or inside another answer.
		Display d = Display.getCurrent();
		d.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// a timer also fires while a shell opens; asyncExec waits for the dialog's own loop
				d.asyncExec(() -> {
					for (Shell s : d.getShells()) {
						if (title.equals(s.getText()) && s.isVisible() && answer.test(s))
							return;
					}
					// This is the timer's Runnable, so polling continues every 100 ms until a
					// visible shell has the title and answer returns true; an answer that returns
					// false keeps it polling.
					d.timerExec(100, this);
				});
			}
		});
	}

	/**
	 * Goes down the path one level at a time and sends Expand before reading an item's children,
	 * so trees that fill on expansion have items; get() throws if a name is not found.
	 */
	static void select(Tree tree, String... path) {
		TreeItem[] items = tree.getItems();
		for (String name : path) {
			TreeItem item = Arrays.stream(items).filter(i -> i.getText().equals(name)).findFirst().get();
			Event e = new Event();
			e.item = item;
			tree.notifyListeners(SWT.Expand, e);
			tree.setSelection(item);
			items = item.getItems();
		}
	}

	/**
	 * The folders give the directory chooser something to list.
	 */
	static IProject project(String name, String... folders) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(null);
		p.open(null);
		for (String f : folders) {
			p.getFolder(f).create(true, true, null);
		}
		return p;
	}

	static PreferenceDialog open(IProject p) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell, p, PAGE_ID, null, null);
		// Not blocking, so the test can reach into the page at once.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Types into the dialog's first text field and confirms.
	 */
	static void entry(Shell s, String value) {
		find(s, Text.class).get(0).setText(value);
		press(s, "OK");
	}

	@Test
	public void propertyPageEditsTheProjectProperties() throws Exception {
		IProject p = project("U", "def", "models", ".hidden");
		// Stored before opening, so the page starts from these values.
		p.setPersistentProperty(DocLocationPropertyPage.MODELDOC_LOCATIONS_PROP_KEY, "loc1;loc2");
		p.setPersistentProperty(DocLocationPropertyPage.MODEL_SOURCEDIRS_PROP_KEY, "def");
		PreferenceDialog dialog = open(p);
		DocLocationPropertyPage page = (DocLocationPropertyPage) dialog.getSelectedPage();
		Composite c = (Composite) page.getControl();
		TabFolder tabs = find(c, TabFolder.class).get(0);
		assertEquals("Model Documentations", tabs.getItem(0).getText());
		assertEquals("Model Definition Directories", tabs.getItem(1).getText());
		// The first List belongs to the first tab and the second to the second tab.
		org.eclipse.swt.widgets.List extern = find(c, org.eclipse.swt.widgets.List.class).get(0);
		org.eclipse.swt.widgets.List dirs = find(c, org.eclipse.swt.widgets.List.class).get(1);
		assertArrayEquals(new String[] { "loc1", "loc2" }, extern.getItems());
		assertArrayEquals(new String[] { "def" }, dirs.getItems());

		Composite tab1 = (Composite) tabs.getItem(0).getControl();
		// Registered before the press, since the press blocks while the dialog is open; the new
		// entry is appended at the end.
		answer("Add Entry", s -> {
			entry(s, "${workspace_loc:U/doc}");
			return true;
		});
		press(tab1, "Add...");
		List<String> shown = new ArrayList<String>();
		// Records the text the dialog starts with, to show that Edit opens with the selected
		// entry.
		answer("Edit Entry", s -> {
			shown.add(find(s, Text.class).get(0).getText());
			entry(s, "loc1b");
			return true;
		});
		extern.setSelection(0);
		press(tab1, "Edit...");
		// After the edit, index 1 is "loc2", so removing it leaves "loc1b" and the added entry.
		extern.setSelection(1);
		press(tab1, "Remove");
		assertEquals(List.of("loc1"), shown);
		assertArrayEquals(new String[] { "loc1b", "${workspace_loc:U/doc}" }, extern.getItems());

		tabs.setSelection(1);
		Composite tab2 = (Composite) tabs.getItem(1).getControl();
		answer("Select a Directory", s -> {
			Tree tree = find(s, Tree.class).get(0);
			// The chooser lists "def" and "models" but not ".hidden", as the final contents of
			// shown require.
			shown.addAll(Arrays.stream(tree.getItems()).map(TreeItem::getText).toList());
			select(tree, "models");
			press(s, "OK");
			return true;
		});
		press(tab2, "Add...");
		assertEquals(List.of("loc1", "def", "models"), shown);
		dirs.setSelection(0);
		press(tab2, "Remove");
		assertArrayEquals(new String[] { "models" }, dirs.getItems());

		// Restore Defaults brings back the stored property values, not empty lists.
		press(dialog.getShell(), "Restore Defaults");
		assertArrayEquals(new String[] { "loc1", "loc2" }, extern.getItems());
		assertArrayEquals(new String[] { "def" }, dirs.getItems());
		// Edits the lists directly; Apply and Close stores them joined by ';', and an empty list
		// as "".
		dirs.add("models");
		extern.removeAll();
		press(dialog.getShell(), "Apply and Close");
		assertEquals("", p.getPersistentProperty(DocLocationPropertyPage.MODELDOC_LOCATIONS_PROP_KEY));
		assertEquals("def;models", p.getPersistentProperty(DocLocationPropertyPage.MODEL_SOURCEDIRS_PROP_KEY));
		// Reopening reads the stored properties back, so the location list is empty.
		dialog = open(p);
		c = (Composite) ((DocLocationPropertyPage) dialog.getSelectedPage()).getControl();
		assertEquals(0, find(c, org.eclipse.swt.widgets.List.class).get(0).getItemCount());
		dialog.close();
	}

	@Test
	public void entryDialogAnswersEachButton() throws Exception {
		project("V", "doc");
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The tests expect this dialog under the title "Add Entry"; pressing OK returns the
		// default value unchanged.
		SubstitutableStringDialog dlg = new SubstitutableStringDialog(shell, 0);
		dlg.setDefaultValue("shown first");
		answer("Add Entry", s -> {
			press(s, "OK");
			return true;
		});
		assertEquals("shown first", dlg.open());

		// Cancel returns null even after text was typed.
		answer("Add Entry", s -> {
			find(s, Text.class).get(0).setText("typed");
			press(s, "Cancel");
			return true;
		});
		assertNull(new SubstitutableStringDialog(shell, 0).open());

		answer("Add Entry", s -> {
			// Registered inside the outer answer, since pressing Workspace... blocks in turn; the
			// chosen folder comes back as "${workspace_loc:V/doc}".
			answer("Select Path from Workbench", t -> {
				select(find(t, Tree.class).get(0), "V", "doc");
				press(t, "OK");
				return true;
			});
			press(s, "Workspace...");
			press(s, "OK");
			return true;
		});
		assertEquals("${workspace_loc:V/doc}", new SubstitutableStringDialog(shell, 0).open());

		answer("Add Entry", s -> {
			Text text = find(s, Text.class).get(0);
			text.setText("[]");
			// The caret sits between the brackets, and the chosen variable is inserted there,
			// giving "[${workspace_loc}]".
			text.setSelection(1);
			answer("Select Variable", t -> {
				Table table = find(t, Table.class).get(0);
				for (TableItem item : table.getItems()) {
					if (item.getText().startsWith("workspace_loc")) {
						table.setSelection(item);
						// setSelection alone fires no event, so Selection is sent by hand for the
						// dialog to take the choice.
						table.notifyListeners(SWT.Selection, new Event());
						press(t, "OK");
						return true;
					}
				}
				// No row fits yet, so the timer keeps polling.
				return false;
			});
			press(s, "Variables...");
			press(s, "OK");
			return true;
		});
		assertEquals("[${workspace_loc}]", new SubstitutableStringDialog(shell, 0).open());
	}
}
