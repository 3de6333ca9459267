/*
 * A tree folder node with the table image and the fixed label "Dependency Keys". The table name
 * given to the constructor is kept in a field.
 */
package com.quaterio.db.nodes;

import com.quaterio.components.NodeItem;

import javax.swing.ImageIcon;

public class DependKeyFolderNode extends NodeItem {
    private ImageIcon icon = new ImageIcon(this.getClass().getResource("/com/quaterio/db/images/table.gif"));
    private String tableName;
    public DependKeyFolderNode(String tableName) {
        this.tableName = tableName;
        
        setIcon(icon);
        setText("Dependency Keys");
    }
    
}
