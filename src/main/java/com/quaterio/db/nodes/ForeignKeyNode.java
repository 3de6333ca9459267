/*
 * A tree node for one ForeignKey, shown with the table image.
 */
package com.quaterio.db.nodes;

import com.quaterio.components.NodeItem;
import com.quaterio.db.schema.ForeignKey;

import javax.swing.ImageIcon;

public class ForeignKeyNode extends NodeItem {
    private ImageIcon tableIcon = new ImageIcon(this.getClass().getResource("/com/quaterio/db/images/table.gif"));
    private String name;
    private ForeignKey foreignKey;
    public ForeignKeyNode(ForeignKey foreignKey) {
        this.foreignKey = foreignKey;
        setIcon(tableIcon);
        // The label is the key's toString() taken once at construction, so a null key throws here.
        setText(foreignKey.toString());
    }
}
