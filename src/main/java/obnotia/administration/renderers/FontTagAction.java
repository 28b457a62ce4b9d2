/*
 * Turns font-related tags into character attributes of a StyledHtmlReader. A start tag pushes the
 * current character style and stamps index values from the owner's counter. For FONT, it also
 * converts face, size and color into CSS attributes. The tag's attributes are then stored under
 * HTML.Tag.FONT, merged over an enclosing font's attributes when one is present. Closing tags pop
 * the character style, whether they arrive through start with ENDTAG or through end, so each push
 * is paired with one pop.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class FontTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader reader;

    FontTagAction(StyledHtmlReader reader) {
        reader.super();
        this.reader = reader;
    }

    public void start(HTML.Tag tag, MutableAttributeSet attr) {
        if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
            StyledHtmlReader.popCharStyle(this.reader);
            return;
        }
        StyledHtmlReader.pushCharStyle(this.reader);
        // The owner's index is incremented here and once more below, so each font start uses two
        // consecutive values. For example, if index was 4, attr gets 5 and the copy stored under
        // FONT gets 6.
        attr.addAttribute(RenderFlags.indexAttr, new Integer(++StyledHtmlReader.getOwner(this.reader).index));
        // IMPLIED is removed before the copy is taken, so the stored font attributes never carry
        // it.
        if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
            attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        }
        MutableAttributeSet a = (MutableAttributeSet) attr.copyAttributes();
        // A pending style value on the reader is applied to the character attributes before the
        // font-specific CSS properties are added.
        if (this.reader.styleValue != null) {
            StyledHtmlReader.getCharAttr(this.reader).
            addAttribute(HTML.Attribute.STYLE, this.reader.styleValue);
        }
        if (tag == HTML.Tag.FONT) {
            if (attr.getAttribute(HTML.Attribute.FACE) != null) {
                StyledHtmlReader.getOwner(this.reader).getStyleSheet().addCSSAttribute(StyledHtmlReader.getCharAttr(this.reader), CSS.Attribute.FONT_FAMILY, attr.getAttribute(HTML.Attribute.FACE).toString());
            }
            if (attr.getAttribute(HTML.Attribute.SIZE) != null) {
                // The style sheet converts the SIZE value to a point size, and a suffix from
                // lookupText is appended before the result is set as FONT_SIZE.
                StyledHtmlReader.getOwner(this.reader).getStyleSheet().addCSSAttribute(StyledHtmlReader.getCharAttr(this.reader), CSS.Attribute.FONT_SIZE, StyledHtmlReader.getOwner(this.reader).getStyleSheet().
                getPointSize(attr.getAttribute(HTML.Attribute.SIZE).toString()) + lookupText(""));
            }
            if (attr.getAttribute(HTML.Attribute.COLOR) != null) {
                StyledHtmlReader.getOwner(this.reader).getStyleSheet().addCSSAttribute(StyledHtmlReader.getCharAttr(this.reader), CSS.Attribute.COLOR, attr.getAttribute(HTML.Attribute.COLOR).toString());
            }
        }
        // An enclosing font tag is merged with the new attributes
        if (StyledHtmlReader.getCurrentCharAttr(this.reader).getAttribute(HTML.Tag.FONT) != null) {
            // The enclosing font's attributes are copied and the new ones are added on top. Keys
            // set by the inner tag therefore win, and keys it leaves unset are inherited from the
            // outer font.
            MutableAttributeSet merged = (MutableAttributeSet) ((MutableAttributeSet) StyledHtmlReader.getCharAttr(this.reader).getAttribute(HTML.Tag.FONT)).copyAttributes();
            merged.addAttributes(a);

            StyledHtmlReader.getOwner(this.reader).index++;
            a.addAttribute(RenderFlags.indexAttr, new Integer(StyledHtmlReader.getOwner(this.reader).index));

            StyledHtmlReader.getCharAttr(this.reader).
            addAttribute(HTML.Tag.FONT, merged);
            return;
        }
        StyledHtmlReader.getOwner(this.reader).index++;
        a.addAttribute(RenderFlags.indexAttr, new Integer(StyledHtmlReader.getOwner(this.reader).index));

        StyledHtmlReader.getCharAttr(this.reader).
        addAttribute(HTML.Tag.FONT, a);
    }

    public void end(HTML.Tag tag) {
        // Pops the style pushed in start, restoring the character attributes that were in effect
        // before the tag.
        StyledHtmlReader.popCharStyle(this.reader);
    }

    // Decodes an obfuscated string constant
    private static String lookupText(String src) {
        // Each character is XORed with a key chosen by its position modulo 5, so the output length
        // always equals the input length.
        char[] ret = src.toCharArray();
        int i = 0;
        while (i < ret.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 109;
                    break;
            }
            ret[i] = (char) (ret[i] ^ key);
            i++;
        }
        return new String(ret);
    }
}
