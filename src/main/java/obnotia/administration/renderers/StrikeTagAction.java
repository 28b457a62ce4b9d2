/*
 * Turns s or u tags into character attributes. A start tag pushes a character style, numbers it
 * from the document's running index, and stores the tag's attributes under the tag. It then merges
 * its decoration into TEXT_DECORATION, and an end tag pops that style.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Reads &lt;s&gt;: the text inside carries the tag and a line-through text decoration,
 * added to the decoration of the enclosing text. &lt;u&gt; reads the same with another decoration.
 */
class StrikeTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader reader;

    private final String decoration;

    StrikeTagAction(StyledHtmlReader reader) {
        this(reader, "line-through");
    }

    StrikeTagAction(StyledHtmlReader reader, String decoration) {
        reader.super();
        this.reader = reader;
        this.decoration = decoration;
    }

    public void start(HTML.Tag tag, MutableAttributeSet attr) {
        // The parser may deliver an end tag as a start call with ENDTAG set, so this pops instead
        // of pushing.
        if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
            StyledHtmlReader.popCharStyle(this.reader);
            return;
        }
        StyledHtmlReader.pushCharStyle(this.reader);
        // Pre-increment, so the first run read gets 1.
        attr.addAttribute(RenderFlags.indexAttr, Integer.valueOf(++StyledHtmlReader.getOwner(this.reader).index));
        if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
            attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        }
        StyledHtmlReader.getCharAttr(this.reader).addAttribute(tag, attr.copyAttributes());
        MutableAttributeSet charAttr = StyledHtmlReader.getCharAttr(this.reader);
        // An existing decoration is kept after a comma, so s inside text already underlined gets
        // "line-through,underline".
        Object enclosing = charAttr.getAttribute(CSS.Attribute.TEXT_DECORATION);
        StyledHtmlReader.getOwner(this.reader).getStyleSheet().addCSSAttribute(charAttr, CSS.Attribute.TEXT_DECORATION,
                enclosing != null ? decoration + "," + enclosing : decoration);
    }

    public void end(HTML.Tag tag) {
        StyledHtmlReader.popCharStyle(this.reader);
    }
}
