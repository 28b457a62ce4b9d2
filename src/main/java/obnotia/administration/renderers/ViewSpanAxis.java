/*
 * Supplies row sizes for the table layout. When the table has row spans, reset computes extra
 * height per row so that a cell spanning several rows fits, spreading its surplus height over
 * those rows through distributeSpan. Each row's minimum, preferred and maximum are the same value,
 * so rows don't stretch. Primary and secondary values are read and written through the row's
 * viewIndex in the caller's arrays.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

class ViewSpanAxis extends LayoutAxis {

    HtmlTableView table;

    private int index;
    private int[] viewSpans;
    private int[] primaryValues;
    private int[] secondaryValues;

    ViewSpanAxis(HtmlTableView newTable) {
        table = newTable;
    }

    void reset() {
        if (table.hasRowSpan) {
            int row_count = table.getRowViewCount();

            // A fresh array on each reset, so extra heights from an earlier pass don't carry over.
            viewSpans = new int[row_count];

            for (int cur_row = 0; cur_row < row_count; cur_row++) {
                TableRowView row = table.getRowView(cur_row);

                if (row.hasSpans) {
                    int num_cols = row.getViewCount();

                    for (int cur_cell = 0; cur_cell < num_cols; cur_cell++) {

                        View cell = row.getView(cur_cell);

                        int cell_span = table.getRowspan(cell);
                        if (cell_span > 1) {
                            // Only cells spanning more than one row add extra height, based on
                            // their preferred vertical span.
                            distributeSpan((int) cell.getPreferredSpan(View.Y_AXIS), cell_span, cur_row);
                        }

                    }

                }

            } // end of cur_row for

        } else {
            viewSpans = null;
        }
    }

    void distributeSpan(int availableSpan, int rowSpan, int startRow) {
        // A span running past the last row is clipped: startRow 3 with rowSpan 3 in 5 rows becomes
        // 2; nothing is done if no rows remain.
        if (startRow + rowSpan > getCount()) {
            rowSpan = getCount() - startRow;
            if (rowSpan < 1) {
                return;
            }
        }

        // sum of the preferred spans of the spanned rows
        int requested_span = 0;
        for (int cur_row = 0; cur_row < rowSpan; cur_row++) {
            TableRowView row = table.getRowView(startRow + cur_row);
            requested_span += row.getPreferredSpan(View.Y_AXIS);
        }

        // distribute if we have available span
        if (availableSpan > requested_span) {
            // Example: 100 available over 4 rows requesting 70 leaves 30, so even is 7 and odd is
            // 2; the first row gets 9 and the others 7.
            int remaining_span = availableSpan - requested_span;
            int even_span_part = remaining_span / rowSpan;
            int odd_span_part = remaining_span - even_span_part * rowSpan;

            // first span is even + odd part
            table.getRowView(startRow);

            // Math.max keeps the largest demand when several spanning cells cover the same row.
            viewSpans[startRow] = Math.max(viewSpans[startRow], even_span_part + odd_span_part);

            // all other get even span
            for (int i = 1; i < rowSpan; i++) {
                viewSpans[startRow + i] =
                        Math.max(viewSpans[startRow + i], even_span_part);
            }
        }

    }

    void setSpans(int[] newPrimary, int[] newSecondary) {
        primaryValues = newPrimary;
        secondaryValues = newSecondary;
    }

    void setPrimary(int amount) {
        // Rows that getRowView returns as null are ignored by the setters and read as 0 by the
        // getters.
        TableRowView row = table.getRowView(index);

        if (row != null) {
            primaryValues[row.viewIndex] = amount;
        }
    }

    int getPrimary() {
        TableRowView row = table.getRowView(index);

        if (row != null) {
            return primaryValues[row.viewIndex];
        }

        return 0;
    }

    void setSecondary(int amount) {
        TableRowView row = table.getRowView(index);

        if (row != null) {
            secondaryValues[row.viewIndex] = amount;
        }
    }

    int getSecondary() {
        TableRowView row = table.getRowView(index);

        if (row != null) {
            return secondaryValues[row.viewIndex];
        }

        return 0;
    }

    int getCount() {
        return table.rows.size();
    }

    void setIndex(int index) {
        this.index = index;
    }

    float getMinimum(float preferredSize) {
        return getPreferred(preferredSize);
    }

    float getPreferred(float preferredSize) {
        TableRowView row = table.getRowView(index);

        if (row != null) {
            int view_span = 0;

            if (viewSpans != null) {
                view_span += viewSpans[index];
            }

            // Cell spacing is added on both sides of the row, so a spacing of 2 adds 4.
            view_span += 2 * table.cellSpacing;

            // The row's own preferred span is taken along the table's axis, then the extra height
            // and spacing are added.
            return row.getPreferredSpan(table.getAxis()) + view_span;
        }

        return 0;
    }

    float getMaximum(float preferredSize) {
        return getPreferred(preferredSize);
    }

    float getSpacing() {
        return table.cellSpacing;
    }

    float getMargin() {
        return table.cellSpacing;
    }

    int getAssigned() {
        // No row is reported as assigned.
        return 0;
    }

}
