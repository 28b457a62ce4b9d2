/*
 * Keeps the character and paragraph style of RTF text as control words arrive. handleTag and
 * handleOption change the two attribute sets, or store font and colour numbers in the reader's
 * properties. attributes() later merges these with the reader's font and colour tables into the
 * set that text is written with. flush and setProperties swap the sets at group starts and ends,
 * and the constructor picks up whatever the group state holds.
 */
package obnotia.administration.renderers.html;

import java.awt.Color;
import java.util.Dictionary;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Sink that tracks the character and paragraph attributes set by the RTF
 * control words. The attribute sets live in the reader's group state
 * ("chr" and "pgf"), next to the font ("f") and colour ("cf", "cb") numbers,
 * so that closing a group restores them.
 */
abstract class Renderer implements RenderSink {

    private final RtfReader context;

    /**
     * After copy, plain or pard, each is the same object as the "chr" or "pgf" entry in the
     * reader's properties, so a change in place is also a change to the group state.
     */
    MutableAttributeSet characterAttributes;
    MutableAttributeSet paragraphAttributes;

    /** Text of the last field instruction, wrapped around the field result. */
    String lastText;

    Renderer(RtfReader context) {
        this.context = context;
        // a sink that takes over inside a group starts from the group's attributes
        characterAttributes = copy("chr");
        paragraphAttributes = copy("pgf");
    }

    /**
     * A fresh set starts from the current entry, or empty when there is none, and replaces that
     * entry, so edits made inside the group leave the enclosing group's set untouched.
     */
    private MutableAttributeSet copy(String key) {
        MutableAttributeSet set = new SimpleAttributeSet();
        if (context.properties.get(key) != null) {
            set.addAttributes((AttributeSet) context.properties.get(key));
        }
        context.properties.put(key, set);
        return set;
    }

    public void writeBytes(byte[] data) {
    }

    /** A group opens: its changes go to copies of the current sets. */
    public void flush() {
        characterAttributes = copy("chr");
        paragraphAttributes = copy("pgf");
    }

    /** A group closed: take the sets of the state it restored. */
    public void setProperties(Dictionary props) {
        // A missing key keeps the current set.
        if (props.get("chr") != null) {
            characterAttributes = (MutableAttributeSet) props.get("chr");
        }
        if (props.get("pgf") != null) {
            paragraphAttributes = (MutableAttributeSet) props.get("pgf");
        }
    }

    public void finish() {
    }

    public boolean handleTag(String tag) {
        // b, i, ul and strike are checked first; every other word falls through to the checks
        // below.
        if (setCharacter(tag, true)) {
            return true;
        }
        // plain resets the character set and drops font and colours, so attributes() adds none of
        // them until new numbers arrive.
        if (tag.equals("plain")) {
            characterAttributes = new SimpleAttributeSet();
            context.properties.put("chr", characterAttributes);
            context.properties.remove("f");
            context.properties.remove("cf");
            context.properties.remove("cb");
            return true;
        }
        if (tag.equals("pard")) {
            paragraphAttributes = new SimpleAttributeSet();
            context.properties.put("pgf", paragraphAttributes);
            return true;
        }
        if (tag.equals("ulnone")) {
            StyleConstants.setUnderline(characterAttributes, false);
            return true;
        }
        if (tag.equals("nosupersub")) {
            StyleConstants.setSuperscript(characterAttributes, false);
            StyleConstants.setSubscript(characterAttributes, false);
            return true;
        }
        // Setting one clears the other, so sub after super leaves only subscript.
        if (tag.equals("super") || tag.equals("sub")) {
            StyleConstants.setSuperscript(characterAttributes, tag.equals("super"));
            StyleConstants.setSubscript(characterAttributes, tag.equals("sub"));
            return true;
        }
        int alignment;
        if (tag.equals("ql")) {
            alignment = StyleConstants.ALIGN_LEFT;
        } else if (tag.equals("qc")) {
            alignment = StyleConstants.ALIGN_CENTER;
        } else if (tag.equals("qr")) {
            alignment = StyleConstants.ALIGN_RIGHT;
        } else if (tag.equals("qj")) {
            alignment = StyleConstants.ALIGN_JUSTIFIED;
        } else {
            // Any other word is left unhandled and the paragraph set stays untouched.
            return false;
        }
        StyleConstants.setAlignment(paragraphAttributes, alignment);
        return true;
    }

    public boolean handleOption(String key, int value) {
        // A zero parameter turns the style off, so b0 clears bold and b1 sets it.
        if (setCharacter(key, value != 0)) {
            return true;
        }
        if (key.equals("f") || key.equals("cf") || key.equals("cb")) {
            context.properties.put(key, Integer.valueOf(value));
            return true;
        }
        // highlight shares cb with the background colour, so whichever of the two comes later
        // wins.
        if (key.equals("highlight")) {
            context.properties.put("cb", Integer.valueOf(value));
            return true;
        }
        if (key.equals("fs")) {
            // fs counts half-points, and integer division gives size 11 for fs 23.
            StyleConstants.setFontSize(characterAttributes, value / 2);
            return true;
        }
        if (key.equals("li")) {
            // li and sa come in twips, twentieths of a point, so 720 gives 36.
            StyleConstants.setLeftIndent(paragraphAttributes, value / 20f);
            return true;
        }
        if (key.equals("sa")) {
            StyleConstants.setSpaceBelow(paragraphAttributes, value / 20f);
            return true;
        }
        return false;
    }

    private boolean setCharacter(String tag, boolean on) {
        if (tag.equals("b")) {
            StyleConstants.setBold(characterAttributes, on);
        } else if (tag.equals("i")) {
            StyleConstants.setItalic(characterAttributes, on);
        } else if (tag.equals("ul")) {
            StyleConstants.setUnderline(characterAttributes, on);
        } else if (tag.equals("strike")) {
            StyleConstants.setStrikeThrough(characterAttributes, on);
        } else {
            return false;
        }
        return true;
    }

    /** The current character attributes, with font and colours resolved. */
    MutableAttributeSet attributes() {
        // A new set is built on every call, so callers may change it without touching the tracked
        // attributes.
        MutableAttributeSet set = new SimpleAttributeSet(characterAttributes);
        Object font = context.properties.get("f");
        // The font is set only when its number is found in the reader's font table.
        if (font != null && context.fontTable.get(font) != null) {
            StyleConstants.setFontFamily(set, (String) context.fontTable.get(font));
        }
        Color foreground = color("cf");
        if (foreground != null) {
            StyleConstants.setForeground(set, foreground);
        }
        Color background = color("cb");
        if (background != null) {
            StyleConstants.setBackground(set, background);
        }
        return set;
    }

    /** The current paragraph attributes. */
    MutableAttributeSet currentParagraphAttributes() {
        return new SimpleAttributeSet(paragraphAttributes);
    }

    private Color color(String key) {
        Integer index = (Integer) context.properties.get(key);
        Color[] table = context.colorTable;
        // No number, no table, or an index outside the table gives null, so that colour is left
        // out; with three colours, cf 3 is out of range.
        if (index == null || table == null || index.intValue() < 0 || index.intValue() >= table.length) {
            return null;
        }
        return table[index.intValue()];
    }
}
