/*
 * A tree node that holds a Database and shows one of four classpath images as its icon. It starts
 * with the default image, and setStatus swaps the image by integer code.
 */
package com.quaterio.db.nodes;

import com.quaterio.components.NodeItem;
import com.quaterio.db.Database;

import javax.swing.ImageIcon;

public class DatabaseNode extends NodeItem {
    /**
     * Each node loads its own copy of all four images when it is created, and keeps them in fields
     * so setStatus only has to pick one.
     */
    private ImageIcon
    dbDefaultIcon = new ImageIcon(this.getClass().getResource("/com/quaterio/db/images/db.gif")),
    dbConnectedIcon = new ImageIcon(this.getClass().getResource("/com/quaterio/db/images/db-green.gif")),
    dbWorkingIcon = new ImageIcon(this.getClass().getResource("/com/quaterio/db/images/db-yellow.gif")),
    dbErrorIcon = new ImageIcon(this.getClass().getResource("/com/quaterio/db/images/db-red.gif"));
    private Database database;
    public DatabaseNode(Database database) {
        this.database = database;
        setIcon(dbDefaultIcon);
    }
    // Picks the icon for the given status code; unknown codes leave the icon as it is.
    public void setStatus(int status) {
        switch(status) {
            case 1:
                setIcon(dbDefaultIcon);
                break;
            case 2:
                setIcon(dbConnectedIcon);
                break;
            case 3:
            // Codes 3 and 4 fall through to the same image.
            case 4:
                setIcon(dbWorkingIcon);
                break;
            case 99:
                setIcon(dbErrorIcon);
                break;
        }
    }
    public Database getDatabase() {
        return database;
    }
    /**
     * Replacing the database leaves the current icon unchanged; only setStatus changes it.
     */
    public void setDatabase(Database database) {
        this.database = database;
    }
    
    
}
