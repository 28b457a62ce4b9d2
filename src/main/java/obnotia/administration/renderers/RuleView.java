/*
 * Paints a horizontal rule and sizes it for the box layout around it. getSize gives the thickness
 * that both paint and getPreferredSpan use, so the drawn bar matches the height reserved for it.
 * Across, the view takes any extra width and forces a break.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * View of a horizontal rule (HR): a line across the width it is given, solid with NOSHADE, else shaded, as thick
 * as its SIZE (at least 2); it ends the line it is in.
 */
public class RuleView extends View {

    static final int SPACE_ABOVE = 3;
    static final int SPACE_BELOW = 3;

    public RuleView(Element elem) {
        super(elem);
    }

    /**
     * No SIZE makes toString throw and a non-number makes parseInt throw, so both give 2; SIZE=1
     * is also raised to 2, while SIZE=5 stays 5.
     */
    int getSize() {
        Object size = getElement().getAttributes().getAttribute(HTML.Attribute.SIZE);
        try {
            return Math.max(2, Integer.parseInt(size.toString()));
        } catch (Exception e) {
            return 2;
        }
    }

    public void paint(Graphics g, Shape a) {
        Rectangle alloc = a.getBounds();
        int y = alloc.y + SPACE_ABOVE;
        int height = getSize();
        // NOSHADE fills a solid bar; otherwise one-pixel lines, light on the right and bottom and
        // dark on the top and left, draw a sunken edge.
        if (getElement().getAttributes().isDefined(HTML.Attribute.NOSHADE)) {
            g.setColor(Color.black);
            g.fillRect(alloc.x, y, alloc.width, height);
        } else {
            g.setColor(Color.lightGray);
            g.drawLine(alloc.x + alloc.width - 1, y, alloc.x + alloc.width - 1, y + height - 1);
            g.drawLine(alloc.x, y + height - 1, alloc.x + alloc.width - 1, y + height - 1);
            g.setColor(Color.darkGray);
            g.drawLine(alloc.x, y, alloc.x + alloc.width - 1, y);
            g.drawLine(alloc.x, y, alloc.x, y + height - 1);
        }
    }

    /**
     * Width 1 is only a floor that the resize weight lets grow to the width offered; with SIZE 4
     * the height is 4 + 3 + 3 = 10.
     */
    public float getPreferredSpan(int axis) {
        if (axis == View.X_AXIS) {
            return 1;
        }
        return getSize() + SPACE_ABOVE + SPACE_BELOW;
    }

    public int getResizeWeight(int axis) {
        return axis == View.X_AXIS ? 1 : 0;
    }

    public int getBreakWeight(int axis, float pos, float len) {
        return axis == View.X_AXIS ? ForcedBreakWeight : BadBreakWeight;
    }

    public View breakView(int axis, int offset, float pos, float len) {
        return null;
    }

    /**
     * Gives a zero-width caret at the left edge, or at the right edge for the end offset.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) {
        Rectangle r = a.getBounds();
        if (pos == getEndOffset()) {
            r.x += r.width;
        }
        r.width = 0;
        return r;
    }

    /**
     * A point on the left half maps to the start offset, and any other point maps to the end
     * offset.
     */
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle alloc = a.getBounds();
        if (x < alloc.x + alloc.width / 2) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }
}
