/*
 * Shows a Swing window whose tree lists each added database, its tables and, under every table,
 * two folders: the foreign keys the table holds and the keys of other tables that point at it.
 * addDatabase reads all of this from the JDBC metadata and reloads the tree model. main opens the
 * window on one database given on the command line, and the Tools menu starts the two wizards with
 * this frame as their owner.
 */
package com.quaterio.db;

import com.quaterio.components.NodeItem;
import com.quaterio.db.nodes.DatabaseNode;
import com.quaterio.db.nodes.DependKeyFolderNode;
import com.quaterio.db.nodes.ForeignKeyFolderNode;
import com.quaterio.db.nodes.ForeignKeyNode;
import com.quaterio.db.schema.ForeignKey;
import com.quaterio.db.wizards.dbtoxml.DBToXMLWizardController;
import com.quaterio.db.wizards.xmltosql.XMLtoSQLWizardController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tool's window: the tree of its databases with their tables and keys, and a menu that
 * opens the wizards.
 */
public class DBTools extends JFrame {
	/**
	 * Every database passed to addDatabase, in the order added, including those whose metadata
	 * could not be read.
	 */
	private List databases = new ArrayList();
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Databases");
	private JTree tree = new JTree(rootNode);
	private ImageIcon tableIcon = new ImageIcon(this.getClass().getResource("/com/quaterio/db/images/table.gif"));

	public DBTools() {
		super("DB Tools");
		// The default renderer runs first to set the label, colours and default icon; a NodeItem
		// then swaps in its own icon, while other nodes such as the root keep the default one.
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
				if(value instanceof NodeItem)
					setIcon(((NodeItem)value).getIcon());
				return this;
			}
		});
		getContentPane().add(new JScrollPane(tree));

		JMenu menu = new JMenu("Tools");
		JMenuItem item = new JMenuItem("Database to XML Schema...");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new DBToXMLWizardController(DBTools.this, DBTools.this).startWizard(DBTools.this);
			}
		});
		menu.add(item);
		item = new JMenuItem("XML Schema to SQL...");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new XMLtoSQLWizardController(DBTools.this).startWizard(DBTools.this);
			}
		});
		menu.add(item);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		setJMenuBar(menuBar);

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(400, 500);
	}

	public List getDatabases() {
		return databases;
	}

	/**
	 * Adds the database to the tree: each table with its foreign keys and the keys that refer to
	 * it. The node shows whether connecting worked.
	 */
	public void addDatabase(Database database) {
		// The database is listed and its node attached before the connection is tried, so one that
		// fails still appears in the list and in the tree.
		databases.add(database);
		DatabaseNode dbNode = new DatabaseNode(database);
		dbNode.setText(database.getAlias());
		rootNode.add(dbNode);
		try {
			DatabaseMetaData metaData = database.getConnection().getMetaData();
			String catalog = database.getConnection().getCatalog();
			Iterator itr = database.getTables().iterator();
			while(itr.hasNext()) {
				String tableName = (String)itr.next();
				NodeItem tableNode = new NodeItem();
				tableNode.setIcon(tableIcon);
				tableNode.setText(tableName);
				NodeItem folderNode = new ForeignKeyFolderNode(tableName);
				// Imported keys are the foreign keys declared on this table, so this folder shows
				// what the table references.
				addKeys(folderNode, metaData.getImportedKeys(catalog, null, tableName));
				tableNode.add(folderNode);
				folderNode = new DependKeyFolderNode(tableName);
				// Exported keys are the foreign keys of other tables that point at this table's
				// primary key.
				addKeys(folderNode, metaData.getExportedKeys(catalog, null, tableName));
				tableNode.add(folderNode);
				dbNode.add(tableNode);
			}
			// Reached only when every table was read; an exception leaves the tables already added
			// in the tree, drops the failing one and sets 99 instead.
			dbNode.setStatus(2);
		} catch(SQLException e) {
			e.printStackTrace();
			dbNode.setStatus(99);
		}
		((DefaultTreeModel)tree.getModel()).reload();
	}

	private void addKeys(NodeItem folderNode, ResultSet rs) throws SQLException {
		// Each metadata row is one column pair of a key, so a key over two columns gives two
		// nodes.
		while(rs.next())
			folderNode.add(new ForeignKeyNode(new ForeignKey(rs.getString("FKTABLE_NAME"), rs.getString("FKCOLUMN_NAME"),
					rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME"))));
		rs.close();
	}

	/**
	 * Opens the window on one database: DBTools driver url user [password]
	 */
	public static void main(String[] args) {
		// Fewer than three arguments prints the usage and returns without opening a window.
		if(args.length < 3) {
			System.out.println("Usage: DBTools driver url user [password]");
			return;
		}
		DBTools dbTools = new DBTools();
		// Without a fourth argument the password is passed as an empty string.
		dbTools.addDatabase(new Database(args[0], args[1], args[2], args.length > 3 ? args[3] : ""));
		dbTools.setVisible(true);
	}
}
