package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Reads &lt;object&gt; as a special element; the paragraph the reader opens for it is marked
 * through the reader's inSpecialElement.
 */
class SpecialTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader reader;

    SpecialTagAction(StyledHtmlReader reader) {
        reader.super();
        this.reader = reader;
    }

    public void start(HTML.Tag tag, MutableAttributeSet attr) {
        this.reader.inSpecialElement = true;
        this.reader.addSpecialElement(tag, attr);
    }
}
