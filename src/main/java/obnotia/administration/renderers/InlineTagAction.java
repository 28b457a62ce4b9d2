package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Reads a custom inline tag. The parser hands an unknown tag over as an empty tag, its end
 * tag as an empty tag with ENDTAG set: the start tag opens a character style that carries
 * the tag, and the end tag closes it.
 */
class InlineTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader reader;

    InlineTagAction(StyledHtmlReader reader) {
        reader.super();
        this.reader = reader;
    }

    public void start(HTML.Tag tag, MutableAttributeSet attr) {
        if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
            StyledHtmlReader.popCharStyle(this.reader);
            return;
        }
        StyledHtmlReader.pushCharStyle(this.reader);
        if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
            attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        }
        StyledHtmlReader.getCharAttr(this.reader).addAttribute(tag, attr.copyAttributes());
    }
}
