package obnotia.administration.renderers;

import javax.swing.text.Element;

/**
 * View of a table caption: a block that the table places above or below its rows.
 */
public class CaptionView extends CssBlockView {

    public CaptionView(Element elem, int axis) {
        super(elem, axis);
    }
}
