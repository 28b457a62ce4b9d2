package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Reads &lt;a&gt;: the text inside carries the tag with its attributes (href, name).
 * An anchor with no content gets a space, so a named anchor point is kept.
 */
class AnchorTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader reader;

    AnchorTagAction(StyledHtmlReader reader) {
        reader.super();
        this.reader = reader;
    }

    public void start(HTML.Tag tag, MutableAttributeSet attr) {
        if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
            StyledHtmlReader.popCharStyle(this.reader);
            return;
        }
        // cleared as soon as content is added
        this.reader.inCharContent = true;
        StyledHtmlReader.pushCharStyle(this.reader);
        attr.addAttribute(RenderFlags.indexAttr, Integer.valueOf(++StyledHtmlReader.getOwner(this.reader).index));
        if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
            attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        }
        if (this.reader.styleValue != null) {
            StyledHtmlReader.getCharAttr(this.reader).addAttribute(HTML.Attribute.STYLE, this.reader.styleValue);
        }
        StyledHtmlReader.getCharAttr(this.reader).addAttribute(tag, attr.copyAttributes());
    }

    public void end(HTML.Tag tag) {
        if (this.reader.inCharContent) {
            this.reader.addSpaceContent();
        }
        StyledHtmlReader.popCharStyle(this.reader);
    }
}
