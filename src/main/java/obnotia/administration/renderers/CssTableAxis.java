/*
 * Supplies column sizes for the table layout: setSpans stores the caller's primary and secondary
 * arrays, then scans every row's cells for CSS width attributes, turning percentages of the layout
 * size into per-column pixel spans and marking each column that got a width. The layout then picks
 * a column with setIndex and reads limits that combine those spans with the table's
 * columnRequirements. It falls back to the requirements alone when a column's span is zero or
 * reset has cleared the spans. setIndex must come before any getter or setter, since all of them
 * use the stored index.
 */
package obnotia.administration.renderers;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

class CssTableAxis extends LayoutAxis {

    HtmlTableView table;

    private int index;
    /**
     * cssSpans holds the pixel width derived from a percentage for each column, with zero meaning
     * none; assignedFlags holds 1 for each column that any cell gave a width.
     */
    private int[] cssSpans, assignedFlags;
    /**
     * Caller-supplied arrays that setPrimary, getPrimary and the secondary pair address by the
     * current index.
     */
    private int[] primaryValues;
    private int[] secondaryValues;

    public CssTableAxis(HtmlTableView newTable) {
        table = newTable;
    }

    /**
     * Drops the CSS spans so the getters return the plain column requirements until setSpans runs
     * again; assignedFlags is left as it was.
     */
    void reset() {
        cssSpans = null;
    }

    /**
     * Rebuilds both arrays on each call; prev_spans tracks the width already used in the current
     * row so percentage widths don't push a row past layoutSize.
     */
    private void computeSpans(int layoutSize) {
        try {
            assignedFlags = new int[table.columnRequirements.length];
            for (int cur_col = 0; cur_col < table.columnRequirements.length; cur_col++) {
                assignedFlags[cur_col] = 0;
            }

            if (table.hasPercentWidth) {
                cssSpans = new int[table.columnRequirements.length];
            } else {
                cssSpans = new int[table.columnRequirements.length];
            }

            for (int cur_row = 0, cnt = table.getRowViewCount(); cur_row < cnt; cur_row++) {

                // width already assigned in this row
                int prev_spans = 0;

                TableRowView row = table.getRowView(cur_row);

                int column = 0;
                int num_cells = row.getViewCount();

                for (int cur_cell = 0; cur_cell < num_cells; cur_cell++) {
                    // Each cell starts at the first column not already occupied by a rowspan from
                    // an earlier row.
                    View cell = row.getView(cur_cell);
                    // skip occupied cols
                    while (row.isOccupied(column)) {
                        column++;
                    }

                    table.getRowspan(cell);
                    // A cell covering t_cols columns applies its width to each of them, and column
                    // then moves past all of them.
                    int t_cols = table.getColspan(cell);

                    // set span info for col
                    AttributeSet attr = cell.getAttributes();

                    // The Swing CSS width attribute wins; the CssProperty.WIDTH key is consulted
                    // only when it is absent.
                    Object width_attr = attr.getAttribute(CSS.Attribute.WIDTH);
                    if (width_attr == null) {
                        width_attr = attr.getAttribute(CssProperty.WIDTH);
                    }

                    if (width_attr != null) {
                        boolean percent = width_attr.toString().endsWith("%");

                        float percent_value = CssUtils.parseLength(width_attr.toString());
                        // Fixed widths keep this truncated value and only add to prev_spans; they
                        // are not written to cssSpans, so those columns still size from their
                        // requirements.
                        int new_value = (int) percent_value;

                        if (percent) {
                            percent_value = Float.parseFloat(width_attr.toString()
                                    .substring(0, width_attr.toString().indexOf("%"))) / 100;

                            // percentages above 100 are limited to 100
                            if (percent_value > 1) {
                                percent_value = 1;
                            }

                            // a full-width cell shares the row with the other cells
                            if (percent_value == 1) {
                                if (num_cells > 1) {
                                    percent_value /= num_cells;
                                } else if (num_cells == 1) {
                                    percent_value /= t_cols;
                                }
                            }

                            // Example: "50%" on a layoutSize of 400 in a single-column cell gives
                            // 0.5 * 400 / 1 = 200; a lone "100%" cell over two columns becomes 0.5
                            // and gives 0.5 * 400 / 2 = 100 per column.
                            new_value = (int) (percent_value * layoutSize / t_cols);
                        }

                        for (int c = 0; c < t_cols; c++) {
                            if (percent) {
                                if (cssSpans == null) {
                                    prev_spans += new_value;
                                } else {
                                    cssSpans[column + c] = new_value;
                                    // never exceed the remaining width
                                    if (percent_value >= 1 || cssSpans[column + c] + prev_spans > layoutSize) {
                                        // Example: with 300 of 400 already used, a 200 span is cut
                                        // to 100.
                                        cssSpans[column + c] = layoutSize - prev_spans;
                                    }

                                    prev_spans += cssSpans[column + c];
                                    if (cur_cell == num_cells - 1) {
                                        // a single-column cell takes the rest of the width
                                        if (prev_spans < layoutSize && t_cols == 1) {
                                            // Example: two 30% cells on 400 get 120 each; the
                                            // second, being last, grows by 160 to 280 so the row
                                            // fills 400.
                                            cssSpans[column + c] += layoutSize - prev_spans;
                                            prev_spans += (layoutSize - prev_spans);
                                        }
                                    }
                                }
                            } else {
                                prev_spans += new_value;
                            }

                            // The flag is set for fixed and percentage widths alike and is what
                            // getAssigned reports.
                            assignedFlags[column + c] = 1;
                        }
                    }

                    column += (t_cols - 1);
                    column++;
                }

            } // end of cur_row for

        } catch (Throwable e) {
            // Any failure during the scan is printed and swallowed, leaving the arrays as far as
            // they were filled.
            e.printStackTrace();
        }
    }

    public void setSpans(int[] newPrimary, int[] newSecondary, int layoutSize) {
        primaryValues = newPrimary;
        secondaryValues = newSecondary;

        // The caller's arrays are kept by reference, so values written through setPrimary and
        // setSecondary land in them.
        computeSpans(layoutSize);
    }

    int getCount() {
        return table.columnRequirements.length;
    }

    void setIndex(int index) {
        this.index = index;
    }

    void setPrimary(int amount) {
        primaryValues[index] = amount;
    }

    int getPrimary() {
        return primaryValues[index];
    }

    void setSecondary(int amount) {
        secondaryValues[index] = amount;
    }

    int getSecondary() {
        return secondaryValues[index];
    }

    float getMinimum(float preferredSize) {
        if ((cssSpans != null) && (cssSpans[index] != 0)) {
            // A column with a CSS span never goes below it: span 200 and minimum 150 give 200.
            return Math.max(cssSpans[index], table.columnRequirements[index].minimum);
        }

        return table.columnRequirements[index].minimum;
    }

    float getPreferred(float preferredSize) {
        if ((cssSpans != null) && (cssSpans[index] != 0)) {
            return Math.max(cssSpans[index], table.columnRequirements[index].preferred);
        }

        return table.columnRequirements[index].preferred;
    }

    float getMaximum(float preferredSize) {
        if ((cssSpans != null) && (cssSpans[index] != 0)) {
            float max_val = Math.max(cssSpans[index], table.columnRequirements[index].maximum);
            // The larger of span and maximum is further capped at the preferredSize argument.
            return preferredSize < max_val ? preferredSize : max_val;
        }

        return table.columnRequirements[index].maximum;
    }

    float getSpacing() {
        return table.cellSpacing;
    }

    float getMargin() {
        // Margin and spacing both use the table's cellSpacing.
        return table.cellSpacing;
    }

    int getAssigned() {
        return assignedFlags[index];
    }

}
