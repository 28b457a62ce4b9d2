package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.BitSet;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * View of a table row: a horizontal box whose cells stand in the columns its HtmlTableView has laid out.
 */
public class TableRowView extends BoxView {

    private HtmlTableView table;

    /**
     * Columns of this row that cells starting in other rows or columns cover; set by the table
     */
    private BitSet occupied = new BitSet();

    /**
     * Position among the table's rows and among its child views; set by the table
     */
    int rowIndex;
    int viewIndex;

    /**
     * True when a cell of this row reaches down into the rows below
     */
    boolean hasSpans;

    private AttributeSet attributes;
    private StyleSheet.BoxPainter painter;

    public TableRowView(Element elem, HtmlTableView table) {
        super(elem, X_AXIS);
        this.table = table;
        StyleSheet sheet = ((HTMLDocument) getDocument()).getStyleSheet();
        attributes = sheet.getViewAttributes(this);
        painter = sheet.getBoxPainter(attributes);
    }

    public AttributeSet getAttributes() {
        return attributes;
    }

    void resetSlots() {
        occupied.clear();
    }

    boolean isOccupied(int col) {
        return occupied.get(col);
    }

    void markOccupied(int col) {
        occupied.set(col);
    }

    /**
     * The cell whose allocation holds the point, alloc then set to that allocation; null if none does
     */
    View findViewAt(int x, int y, Rectangle alloc) {
        for (int i = 0; i < getViewCount(); i++) {
            Rectangle r = getChildAllocation(i, alloc).getBounds();
            if (r.contains(x, y)) {
                alloc.setBounds(r);
                return getView(i);
            }
        }
        return null;
    }

    public void paint(Graphics g, Shape allocation) {
        Rectangle r = allocation.getBounds();
        painter.paint(g, r.x, r.y, r.width, r.height, this);
        super.paint(g, allocation);
    }

    public void replace(int offset, int length, View[] views) {
        super.replace(offset, length, views);
        table.markLayoutDirty();
    }

    /**
     * A change of height moves the rows below, so rows above with cells reaching down lay those cells out again.
     */
    public void preferenceChanged(View child, boolean width, boolean height) {
        super.preferenceChanged(child, width, height);
        for (int i = 0; height && i < rowIndex; i++) {
            if (table.getRowView(i).hasSpans) {
                table.getRowView(i).layoutChanged(Y_AXIS);
            }
        }
    }

    /**
     * Across, the row needs what the whole table needs. The table updates that object in place, so the row
     * never holds an old copy.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        return table.tableRequirements;
    }

    public float getMaximumSpan(int axis) {
        return axis == X_AXIS ? Integer.MAX_VALUE : super.getMaximumSpan(axis);
    }

    /**
     * Down, the row is as tall as its tallest cell, leaving out cells that reach into the rows below.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        r = new SizeRequirements();
        hasSpans = false;
        for (int i = 0; i < getViewCount(); i++) {
            View cell = getView(i);
            r.maximum = Math.max(r.maximum, (int) cell.getMaximumSpan(axis));
            if (table.getRowspan(cell) > 1) {
                hasSpans = true;
            } else {
                r.minimum = Math.max(r.minimum, (int) cell.getMinimumSpan(axis));
                r.preferred = Math.max(r.preferred, (int) cell.getPreferredSpan(axis));
            }
        }
        return r;
    }

    /**
     * Each cell takes the next column no other cell covers, from the start of that column to the end of
     * the last column it spans.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int col = 0;
        for (int i = 0; i < getViewCount(); i++) {
            while (isOccupied(col)) {
                col++;
            }
            int last = Math.max(col, Math.min(col + table.getColspan(getView(i)), table.columnSpans.length) - 1);
            offsets[i] = table.columnStarts[col];
            spans[i] = table.columnStarts[last] + table.columnSpans[last] - offsets[i];
            col = last + 1;
        }
    }

    /**
     * A cell reaching into the rows below is as tall as the rows it covers.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        for (int i = 0; i < getViewCount(); i++) {
            int rows = table.getRowspan(getView(i));
            if (rows > 1) {
                spans[i] = table.getSpanBetween(rowIndex, Math.min(rowIndex + rows, table.getRowViewCount()) - 1);
            }
        }
    }
}
