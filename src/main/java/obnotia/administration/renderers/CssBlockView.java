package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.text.Element;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;

/**
 * Block view that tells its CSS box apart: border and padding (the inset) from the margin, the CSS content width,
 * and the layout of its children along the major axis.
 */
public class CssBlockView extends BlockView {

    /**
     * Offsets and spans of the children along the major axis, as last laid out
     */
    int[] majorOffsets;
    int[] majorSpans;

    /**
     * Set when tables in this block load their children later
     */
    boolean deferredLoad;

    /**
     * Width last given to the view, insets included
     */
    private int cachedWidth;

    public CssBlockView(Element elem, int axis) {
        super(elem, axis);
    }

    /**
     * Border and padding on each side: the block's inset less its margin.
     */
    int computeLeftInset() {
        return super.getLeftInset() - computeLeftMargin();
    }

    int computeRightInset() {
        return super.getRightInset() - computeRightMargin();
    }

    int computeTopInset() {
        return super.getTopInset() - computeTopMargin();
    }

    int computeBottomInset() {
        return super.getBottomInset() - computeBottomMargin();
    }

    int computeLeftMargin() {
        return CssUtils.marginLeft(this);
    }

    int computeRightMargin() {
        return CssUtils.marginRight(this);
    }

    int computeTopMargin() {
        return CssUtils.marginTop(this);
    }

    int computeBottomMargin() {
        return CssUtils.marginBottom(this);
    }

    /**
     * The CSS width of the content, or -1 when none is set or it is a percentage.
     */
    float computeContentWidth() {
        Object width = getAttributes().getAttribute(CSS.Attribute.WIDTH);
        if (width == null || width.toString().endsWith("%")) {
            return -1;
        }
        return CssUtils.parseLength(width.toString());
    }

    /**
     * Height of the children first..last-1, from the first one's top to the lowest bottom, plus the top and bottom
     * border and padding; before the children are laid out, their preferred heights are summed.
     */
    float getContentHeight(int first, int last, int[] offsets, int[] spans) {
        float height = 0;
        if (offsets == null || spans == null || last > offsets.length || last > spans.length) {
            for (int i = first; i < last; i++) {
                height += getView(i).getPreferredSpan(Y_AXIS);
            }
        } else if (last > first) {
            int bottom = 0;
            for (int i = first; i < last; i++) {
                bottom = Math.max(bottom, offsets[i] + spans[i]);
            }
            height = bottom - offsets[first];
        }
        return height + computeTopInset() + computeBottomInset();
    }

    /**
     * The span that the laid out children take along the major axis.
     */
    int computeMajorSpan(int targetSpan, int axis, int[] offsets, int[] spans) {
        return (int) getContentHeight(0, getViewCount(), offsets, spans);
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        majorOffsets = offsets;
        majorSpans = spans;
    }

    public void setSize(float width, float height) {
        cachedWidth = (int) width;
        super.setSize(width, height);
    }

    public int getCachedWidth() {
        return cachedWidth;
    }

    /**
     * Rotates the graphics by the block's CSS rotation around the middle of the allocation.
     */
    void applyRotation(Graphics g, Rectangle allocation) {
        HtmlTableView.applyRotation(this, g, allocation);
    }

    public int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    public int getSpan(int axis, int childIndex) {
        return super.getSpan(axis, childIndex);
    }
}
