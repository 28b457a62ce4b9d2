/*
 * Outlines a shape with first, then outlines that result with second, so swapping the two strokes
 * changes the output.
 */
package obnotia.administration.renderers;

import java.awt.Shape;
import java.awt.Stroke;

class CompositeStroke implements Stroke {
    private Stroke first;
    private Stroke second;

    public CompositeStroke(Stroke first, Stroke second) {
        this.first = first;
        this.second = second;
    }

    public Shape createStrokedShape(Shape s) {
        return second.createStrokedShape(first.createStrokedShape(s));
    }
}
