/*
 * Handles bold tags while HTML is read. A start saves the current character style, stamps the
 * tag's attributes with a running index from the owner, drops the parser's implied flag, and adds
 * the tag and a bold font weight to the character attributes. The matching end restores the saved
 * style, and a start that carries ENDTAG does the same.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Reads &lt;b&gt;: the text inside carries the tag and a bold font weight.
 */
class BoldTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader reader;

    BoldTagAction(StyledHtmlReader reader) {
        reader.super();
        this.reader = reader;
    }

    public void start(HTML.Tag tag, MutableAttributeSet attr) {
        if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
            StyledHtmlReader.popCharStyle(this.reader);
            return;
        }
        StyledHtmlReader.pushCharStyle(this.reader);
        attr.addAttribute(RenderFlags.indexAttr, Integer.valueOf(++StyledHtmlReader.getOwner(this.reader).index));
        if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
            attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        }
        // A copy is stored, so later edits to attr do not reach the tag kept on the text.
        StyledHtmlReader.getCharAttr(this.reader).addAttribute(tag, attr.copyAttributes());
        StyledHtmlReader.getOwner(this.reader).getStyleSheet().addCSSAttribute(StyledHtmlReader.getCharAttr(this.reader), CSS.Attribute.FONT_WEIGHT, "bold");
    }

    public void end(HTML.Tag tag) {
        StyledHtmlReader.popCharStyle(this.reader);
    }
}
