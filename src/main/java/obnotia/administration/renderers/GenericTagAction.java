/*
 * Opens a character style when a tag starts and closes it when the tag ends, through the reader's
 * pushCharStyle and popCharStyle; a start that carries ENDTAG is handled as an end.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Reads a character level tag such as &lt;span&gt;: the text inside carries the tag
 * and the CSS of its style attribute.
 */
class GenericTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader reader;

    GenericTagAction(StyledHtmlReader reader) {
        // TagAction is an inner class of HTMLReader, so its constructor needs the enclosing reader
        // instance.
        reader.super();
        this.reader = reader;
    }

    public void start(HTML.Tag tag, MutableAttributeSet attr) {
        if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
            StyledHtmlReader.popCharStyle(this.reader);
            return;
        }
        StyledHtmlReader.pushCharStyle(this.reader);
        // Each started tag takes the next value of the owner's running index, e.g. 4 becomes 5,
        // stored under indexAttr.
        attr.addAttribute(RenderFlags.indexAttr, Integer.valueOf(++StyledHtmlReader.getOwner(this.reader).index));
        if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
            // Drops the parser's IMPLIED marker so the copy stored next does not carry it.
            attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        }
        StyledHtmlReader.getCharAttr(this.reader).addAttribute(tag, attr.copyAttributes());
        // When the tag has a style value, the declarations the style sheet parses from it are
        // added too.
        if (this.reader.styleValue != null) {
            StyledHtmlReader.getCharAttr(this.reader).addAttributes(StyledHtmlReader.getOwner(this.reader).getStyleSheet().getDeclaration(this.reader.styleValue));
        }
    }

    public void end(HTML.Tag tag) {
        StyledHtmlReader.popCharStyle(this.reader);
    }
}
