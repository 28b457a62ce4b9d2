/*
 * Handles inline tags by pushing a character style and stamping a fresh index from the owner's
 * counter. It stores a copy of the tag's attributes under the tag in the reader's character
 * attributes, unless the tag counts as implied. For HTML.Tag.I it also adds a FONT_STYLE CSS
 * attribute. Closing tags pop the style again.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

class ItalicTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader reader;

    ItalicTagAction(StyledHtmlReader reader) {
        reader.super();
        this.reader = reader;
    }

    public void start(HTML.Tag tag, MutableAttributeSet attr) {
        if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
            StyledHtmlReader.popCharStyle(this.reader);
            return;
        }
        StyledHtmlReader.pushCharStyle(this.reader);
        // Unlike the font action, this takes one index value per start tag.
        attr.addAttribute(RenderFlags.indexAttr, new Integer(++StyledHtmlReader.getOwner(this.reader).index));
        // x records whether the parser implied the tag; when x is true the tag is not stored as a
        // character attribute.
        boolean x = attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED);
        // When RenderFlags.flag is false, IMPLIED is stripped and x is replaced by
        // Environment.forceDefined, so that field, not the parser, decides whether the tag is
        // stored.
        if (!RenderFlags.flag) {
            if (x) {
                attr.removeAttribute( HTMLEditorKit.ParserCallback.IMPLIED );
            }
            x = Environment.forceDefined;
        }
        if (!x) {
            // A copy is stored, so later changes the parser makes to attr do not reach the
            // character attributes.
            StyledHtmlReader.getCharAttr(this.reader).addAttribute(tag, attr.copyAttributes());
        }
        if (tag == HTML.Tag.I) {
            StyleSheet sheet = StyledHtmlReader.getOwner(this.reader).getStyleSheet();
            sheet.addCSSAttribute(StyledHtmlReader.getCharAttr(this.reader), CSS.Attribute.FONT_STYLE, lookupText(""));
        }
    }

    public void end(HTML.Tag tag) {
        StyledHtmlReader.popCharStyle(this.reader);
    }

    // Decodes an obfuscated string constant
    private static String lookupText(String string){
            // XORs each character with a key that cycles through five values by position, and
            // returns a new string.
            char[] cs = string.toCharArray();
            int i = 0;
            while (i < cs.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 125;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 29;
                        break;
                    default:
                        key = 71;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
                i++;
            }
            return new String(cs);
    }

}
