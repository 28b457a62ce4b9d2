/*
 * Labels style keys in a list with descriptions from the editor's styleDescriptionsTable, falling
 * back to the key itself. Null and empty keys get fixed decoded labels instead of blank text, and
 * selection colors follow the same scheme as the other renderers.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class StyleDescriptionListCellRenderer extends JLabel implements ListCellRenderer {
    private final Environment editor;

    public StyleDescriptionListCellRenderer(Environment container) {
        editor=container;
        this.setOpaque(true);
    }

    public Component getListCellRendererComponent(JList styleList, Object exampleValue, int index, boolean isSelected, boolean cellHasFocus) {
        this.setOpaque(true);
        // The table is consulted only when it exists and the value is non-null.
        if ((editor.styleDescriptionsTable!=null)&&(exampleValue!=null)) {
            final String description=(String)editor.styleDescriptionsTable.get(exampleValue);
            // With no description, null shows one fixed label and the empty string another, and
            // any other key shows as is; for example, an unmapped key "x" displays "x".
            if (description==null) this.setText((exampleValue==null)? decode("") : (((String)exampleValue).equals(""))?decode(""):(String)exampleValue);
            else this.setText(description);
        } else {
            // The same fallback chain applies when there is no table or the value is null.
            this.setText((exampleValue==null)? decode("") : (((String)exampleValue).equals(""))?decode(""):(String)exampleValue);
        }
        // Selection only changes the colors, never the text.
        this.setBackground(isSelected ? SystemColor.textHighlight : Color.white);
        this.setForeground(isSelected ? Color.white : Color.black);
        return this;
    }

    // Restores an encoded string literal: each char is XORed with a key chosen by its position modulo 5.
    private static String decode(String string) {
        char[] chars=string.toCharArray();
        int i=0;
        while (i<chars.length) {
            switch (i%5) {
            case 0:{chars[i]^=16;break;}
            case 1:{chars[i]^=62;break;}
            case 2:{chars[i]^=101;break;}
            case 3:{chars[i]^=24;break;}
            default:{chars[i]^=108;break;}
            }
            i++;
        }
        return new String(chars);
    }
}
