/*
 * Lays out a CaptionView that can be limited to a short height. While the collapsed flag is false,
 * the vertical spans are reported as foldedSpan and painting is clipped to that height; while it
 * is true, the parent's full spans and painting are used. The flag is read from an element
 * attribute in the constructor, and setCollapsed writes it back to the element inside a
 * beginUpdate/endUpdate pair on the document. paint also draws a gray label and an L-shaped guide
 * line in the left indent.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;

public class CollapsibleView extends CaptionView {



    /**
     * Starts at 50; computeMajorSpan recomputes it.
     */
    int foldedSpan = 50;
    boolean collapsed = false;
    /**
     * One bold 11-point font shared by every instance, used only for the label.
     */
    static Font labelFont = new Font(decrypt(""), Font.BOLD, 11);
    /**
     * Widens the left inset, and sets the guide line's x offset at indent/3, which is 6 for 20.
     */
    short indent = 20;
    /**
     * These four fields hold values from the most recent paint call.
     */
    public int originX = 0;
    public int originY = 0;
    public int labelWidth = 0;
    public int lineHeight = 0;

    public CollapsibleView(Element elem, int axis) {
        super(elem, axis);

        // If the attribute is absent, the flag stays false.
        if (elem.getAttributes().getAttribute(decrypt("")) == null)
            return;

        if (elem.getAttributes().isDefined(decrypt(""))) {

            // Only two values change the flag. Any other value leaves it false, and the matching
            // branch also writes the attribute back through setCollapsed.
            String folded = elem.getAttributes().getAttribute(decrypt("")).toString();
            if (folded.equals(decrypt("")))
                    setCollapsed(true);
                else if (folded.equals(decrypt("")))
                    setCollapsed(false);
        }
    }

    /**
     * Only the Y axis is limited, and only while the flag is false.
     */
    @Override
    public float getMaximumSpan(int i) {

        if (collapsed) return super.getMaximumSpan(i);
        switch (i) {

            case Y_AXIS:
                if (!collapsed)
                    return foldedSpan;
                else
                    return super.getMaximumSpan(i);
        }
        return super.getMaximumSpan(i);
    }
    @Override
    public float getPreferredSpan(int i) {

        if (collapsed) return super.getPreferredSpan(i);
        switch (i) {

            case Y_AXIS:
                if (!collapsed)
                    return foldedSpan;
                else
                    return super.getPreferredSpan(i);
        }
        return super.getPreferredSpan(i);
    }

    @Override
    public float getMinimumSpan(int i) {

        if (collapsed) return super.getMinimumSpan(i);
        switch (i) {

            case Y_AXIS:
                if (!collapsed)
                    return foldedSpan;
                else
                    return super.getMinimumSpan(i);
        }
        return super.getMinimumSpan(i);
    }

    /**
     * While the flag is false, the returned span is recomputed. If the first child is a
     * CollapsibleHeaderView, it is that child's first view's preferred height plus its extra span;
     * otherwise it is 30. The top inset is then added. Example: 18 plus 4 plus an inset of 5 gives
     * 27.
     */
    @Override
    int computeMajorSpan(int targetSpan, int axis, int[] offsets, int[] spans) {

        if (collapsed) return super.computeMajorSpan(targetSpan, axis, offsets, spans);

        int total = getViewCount();

        if (total > 0) {
            // folded height follows the first child's content when it is a header view
            if (getView(0) instanceof CollapsibleHeaderView) {
                foldedSpan = (int) getView(0).getView(0).getPreferredSpan(Y_AXIS)+((CollapsibleHeaderView) getView(0)).getExtraSpan();
            } else {
                foldedSpan = 30;
            }
        }

        foldedSpan = foldedSpan + getTopInset();

        return foldedSpan;
    }

    /**
     * Example: a parent inset of 4 becomes 24, leaving room for the guide line.
     */
    @Override
    public short getLeftInset() {
        return (short) (super.getLeftInset()+indent);
    }

    /**
     * The flag is set before the attribute is updated. The document must implement RenderFlags and
     * the element must be an AbstractElement, or the casts throw.
     */
    public void setCollapsed(boolean collapse) {

        collapsed = collapse;
        ((RenderFlags) getDocument()).beginUpdate();
        if (collapse)
            ((AbstractDocument.AbstractElement)getElement()).addAttribute(decrypt(""), decrypt(""));

        else
            ((AbstractDocument.AbstractElement)getElement()).addAttribute(decrypt(""), decrypt(""));

        ((RenderFlags) getDocument()).endUpdate();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public void paint(Graphics g, Shape allocation) {

        Rectangle rect;
        if (allocation instanceof Rectangle) {
            rect = (Rectangle) allocation;
        } else {
            rect = allocation.getBounds();
        }
        originX = rect.x;
        originY = rect.y;
        labelWidth = g.getFontMetrics().stringWidth(decrypt(""));
        lineHeight = g.getFontMetrics().getHeight();

        if (!isCollapsed()) {
            // When the allocation is a Rectangle, this changes the caller's object itself.
            rect.height = foldedSpan;
            Rectangle clip = (Rectangle) g.getClip();
            // The clip is saved and then restored after the children paint, so the next views draw
            // with the earlier clip.
            g.setClip(rect);
            super.paint(g, rect);
            g.setClip(clip);
        } else
            super.paint(g, rect);

        // The label is drawn after the children so it sits on top, with its baseline one line
        // height below the top edge.
        g.setFont(labelFont);
        g.setColor(Color.lightGray);

        if (collapsed)
            g.drawString(decrypt(""), rect.x, rect.y+g.getFontMetrics().getHeight());
        else
            g.drawString(decrypt(""), rect.x, rect.y+g.getFontMetrics().getHeight());

        // A vertical line runs from 2 pixels below the label to the bottom, and a 5-pixel tick
        // forms an L there.
        g.drawLine(rect.x+indent/3, rect.y+g.getFontMetrics().getHeight()+2, rect.x+indent/3, rect.y+rect.height);
        g.drawLine(rect.x+indent/3, rect.y+rect.height, rect.x+indent/3+5, rect.y+rect.height);
    }
    // XOR-decodes an obfuscated string literal
    private static String decrypt(String str) {char[] data = str.toCharArray();for (int i = 0; i < data.length; i++) {switch (i % 5) {
    case 0: data[i] ^= 96; break; case 1: data[i] ^= 102; break; case 2: data[i] ^= 85; break;
    case 3: data[i] ^= 103; break; default: data[i] ^= 77; break; }} return new String(data);
 }


}
