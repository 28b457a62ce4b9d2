/*
 * Shows each list entry as the text returned by the editor's formatName, with white on the system
 * highlight for selected rows and black on white for all others.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class NameListCellRenderer extends JLabel implements ListCellRenderer {
    private final Environment editor;

    public NameListCellRenderer(Environment container) {
        editor=container;
        this.setOpaque(true);
    }

    public Component getListCellRendererComponent(JList nameList, Object exampleValue, int index, boolean isSelected, boolean cellHasFocus) {
        // The value is cast to String, so the list model must hold strings or null.
        this.setText(editor.formatName((String)exampleValue));
        this.setBackground(isSelected ? SystemColor.textHighlight : Color.white);
        this.setForeground(isSelected ? Color.white : Color.black);
        return this;
    }
}
