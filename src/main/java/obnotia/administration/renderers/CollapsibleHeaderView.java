package obnotia.administration.renderers;

import javax.swing.text.Element;

/**
 * Header box of a CollapsibleView: the part that stays visible when the view is folded.
 */
public class CollapsibleHeaderView extends CssBlockView {

    public CollapsibleHeaderView(Element elem, int axis) {
        super(elem, axis);
    }

    /**
     * Height the header adds around its content: its top and bottom insets.
     */
    int getExtraSpan() {
        return getTopInset() + getBottomInset();
    }

    public short getLeftInset() {
        return super.getLeftInset();
    }

    public short getRightInset() {
        return super.getRightInset();
    }
}
