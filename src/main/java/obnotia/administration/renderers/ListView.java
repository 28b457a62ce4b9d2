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
 * View of a table row: lays its cells out side by side in the columns of its HtmlTableView.
 */
public class ListView extends BoxView {

    /**
     * The table the row belongs to
     */
    HtmlTableView table;

    /**
     * Columns taken by cells of rows above that span into this row, or by cells spanning several columns
     */
    BitSet occupied = new BitSet();

    /**
     * Index among the table's rows
     */
    int rowIndex;

    /**
     * Index among the table's child views
     */
    int viewIndex;

    /**
     * Set when a cell of the row spans more than one row
     */
    boolean hasSpans;

    private AttributeSet attributes;
    private StyleSheet.BoxPainter painter;

    public ListView(Element elem, HtmlTableView table) {
        super(elem, View.X_AXIS);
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

    View findViewAt(int x, int y, Rectangle alloc) {
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            if (getChildAllocation(i, alloc).contains(x, y)) {
                childAllocation(i, alloc);
                return getView(i);
            }
        }
        return null;
    }

    public void layoutChanged(int axis) {
        super.layoutChanged(axis);
    }

    public void paint(Graphics g, Shape allocation) {
        Rectangle a = allocation.getBounds();
        painter.paint(g, a.x, a.y, a.width, a.height, this);
        super.paint(g, allocation);
    }

    public void replace(int offset, int length, View[] views) {
        super.replace(offset, length, views);
        table.markLayoutDirty();
    }

    /**
     * Rows above with cells spanning down into this row follow its height.
     */
    public void preferenceChanged(View child, boolean width, boolean height) {
        super.preferenceChanged(child, width, height);
        if (table.hasRowSpan && height) {
            for (int i = rowIndex - 1; i >= 0; i--) {
                ListView row = table.getRowView(i);
                if (row.hasSpans) {
                    row.preferenceChanged(null, false, true);
                    break;
                }
            }
        }
    }

    /**
     * Horizontally the row takes what the table's columns need.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        SizeRequirements req = new SizeRequirements();
        req.minimum = table.tableRequirements.minimum;
        req.maximum = table.tableRequirements.maximum;
        req.preferred = table.tableRequirements.preferred;
        req.alignment = 0f;
        return req;
    }

    public float getMinimumSpan(int axis) {
        if (axis == View.X_AXIS) {
            return table.tableRequirements.minimum + getLeftInset() + getRightInset();
        }
        return super.getMinimumSpan(axis);
    }

    public float getMaximumSpan(int axis) {
        if (axis == View.X_AXIS) {
            return Integer.MAX_VALUE;
        }
        return super.getMaximumSpan(axis);
    }

    public float getPreferredSpan(int axis) {
        if (axis == View.X_AXIS) {
            return table.tableRequirements.preferred + getLeftInset() + getRightInset();
        }
        return super.getPreferredSpan(axis);
    }

    public int getResizeWeight(int axis) {
        return 1;
    }

    /**
     * The row's height is that of its tallest cell; cells spanning several rows are left to the table.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        long min = 0;
        long pref = 0;
        long max = 0;
        hasSpans = false;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            if (table.getRowspan(v) > 1) {
                hasSpans = true;
                max = Math.max((int) v.getMaximumSpan(axis), max);
            } else {
                min = Math.max((int) v.getMinimumSpan(axis), min);
                pref = Math.max((int) v.getPreferredSpan(axis), pref);
                max = Math.max((int) v.getMaximumSpan(axis), max);
            }
        }
        if (r == null) {
            r = new SizeRequirements();
            r.alignment = 0.5f;
        }
        r.preferred = (int) pref;
        r.minimum = (int) min;
        r.maximum = (int) max;
        return r;
    }

    /**
     * Places each cell in its column, over the columns it spans.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int col = 0;
        int ncells = getViewCount();
        for (int cell = 0; cell < ncells; cell++) {
            View cv = getView(cell);
            if (table.editable && !(cv instanceof SelectableBlockView)) {
                continue;
            }
            while (isOccupied(col)) {
                col++;
            }
            int colSpan = table.getColspan(cv);
            spans[cell] = table.rowEnds[col];
            offsets[cell] = table.getRowStart(col);
            for (int j = 1; j < colSpan && col + j < table.rowEnds.length; j++) {
                spans[cell] += table.rowEnds[col + j] + table.cellSpacing;
            }
            col += colSpan;
        }
    }

    /**
     * A cell spanning several rows gets the height of those rows.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        int col = 0;
        int ncells = getViewCount();
        for (int cell = 0; cell < ncells; cell++) {
            View cv = getView(cell);
            while (isOccupied(col)) {
                col++;
            }
            int rowSpan = table.getRowspan(cv);
            if (rowSpan > 1) {
                int lastRow = Math.min(rowIndex + rowSpan - 1, table.getRowViewCount() - 1);
                spans[cell] = table.getSpanBetween(rowIndex, lastRow);
            }
            col += table.getColspan(cv);
        }
    }

    protected View getViewAtPosition(int pos, Rectangle a) {
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            if (pos >= v.getStartOffset() && pos < v.getEndOffset()) {
                if (a != null) {
                    childAllocation(i, a);
                }
                return v;
            }
        }
        if (pos == getEndOffset() && n > 0) {
            if (a != null) {
                childAllocation(n - 1, a);
            }
            return getView(n - 1);
        }
        return null;
    }
}
