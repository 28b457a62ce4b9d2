package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * The document the editor kit creates; the views reach it both as RenderFlags and under this name.
 */
public class EditorDocument extends RenderFlags {

    public EditorDocument(StyleSheet styles) {
        super(styles);
    }

    /** The list (UL or OL) that encloses the offset, or null. */
    public Element getListElement(int offset) {
        return findEnclosing(offset, HTML.Tag.UL, HTML.Tag.OL);
    }

    /** The list item (LI) that encloses the offset, or null. */
    public Element getListItem(int offset) {
        return findEnclosing(offset, HTML.Tag.LI, HTML.Tag.LI);
    }

    private Element findEnclosing(int offset, HTML.Tag tag, HTML.Tag other) {
        for (Element e = getCharacterElement(offset); e != null; e = e.getParentElement()) {
            Object name = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (name == tag || name == other) {
                return e;
            }
        }
        return null;
    }
}
