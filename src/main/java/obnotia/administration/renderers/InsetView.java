package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.ParagraphView;

/**
 * Paragraph view whose left inset (CSS margin, border and padding) the PDF writer reads to place its lines.
 */
public class InsetView extends ParagraphView {

    public InsetView(Element elem) {
        super(elem);
    }

    public short getLeftInset() {
        return super.getLeftInset();
    }
}
