package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * View of an element that is not shown (head elements, comments, scripts, unknown tags): it takes no space and
 * paints nothing.
 */
class HiddenTagView extends View {

    HiddenTagView(Element elem) {
        super(elem);
    }

    public float getPreferredSpan(int axis) {
        return 0;
    }

    public void paint(Graphics g, Shape allocation) {
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) {
        Rectangle r = a.getBounds();
        r.width = 0;
        return r;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        bias[0] = Position.Bias.Forward;
        return getStartOffset();
    }
}
