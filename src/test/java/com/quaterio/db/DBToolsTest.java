/*
 * Tests the DBTools window by building it on the Swing event thread and driving its tree, menus
 * and wizard dialogs through their components. Work on the event thread goes through edt, which
 * returns whatever the action stored in the shared static result field. Clicks that may open a
 * modal dialog are queued with invokeLater, so the test thread stays free to poll for that dialog
 * by title. The test thread then reads or closes the dialog through edt and waits for the wizard
 * to be disposed before it checks files and tables.
 */
package com.quaterio.db;

import static org.junit.jupiter.api.Assertions.*;

import com.quaterio.components.NodeItem;
import com.quaterio.components.OptionMessage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DBTools window, its database tree and the two wizards it opens, driven on the
 * event thread through their widgets.
 */
public class DBToolsTest {
	@TempDir
	File dir;

	/**
	 * Like Runnable, but it may throw checked exceptions; edt wraps them, so they reach the caller
	 * from invokeAndWait as an InvocationTargetException.
	 */
	interface Action {
		void run() throws Exception;
	}

	/**
	 * An action passed to edt assigns this field to hand back a value. It is never cleared, so an
	 * action that does not set it leaves the previous value in place.
	 */
	private static Object result;

	/**
	 * Runs the action synchronously on the event thread, then returns result.
	 */
	private static Object edt(final Action action) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result;
	}

	/** The i-th showing component of the type (with the text, for buttons) under the container. */
	private static Component find(Container c, Class type, String text, int[] i) {
		// Searches depth first in component order. The shared counter drops only on matches: with
		// i = {1}, the first match takes it to 0 and the second match is returned. When text is
		// given, the type must be a button class, because the match casts to AbstractButton.
		for(Component child : c.getComponents()) {
			if(child.isShowing() && type.isInstance(child)
					&& (text == null || text.equals(((AbstractButton)child).getText())) && i[0]-- == 0)
				return child;
			if(child instanceof Container) {
				Component found = find((Container)child, type, text, i);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Returns the i-th showing component of the type, counting from 0 and ignoring button text.
	 */
	private static Component find(Container c, Class type, int i) {
		return find(c, type, null, new int[] {i});
	}

	/** Presses the button later, as it may open a modal dialog. */
	private static void press(Container c, String text) {
		// The button is looked up only when the queued task runs on the event thread, and press
		// returns before the click happens.
		SwingUtilities.invokeLater(() -> ((AbstractButton)find(c, AbstractButton.class, text, new int[] {0})).doClick());
	}

	/** Waits for a showing dialog with the title, or for any option pane when title is null. */
	private static JDialog dialog(String title) throws Exception {
		// Polls up to 300 times at 100 ms, about 30 seconds, before failing.
		for(int n = 0; n < 300; n++) {
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing() && (title != null ? title.equals(((JDialog)w).getTitle())
						: find((JDialog)w, JOptionPane.class, 0) != null))
					return (JDialog)w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Closes the option pane that shows next and returns its message. */
	private static Object closeMessage() throws Exception {
		JDialog d = dialog(null);
		return edt(() -> {
			// Reading the message and disposing the dialog both happen on the event thread; only
			// the waiting in dialog happens on the test thread.
			result = ((JOptionPane)find(d, JOptionPane.class, 0)).getMessage();
			d.dispose();
		});
	}

	private static void waitClosed(Window w) throws Exception {
		// Waits up to about 30 seconds for dispose, after which the window is no longer
		// displayable.
		for(int n = 0; n < 300 && w.isDisplayable(); n++)
			Thread.sleep(100);
		assertFalse(w.isDisplayable());
	}

	/**
	 * Builds and shows the window with the single database added, and returns it through result.
	 */
	private static DBTools open(Database db) throws Exception {
		return (DBTools)edt(() -> {
			DBTools tools = new DBTools();
			tools.addDatabase(db);
			tools.setVisible(true);
			result = tools;
		});
	}

	/**
	 * Renders a tree as text: a node's label, then its children's dumps in list form, for example
	 * test[PO[...], PO_LINE[...]]. A leaf is just its label.
	 */
	private static String dump(TreeNode node) {
		String text = node.toString();
		if(node.getChildCount() > 0) {
			String[] children = new String[node.getChildCount()];
			for(int i = 0; i < children.length; i++)
				children[i] = dump(node.getChildAt(i));
			text += Arrays.asList(children);
		}
		return text;
	}

	/**
	 * PO_LINE.PO_ID references PO.ID, so the tree shows one key from both ends. The alias becomes
	 * the label of the database node.
	 */
	private static Database poDatabase() throws Exception {
		Database db = TestDatabases.get("hsqldb");
		db.setAlias("test");
		db.execute("CREATE TABLE PO (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))");
		db.execute("CREATE TABLE PO_LINE (ID INTEGER PRIMARY KEY, PO_ID INTEGER REFERENCES PO (ID))");
		return db;
	}

	@Test
	public void treeShowsTablesAndKeys() throws Exception {
		DBTools tools = open(poDatabase());
		assertTrue(tools.isShowing());
		// The root holds the databases; its first child is the one added by open.
		TreeNode dbNode = ((TreeNode)((JTree)find(tools, JTree.class, 0)).getModel().getRoot()).getChildAt(0);
		// PO lists the key under Dependency Keys, the keys that point at it, while PO_LINE lists
		// it under Foreign Keys.
		assertEquals("test[PO[Foreign Keys, Dependency Keys[PO_LINE.PO_ID -> PO.ID]], "
				+ "PO_LINE[Foreign Keys[PO_LINE.PO_ID -> PO.ID], Dependency Keys]]", dump(dbNode));
		// The icon is checked through its description, which ends with the image's file name.
		assertTrue(((ImageIcon)((NodeItem)dbNode).getIcon()).getDescription().endsWith("/db-green.gif"));
		edt(() -> tools.dispose());
	}

	@Test
	public void dbToXMLWizardWritesSchema() throws Exception {
		DBTools tools = open(poDatabase());
		// The first item of the first menu opens the schema wizard. It is clicked later because
		// that may open a modal dialog.
		SwingUtilities.invokeLater(() -> tools.getJMenuBar().getMenu(0).getItem(0).doClick());
		JDialog wizard = dialog("Database to XML Schema Wizard");
		edt(() -> assertEquals("test", ((JComboBox)find(wizard, JComboBox.class, 0)).getSelectedItem().toString()));
		press(wizard, "Next >");
		// Finish with an empty file name shows a message and leaves the wizard open for the next
		// attempt.
		press(wizard, "Finish");
		assertEquals("File name must be specified", closeMessage());

		// A path inside a directory that does not exist makes the export fail.
		edt(() -> ((JTextField)find(wizard, JTextField.class, 0)).setText(new File(dir, "missing/schema.xml").getPath()));
		press(wizard, "Finish");
		assertEquals("Export failed.", closeMessage());

		File file = new File(dir, "schema.xml");
		edt(() -> ((JTextField)find(wizard, JTextField.class, 0)).setText(file.getPath()));
		press(wizard, "Finish");
		// After a successful Finish the wizard closes, and only then is the file read.
		waitClosed(wizard);
		String xml = Files.readString(file.toPath());
		assertTrue(xml.contains("<table name=\"PO_LINE\">") && xml.contains("foreignKeyTable=\"PO\""), xml);
		edt(() -> tools.dispose());
	}

	@Test
	public void xmlToSQLWizardWritesAndImports() throws Exception {
		File schema = new File(dir, "schema.xml");
		// DBtoXML writes the schema file directly from a PO database. The wizard then imports it
		// into a separate, empty target database.
		DBtoXML dbToXML = new DBtoXML();
		dbToXML.setDatabase(poDatabase());
		dbToXML.setPathname(schema.getPath());
		assertTrue(dbToXML.execute());
		Database target = TestDatabases.get("hsqldb");
		DBTools tools = open(target);

		SwingUtilities.invokeLater(() -> tools.getJMenuBar().getMenu(0).getItem(1).doClick());
		JDialog wizard = dialog("XML to SQL");
		edt(() -> ((JComboBox)find(wizard, JComboBox.class, 0)).setSelectedItem("HSQLDB"));
		press(wizard, "Next >");
		edt(() -> ((JTextField)find(wizard, JTextField.class, 0)).setText(schema.getPath()));
		press(wizard, "Next >");
		// Only PO_LINE is selected, so the SQL must create that table and not PO.
		edt(() -> ((JList)find(wizard, JList.class, 0)).setSelectedValue("PO_LINE", false));
		press(wizard, "Next >");
		// Clicks the post schema option; the text checked below must then contain no FOREIGN KEY
		// clause.
		press(wizard, "Create post schema (foreign keys and views)");
		press(wizard, "Next >");
		File sql = new File(dir, "out.sql");
		edt(() -> {
			((JTextField)find(wizard, JTextField.class, 0)).setText(sql.getPath());
			((JComboBox)find(wizard, JComboBox.class, 0)).setSelectedIndex(1);
		});
		press(wizard, "Finish");
		// The result message is an OptionMessage whose text area holds the render log.
		String output = ((OptionMessage)closeMessage()).getTextArea().getText();
		assertTrue(output.contains("Schema rendered successfully."), output);
		waitClosed(wizard);
		String text = Files.readString(sql.toPath());
		assertTrue(text.contains("CREATE TABLE PO_LINE") && !text.contains("CREATE TABLE PO ") && !text.contains("FOREIGN KEY"), text);
		// The target started empty, so finding PO_LINE alone shows that the import ran against it.
		assertEquals(Arrays.asList("PO_LINE"), target.getTables());
		edt(() -> tools.dispose());
	}
}
