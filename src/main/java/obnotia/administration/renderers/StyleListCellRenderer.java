/*
 * Previews CSS class styles in a list. Each value names a class whose rule is fetched from the
 * style sheet of the editor pane's document, and the label takes that rule's font and colors. Text
 * comes from styleDescriptionsTable when an entry exists, otherwise from the class name. Without a
 * rule, the list's own font and colors are used.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.html.StyleSheet;

class StyleListCellRenderer extends JLabel implements ListCellRenderer {
    private final Environment editor;

    public StyleListCellRenderer(Environment container) {
        editor=container;
        this.setOpaque(true);
    }

    public Component getListCellRendererComponent(JList styleList, Object exampleValue, int index, boolean isSelected, boolean cellHasFocus) {
        // A null value leaves the label exactly as the previous cell configured it.
        if (exampleValue!=null) {
            // The document is cast to RenderFlags to reach its StyleSheet, so the editor pane must
            // hold such a document.
            final StyleSheet ss=((RenderFlags)Environment.getEditorPane(editor).getDocument()).getStyleSheet();
            // Prefixing "." forms a class selector; for example, the value "title" looks up the
            // rule ".title".
            final Style style=ss.getRule("."+exampleValue.toString());
            this.setOpaque(true);
            if ((editor.styleDescriptionsTable!=null)) {
                final String description=(String)editor.styleDescriptionsTable.get(exampleValue);
                // Keys missing from the table show their raw name.
                if (description==null) this.setText((String)exampleValue);
                else this.setText(description);
            } else {
                this.setText((String)exampleValue);
            }
            if (style!=null) {
                this.setFont(ss.getFont(style));
                final Color fontColor=ss.getForeground(style);
                this.setForeground(ss.getForeground(style));
                final Color backColor=ss.getBackground(style);
                if (isSelected) this.setBackground(SystemColor.textHighlight);
                else if (fontColor.equals(Color.white)&&((Color.white.equals(backColor))||(backColor==null))) {this.setBackground(Color.black);}
                else this.setBackground(backColor);
            } else {
                // Rows with no matching rule mirror the list's own look.
                this.setFont(styleList.getFont());
                this.setForeground(styleList.getForeground());
                this.setBackground(isSelected ? SystemColor.textHighlight : styleList.getBackground());
            }
        }
        return this;
    }
}
