/*
 * Renders font family names in a list, drawing each entry in its own font when it can. Names with
 * a given prefix are special entries shown in a fixed font. Every other name becomes a Font via
 * Font.decode and is then checked three ways: whether the font can draw its own name, the editor's
 * fontRenderingEnabled flag, and a platform test built from two system properties and
 * Environment.defaultFamily. Selection colors are applied on every path.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class FontListCellRenderer extends JLabel implements ListCellRenderer {
    private final Environment editor;

    public FontListCellRenderer(Environment container) {
        editor=container;
        this.setOpaque(true);
    }

    public Component getListCellRendererComponent(JList fontList, Object exampleValue, int index, boolean isSelected, boolean cellHasFocus) {
        String name=(String)exampleValue;
        // Entries with the decoded prefix skip the font lookup and show their raw text in a fixed
        // decoded font.
        if ((name!=null)&&(name.startsWith(decode("")))) {
            this.setOpaque(true);
            this.setText((String)exampleValue);
            this.setFont(Font.decode(decode("")));
            this.setBackground(isSelected ? SystemColor.textHighlight : Color.white);
            this.setForeground(isSelected ? Color.white : Color.black);
            return this;
        }
        // The name plus a fixed decoded suffix forms the spec string handed to Font.decode.
        name=(String)exampleValue+decode("");
        final Font displayedFont=Font.decode(name);
        this.setOpaque(true);
        if (displayedFont!=null) {
            final String fontName=displayedFont.getName();
            // A font whose resolved name equals a fixed decoded value shows a fixed decoded text
            // instead of its name.
            if (fontName.equals(decode(""))) {
                this.setText(decode(""));
            } else {
                this.setText(displayedFont.getName());
                String fileSeparator="";
                String lineSeparator="";
                try {
                    // Any Throwable while reading the properties leaves both values as empty
                    // strings.
                    fileSeparator=System.getProperty(decode(""));
                    lineSeparator=System.getProperty(decode(""));
                } catch (Throwable t) {}
                // The first property is searched case-insensitively for a decoded text, and
                // startsWith("") holds for any string, so dos depends only on that search. Redhat
                // is tested before solaris, so at most one of the two is true.
                final int commaIndex=(fileSeparator.toLowerCase().indexOf(decode("")));
                final boolean dos=(commaIndex!=-1)&&(lineSeparator.startsWith(""));
                final boolean redhat=dos&&(Environment.defaultFamily.startsWith(decode("")));
                final boolean solaris=dos&&(!redhat)&&(Environment.defaultFamily.startsWith(decode("")));
                // in these cases the label keeps its current font
                if (!(redhat||solaris)) {
                    // canDisplayUpTo returns -1 only when every char of the name is displayable;
                    // otherwise, or when fontRenderingEnabled is off, a fixed fallback font
                    // replaces the previewed one.
                    if (displayedFont.canDisplayUpTo(displayedFont.getName())!=-1) this.setFont(Font.decode(decode("")));
                    else if (editor.fontRenderingEnabled) this.setFont(displayedFont);
                    else this.setFont(Font.decode(decode("")));
                }
                this.setBackground(isSelected ? SystemColor.textHighlight : Color.white);
                this.setForeground(isSelected ? Color.white : Color.black);
                return this;
            }
        } else {
            // With no font, a fixed decoded text is shown.
            this.setText(decode(""));
        }
        // Selected rows use the system highlight with white text; all other rows are black on
        // white.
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
            case 0:{chars[i]^=110;break;}
            case 1:{chars[i]^=38;break;}
            case 2:{chars[i]^=112;break;}
            case 3:{chars[i]^=91;break;}
            default:{chars[i]^=84;break;}
            }
            i++;
        }
        return new String(chars);
    }
}
