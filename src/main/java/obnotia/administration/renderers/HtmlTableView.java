/*
 * Lays out and paints an HTML table as a vertical box whose children are row views, a possible
 * caption and any other child views, with column widths derived from the cells' own size
 * requirements. buildLayoutGrid collects the rows, records which child is the caption, and marks
 * the grid slots covered by spanning cells so that each cell maps to a fixed column; it reruns
 * only after replace() clears the layoutComputed flag. The width pass sums the per-column
 * requirements, handling single-column cells before spanning ones, and the minor-axis layout then
 * fills the column arrays that the rows read. The height pass goes through majorLayout and places
 * the caption outside the rows, in space added to the top or bottom inset. The view also acts as
 * the factory for its rows and cells, caches its stylesheet attributes, and applies a rotation in
 * degrees, read from a style attribute, to painting and to model/view mapping.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

// Table view that lays out its rows and cells using CSS attributes


public class HtmlTableView extends BoxView implements ViewFactory, StyleAware {


    /**
     * View attributes resolved by the stylesheet. getAttributes reuses them while the element's
     * attributes still equal the snapshot in elementAttributesCopy, and refreshStyle overwrites
     * them unconditionally.
     */
    private AttributeSet cachedAttributes;

    /**
     * Largest colspan honoured, as defined for HTML tables
     */
    private static final int MAX_COLSPAN = 1000;

    /**
     * Largest rowspan honoured, as defined for HTML tables
     */
    private static final int MAX_ROWSPAN = 65534;

    /**
     * Box rendering
     */
    private StyleSheet.BoxPainter boxPainter;

    /**
     * The spacing between the cells of the table.
     */
    int cellSpacing;

    /**
     * Caption row index
     */
    private int captionRow;

    /**
     * Set while building the grid when a cell width matches the checked suffix
     */
    boolean hasPercentWidth;

    /**
     * Set when a cell spans more than one row.
     */
    boolean hasRowSpan;

    /**
     * Column offsets.
     */
    int[] columnStarts;

    /**
     * Column spans.
     */
    int[] columnSpans;

    /**
     * The requirements for the table.
     */
    SizeRequirements tableRequirements;

    /**
     * The requirements for each column of the table.
     */
    SizeRequirements[] columnRequirements;

    /**
     * Layout information for the major axis.
     */
    ViewSpanAxis majorLayout = CssUtils.createMajorLayout(this);

    /**
     * Layout information for the minor axis.
     */
    CssTableAxis minorLayout = CssUtils.createMinorLayout(this);

    /**
     * Row views of the table
     */
    Vector rows;

    /**
     * Set when layout was done after structural changes.
     */
    boolean layoutComputed;

    static final BitSet bitFlags = new BitSet();

    /**
     * Whether the cells draw their dashed outline
     */
    boolean showCellOutlines = true;

    /**
     * Top caption height
     */
    short captionHeight = 0;

    /**
     * Bottom caption height
     */
    short captionBottomHeight = 0;

    /**
     * Set when the view attributes were refreshed
     */
    boolean dirty = false;

    /**
     * Cached Style Sheet
     */
    StyleSheet styleSheet;

    /**
     * Copy of element attributes
     */
    AttributeSet elementAttributesCopy;

    /**
     * Is component editable
     */
    boolean editable = false;

    /**
     * Minor axis layout offsets
     */
    int[] minorStarts = new int[0];

    /**
     * Major axis layout offsets
     */
    int[] majorStarts = new int[0];

    /**
     * Minor axis layout spans
     */
    int[] minorSpans = new int[0];

    /**
     * Major axis layout spans
     */
    int[] majorSpans = new int[0];

    /**
     * Paints the background
     */
    CssBackgroundPainter backgroundPainter;

    boolean pendingLayout = false;

    /**
     * Width resolved from a font relative style value
     */
    boolean widthFromStyle = false;

    /**
     * Cached paint bounds
     */
    Rectangle cachedBounds;

    /**
     * Copied from the parent block view
     */
    boolean inFixedParent = false;


    /**
     * Constructor
     *
     * @param element Element
     */
    public HtmlTableView(Element element) {
        // Rows are stacked along Y, so Y is the major axis handled by layoutMajorAxis and X is the
        // minor axis on which the columns are laid out.
        super(element, View.Y_AXIS);

        rows = new Vector();
        layoutComputed = false;
        // -1 means there is no caption child. The caption-height code, layoutMajorAxis and both
        // paint methods test for it before indexing the caption view.
        captionRow = -1;

        tableRequirements = new SizeRequirements();
    }

    /**
     * Constructor
     *
     * @param element Element
     * @param showCellOutlines Whether the cells draw their dashed outline
     */
    public HtmlTableView(Element element, boolean showCellOutlines) {
        // Same setup as the one-argument constructor. The extra flag is later passed on to every
        // data and header cell that create() builds.
        super(element, View.Y_AXIS);

        rows = new Vector();
        layoutComputed = false;
        captionRow = -1;

        tableRequirements = new SizeRequirements();
        this.showCellOutlines = showCellOutlines;
    }

    /**
     * Load children direct
     *
     * @param viewFactory ViewFactory
     */
    protected void loadChildrenDirect(ViewFactory viewFactory) {
        // Builds the children through the inherited BoxView loading with the given factory,
        // skipping any overriding logic.
        super.loadChildren(viewFactory);
    }


    /**
     * Returns the live array rather than a copy. It is null before the first buildLayoutGrid, is
     * replaced by every rebuild, and is handed to the minor layout as its offsets array during
     * layoutMinorAxis.
     */
    public int[] getColumnStarts() {
        return columnStarts;
    }

    /**
     * Minimum span
     *
     * @param axis Axis
     * @return float
     */
    public float getMinimumSpan(int axis) {
        return super.getMinimumSpan(axis);
    }

    /**
     * Preferred span
     *
     * @param axis Axis
     * @return float
     */
    public float getPreferredSpan(int axis) {
        // Only the X axis can be overridden by an explicit width. Any other axis, or a width
        // result of -1, falls back to the inherited box requirement.
        return computePreferredSpan(axis);
    }

    /**
     * Preferred span
     *
     * @param axis Axis
     * @return float
     */
    public float computePreferredSpan(int axis) {
        // resolveCssWidth can throw, for example a ClassCastException when the container is not a
        // JEditorPane. Every Throwable is swallowed here, so a failed lookup acts like no width at
        // all.
        try {
            if (axis == View.X_AXIS) {
                float width = resolveCssWidth();

                if (width != -1)
                    return width;
            }
        }
        catch (Throwable e) {}

        return super.getPreferredSpan(axis);
    }

    /**
     * Maximum span
     *
     * @param axis Axis
     * @return float
     */
    public float getMaximumSpan(int axis) {
        return computeMaximumSpan(axis);
    }

    /**
     * Maximum span
     *
     * @param axis Axis
     * @return float
     */
    public float computeMaximumSpan(int axis) {
        // The same explicit width also serves as the maximum, so a table with a resolved width
        // does not stretch past it.
        try {
            if (axis == View.X_AXIS) {
                float width = resolveCssWidth();

                if (width != -1)
                    return width;
            }
        }
        catch (Throwable e) {}

        return super.getMaximumSpan(axis);
    }

    /**
     * Resolve css width
     *
     * @return float
     */
    public float resolveCssWidth() {
        // Returns a width in pixels, or -1 when no usable value is found. The lookup only runs
        // when neither the CSS nor the HTML width attribute is present in the view attributes; if
        // either one is present the method returns -1, and the inherited box requirements decide.
        Object object = getAttributes().getAttribute(CSS.Attribute.WIDTH);

        if (object == null) {
            object = getAttributes().getAttribute(HTML.Attribute.WIDTH);

            if (object == null) {
                // Looks up the raw width string under a decoded key, first on the element and then
                // on the view attributes, and falls back to CssProperty.WIDTH in the same order.
                AttributeSet elementAttr = getElement().getAttributes();
                String width = (String) elementAttr.getAttribute(decodeLiteral(""));
                AttributeSet attributes = getAttributes();

                if (width == null)
                    width = (String) attributes.getAttribute(decodeLiteral(""));

                if (width == null) {
                    width = (String) elementAttr.getAttribute(CssProperty.WIDTH);

                    if (width == null)
                        width = (String) attributes.getAttribute(CssProperty.WIDTH);
                }
                // A raw string alone is not enough. One of the keys must also be defined locally,
                // through isDefined, in the element or view attributes rather than only inherited
                // through a resolving parent.
                boolean multiSize = width != null;

                if ((multiSize & (elementAttr.isDefined(decodeLiteral("")) |
                                      attributes.isDefined(decodeLiteral("")) | attributes.isDefined(CssProperty.WIDTH) | elementAttr.isDefined(CssProperty.WIDTH)))) {
                    // First form: the ratio parsed by CssUtils.parseEmRatio is multiplied by the
                    // size of this view's own font. For example, a ratio of 2.5 with a 12-point
                    // font gives 30. An unparsable ratio (-1) ends the lookup with -1.
                    if ((width != null) && (width.indexOf(decodeLiteral("")) != -1 &&
                                                 width.indexOf(decodeLiteral("")) == -1)) {
                        float value = CssUtils.parseEmRatio(width);

                        if (value != -1) {
                            int fontSize = (int) ((float) getStyleSheet().getFont(getAttributes()).getSize() * value);
                            widthFromStyle = true;

                            return fontSize;
                        }
                        else
                            return -1;
                    }
                    else if (width != null && width.indexOf(decodeLiteral("")) != -1) {
                        // Second form: the ratio is scaled by the font of the editor's root view,
                        // not this view's font. For example, a ratio of 2 with a root font of size
                        // 16 gives 32. With no container the result is -1.
                        float value = CssUtils.parseEmRatio(width);

                        if (value != -1) {
                            AttributeSet attr;

                            // Assumes that the container is a JEditorPane. Any other component
                            // type throws here, and the exception reaches the caller's catch.
                            if (getContainer() != null)
                                attr = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer()).getAttributes();
                            else
                                return -1;

                            int value1 = (int) ((float) getStyleSheet().getFont(attr).getSize() * value);
                            widthFromStyle = true;

                            return value1;
                        }
                        else
                            return -1;
                    }
                    else if (width == null) {
                        return -1;
                    }
                    else if (width.indexOf("") != -1) {
                        // Third form: the number before the marker is a percentage of the parent
                        // BoxView's current width. For example, "50" with a parent width of 600
                        // gives 300. A parse failure is caught and the method ends with -1.
                        try {
                            String number = width.substring(0, width.indexOf(""));
                            float cvalue = Float.parseFloat(number);
                            if (cvalue != -1) {
                                if (getParent() instanceof BoxView)
                                    return (int) ((((BoxView) getParent()).getWidth() * cvalue) / 100);
                                else
                                    return -1;
                            }
                            else
                                return -1;
                        }
                        catch (Throwable th) {
                        }
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Loads children later on the event dispatch thread
     *
     * @param viewFactory ViewFactory
     */
    protected void loadChildrenLater(ViewFactory viewFactory) {
        // The ViewFactoryTask is wrapped in a Thread object that is never started. invokeLater
        // only calls its run method, so the children are loaded on the event dispatch thread after
        // pending events.
        ViewFactoryTask viewFactoryTask = new ViewFactoryTask(this, viewFactory);
        SwingUtilities.invokeLater(new Thread(viewFactoryTask));
    }

    /**
     * Performs the layout and makes sure the cached layout arrays exist
     *
     * @param width int
     * @param height int
     */
    protected void layout(int width, int height) {
        try {
            // After the inherited layout, each cached layout array that is still empty gets one
            // slot per child view. Once the axis layout methods have stored their own arrays, the
            // lengths are non-zero and those arrays are kept. Exceptions are swallowed, so a
            // failing layout leaves the earlier state in place.
            super.layout(width, height);

            if (minorStarts.length == 0)
                minorStarts = new int[getViewCount()];


            if (minorSpans.length == 0)
                minorSpans = new int[getViewCount()];

            if (majorStarts.length == 0)
                majorStarts = new int[getViewCount()];

            if (majorSpans.length == 0)
                majorSpans = new int[getViewCount()];

            if (minorStarts == null || minorSpans == null || majorStarts == null || majorSpans == null)
                return;

            if (Environment.version.startsWith(decodeLiteral(""))) {

            }
        }
        catch (Throwable th) {
        }
    }


    /**
     * Creates view to display table row
     *
     * @param element Element
     * @return TableRowView
     */
    protected TableRowView createRowView(Element element) {
        // Returns null for anything other than a TR element. create() only calls this for TR, so
        // other callers must check the result.
        if (element.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TR)
            return new TableRowView(element, this);
        else
            return null;
    }

    /**
     * Number of columns in table
     *
     * @return int
     */
    public int getColumnCount() {
        // Valid only after buildLayoutGrid has created columnStarts. Before that the array is null
        // and this throws.
        return columnStarts.length;
    }

    /**
     * Get column offset
     *
     * @param column int
     * @return int
     */
    public int getColumnStart(int column) {
        // An index past the last column yields 0 instead of throwing. A negative index still
        // throws.
        return (column < columnStarts.length) ? columnStarts[column] : 0;
    }


    /**
     * Number of rows in table view
     *
     * @return int
     */
    public int getRowViewCount() {
        // Counts only the TableRowView children gathered by the last grid build. Captions and
        // other children are not counted, so the result can be smaller than getViewCount.
        return rows.size();
    }

    /**
     * Span between rows
     *
     * @param fromRow int
     * @param toRow int
     * @return int
     */
    public int getSpanBetween(int fromRow, int toRow) {
        // Row numbers are turned into child-view indices because the rows share the child list
        // with the caption and other children. The result runs from the top of fromRow to the
        // bottom of toRow. For example, fromRow at offset 10 and toRow at offset 70 with a span of
        // 20 give 20 + (70 - 10) = 80. An unknown row gives 0.
        TableRowView frowView = getRowView(fromRow);
        TableRowView trowView = getRowView(toRow);

        if (frowView == null | trowView == null)
            return 0;

        fromRow = frowView.viewIndex;
        toRow = trowView.viewIndex;
        int rval = getSpan(View.Y_AXIS, toRow);
        int offset1 = getOffset(View.Y_AXIS, toRow);
        int offset2 = getOffset(View.Y_AXIS, fromRow);

        rval = rval + (offset1 - offset2);

        return rval;
    }

    /**
     * Row extent
     *
     * @param row int
     * @return int
     */
    public int getRowExtent(int row) {
        // Height of a single row, read from the box layout through the row's child-view index. A
        // row number past the end gives 0.
        TableRowView rowView = getRowView(row);

        if (rowView != null)
            return getSpan(View.Y_AXIS, rowView.viewIndex);
        else
            return 0;
    }

    /**
     * Row view
     *
     * @param row int
     * @return TableRowView
     */
    TableRowView getRowView(int row) {
        // A row number at or past the end yields null. A negative number throws instead.
        return (row < rows.size()) ? (TableRowView) rows.elementAt(row) : null;
    }


    /**
     * Get view at point
     */
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        // Each row is given its own allocation, computed from a fresh copy of alloc, and is then
        // asked for the cell under the point. The first hit wins, and alloc is overwritten with
        // that row's allocation, not the cell's. Children that are not rows, such as the caption,
        // are only found through the inherited lookup.
        int n = getViewCount();
        Rectangle r = new Rectangle();

        for (int i = 0; i < n; i++) {
            r.setBounds(alloc);
            childAllocation(i, r);
            View v = getView(i);

            if (!(v instanceof TableRowView)) {
                continue;
            }

            TableRowView rowView = (TableRowView) v;

            View cell = rowView.findViewAt(x, y, r);

            if (cell != null) {
                alloc.setBounds(r);

                return cell;
            }
        }

        return super.getViewAtPoint(x, y, alloc);
    }


    /**
     * On a hit, the child's allocation is computed again into alloc so that the caller receives
     * the child's bounds. When no child contains the point, the method returns null.
     */
    View findChildAt(int x, int y, Rectangle alloc) {
        int n = getViewCount();

        for (int i = 0; i < n; i++) {
            if (getChildAllocation(i, alloc).contains(x, y)) {
                childAllocation(i, alloc);

                return getView(i);
            }
        }

        return null;
    }

    /**
     * Colspan
     *
     * @param view View
     * @return int
     */
    protected int getColspan(View view) {
        // The value is capped at MAX_COLSPAN, which limits the slot-marking loops in
        // buildLayoutGrid. A missing or non-numeric attribute counts as 1.
        AttributeSet attr = view.getElement().getAttributes();

        if (attr.isDefined(HTML.Attribute.COLSPAN)) {
            try {
                String spanString = (String) attr.getAttribute(HTML.Attribute.COLSPAN);

                if (spanString != null)
                    return Math.min(Integer.parseInt(spanString), MAX_COLSPAN);
            }
            catch (NumberFormatException nfe) {
                // an invalid value counts as a single column
            }
        }

        return 1;
    }

    /**
     * Rowspan
     *
     * @param view View
     * @return int
     */
    protected int getRowspan(View view) {
        // The value is capped at MAX_ROWSPAN, and a missing or non-numeric attribute counts as 1.
        AttributeSet attr = view.getElement().getAttributes();

        if (attr.isDefined(HTML.Attribute.ROWSPAN)) {
            try {
                String spanString = (String) attr.getAttribute(HTML.Attribute.ROWSPAN);

                if (spanString != null) {
                    int rowspan = Math.min(Integer.parseInt(spanString), MAX_ROWSPAN);

                    if (rowspan > 1) {
                        View parent = view.getParent();

                        // The cell itself is part of this scan. Children that are not
                        // SelectableBlockView cells are ignored. The span is kept as soon as one
                        // cell has no rowspan, has a null one, or has a different string. For
                        // example, cells "2" and "2" give 1, while cells "2" and one without a
                        // rowspan give 2.
                        for (int i = 0; i < parent.getViewCount(); i++) {
                            View view2 = parent.getView(i);

                            if (view2 instanceof SelectableBlockView)
                                if (view2.getElement().getAttributes().isDefined(HTML.Attribute.ROWSPAN)) {
                                    if (view2.getElement().getAttributes().getAttribute(HTML.Attribute.ROWSPAN) == null)
                                        return rowspan;

                                    if (view2.getElement().getAttributes().getAttribute(HTML.Attribute.ROWSPAN).equals(spanString)) {}
                                    else
                                        return rowspan;
                                }
                                else
                                    return rowspan;
                        }
                    }

                    // a rowspan shared by every cell of the row counts as a single row
                    return 1;
                }
            }
            catch (NumberFormatException nfe) {
                // an invalid value counts as a single row
            }
        }

        return 1;
    }

    /**
     * Layout changed
     */
    public void markLayoutDirty() {
        // Only clears the flag. The grid is rebuilt lazily by the next buildLayoutGrid, which both
        // axis calculations call.
        layoutComputed = false;
    }

    /**
     * Returns style sheet
     *
     * @return StyleSheet
     */
    protected StyleSheet getStyleSheet() {
        // Assumes that the document is an HTMLDocument. Any other document type throws a
        // ClassCastException.
        HTMLDocument doc = (HTMLDocument) getDocument();
        return doc.getStyleSheet();
    }

    /**
     * Computes the caption height added to the top or bottom inset
     */
    void computeCaptionHeights() {
        // Both heights are cleared first, so removing the caption also removes its extra inset.
        // These heights are added by getTopInset and getBottomInset, which is why
        // calculateMajorAxisRequirements calls this method before computing requirements.
        captionHeight = 0;
        captionBottomHeight = 0;

        short borderTop = 0;
        short borderBottom = 0;

        if (boxPainter != null) {
            borderTop = (short) boxPainter.getInset(View.TOP, this);
            borderBottom = (short) boxPainter.getInset(View.BOTTOM, this);
        }

        if (captionRow != -1) {
            View view = getView(captionRow);
            short ch = (short) view.getPreferredSpan(View.Y_AXIS);
            // The caption's preferred height goes to the bottom when its style attribute under a
            // decoded key equals a decoded value. Every other case puts it on top.
            Object obj = CssUtils.getStyleAttribute(view.getAttributes(), decodeLiteral(""));

            if (obj != null && obj.equals(decodeLiteral("")))
                captionBottomHeight = ch;
            else
                captionHeight = ch;
        }

        if (boxPainter != null) {}
    }

    /**
     * Gets attributes
     *
     * @return elements attributes
     */
    public AttributeSet getAttributes() {
        // The stylesheet is fetched once and then kept. It is needed below to resolve view
        // attributes.
        if (styleSheet == null)
            styleSheet = getStyleSheet();

        // A null snapshot means that refreshStyle filled the cache without recording the element
        // attributes, so the cached set is returned without comparison.
        if (cachedAttributes != null) {
            if (elementAttributesCopy == null)
                return cachedAttributes;

            if (elementAttributesCopy.equals(getElement().getAttributes()))
                return cachedAttributes;
        }

        // Whenever the element's attributes have changed, the view attributes are resolved again
        // and a fresh snapshot is taken. Setting dirty makes the next paintCells repaint every
        // cell and row border.
        cachedAttributes = styleSheet.getViewAttributes(this);
        elementAttributesCopy = getElement().getAttributes().copyAttributes();
        dirty = true;

        return cachedAttributes;
    }

    /**
     * Refresh style
     */
    public void refreshStyle() {
        // Re-resolves the view attributes unconditionally, then takes the box painter and copies
        // its four insets onto the view. No painter is fetched when the environment version starts
        // with one of several decoded prefixes. Any exception here is swallowed, which leaves the
        // earlier insets in place.
        StyleSheet ss = getStyleSheet();
        cachedAttributes = ss.getViewAttributes(this);

        try {
            if (!Environment.version.startsWith(decodeLiteral("")) &&
                !Environment.version.startsWith(decodeLiteral("")) &&
                !Environment.version.startsWith("") &&
                !Environment.version.startsWith(decodeLiteral("")) &&
                !Environment.version.startsWith(decodeLiteral("")))
                boxPainter = ss.getBoxPainter(cachedAttributes);

            if ((cachedAttributes != null) && (boxPainter != null))
                setInsets((short) boxPainter.getInset(View.TOP, this),
                		(short) boxPainter.getInset(View.LEFT, this),
                		(short) boxPainter.getInset(View.BOTTOM, this),
                		(short) boxPainter.getInset(View.RIGHT, this));
        }

        catch (Throwable th) {
        }

        // The default spacing of 2 holds unless the element's cellspacing parses as a plain
        // integer. For example, "5" gives 5, while "5px" throws, is caught and leaves 2.
        cellSpacing = 2;
        AttributeSet attr = getElement().getAttributes();

        if (attr.getAttribute(HTML.Attribute.CELLSPACING) != null) {
            if (attr.containsAttribute(HTML.Attribute.CELLSPACING,
                                       attr.getAttribute(HTML.Attribute.CELLSPACING))) {
                try {
                    cellSpacing = Integer.parseInt(attr.getAttribute(HTML.Attribute.CELLSPACING).toString());
                }
                catch (Throwable e) {
                }
            }
        }

        dirty = true;
    }

    /**
     * Collects the rows, marks the slots taken by spanning cells and sizes the column arrays
     */
    public void buildLayoutGrid() {
        // Two passes. The first collects the rows and the caption index. The second walks each
        // row's cells from left to right, skipping slots already taken by spanning cells, to find
        // the column count. For example, if row 0 holds A with rowspan 2 and then B, and row 1
        // holds C, then A marks (1,0), B lands in column 1, and C skips slot 0 and also lands in
        // column 1, giving 2 columns.
        if (layoutComputed)
            return;

        hasPercentWidth = false;

        hasRowSpan = false;
        captionRow = -1;
        // The rows are gathered again from scratch, so rows removed through replace() do not
        // linger.
        rows.removeAllElements();

        int n = getViewCount();

        for (int i = 0; i < n; i++) {
            View view = getView(i);

            if (view instanceof TableRowView) {
                rows.addElement(view);

                TableRowView rowView = (TableRowView) view;
                // Clears the marks left by the previous build. This is required because spanning
                // cells write marks into later rows.
                rowView.resetSlots();
                // rowIndex is the position among rows only. viewIndex is the position among all
                // children, and it is what getSpanBetween and getRowExtent pass to the box layout.
                rowView.rowIndex = rows.size() - 1;
                rowView.viewIndex = i;
            }
            else {
                Object obj = view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);

                if (obj instanceof HTML.Tag) {
                    HTML.Tag tag = (HTML.Tag) obj;

                    if (tag == HTML.Tag.CAPTION)
                        captionRow = i;
                }
            }
        }

        n = rows.size();

        // Mark the slots taken by spanning cells and determine
        // the number of columns.
        int nColumns = 0;

        for (int i = 0; i < n; i++) {
            TableRowView rowView = getRowView(i);
            int nCells = 0;

            for (int k = 0; k < rowView.getViewCount(); k++) {
                View cell = rowView.getView(k);

                if (cell instanceof SelectableBlockView) {
                    if (!hasPercentWidth) {
                        Object obj = cell.getAttributes().getAttribute(CSS.Attribute.WIDTH);

                        if (obj != null && obj.toString().endsWith(""))
                            hasPercentWidth = true;
                    }

                    // Advances past slots that were claimed by a rowspan from an earlier row or by
                    // a colspan earlier in this row.
                    while (rowView.isOccupied(nCells))
                        nCells++;

                    int rowSpan = getRowspan(cell);

                    if (rowSpan > 1)
                        hasRowSpan = true;

                    int colSpan = getColspan(cell);

                    if (colSpan > 1 || rowSpan > 1) {
                        int row = i;
                        // The row range is clipped to the number of rows, so a rowspan reaching
                        // past the last row only marks the rows that exist.
                        int rend = Math.min(i + rowSpan, n);
                        int col = nCells;
                        int cend = nCells + colSpan;

                        // Marks every slot of the span rectangle except the cell's own top-left
                        // slot. For example, a cell at (0,1) with rowspan 2 and colspan 2 marks
                        // (0,2), (1,1) and (1,2).
                        for (int r = row; r < rend; r++)
                            for (int c = col; c < cend; c++)
                                if (r != row || c != nCells)
                                    setRowSlot(r, c);

                        // Skips the extra spanned columns. The increment below covers the first
                        // column.
                        if (colSpan > 1)
                            nCells += colSpan - 1;
                    }
                }

                // Every child of the row advances the column count, including children that are
                // not cells, and this increment does not skip marked slots.
                nCells++;
            }

            nColumns = Math.max(nColumns, nCells);
        }

        // The column arrays are created anew, so references obtained earlier through
        // getColumnStarts become stale. The maximum starts at Integer.MAX_VALUE so that columns
        // may grow without limit.
        columnStarts = new int[nColumns];
        columnSpans = new int[nColumns];
        columnRequirements = new SizeRequirements[nColumns];

        for (int i = 0; i < nColumns; i++) {
            columnRequirements[i] = new SizeRequirements();
            columnRequirements[i].maximum = Integer.MAX_VALUE;
        }

        layoutComputed = true;
    }

    /**
     * Marks a slot of a row as taken by a spanning cell
     *
     * @param row int
     * @param col int
     */
    void setRowSlot(int row, int col) {
        // Rows past the end are ignored, so clipped or overlong spans do not throw.
        TableRowView rowView = getRowView(row);

        if (rowView != null)
            rowView.markOccupied(col);
    }

    /**
     * Helper Method
     *
     * @param targetSpan int
     * @param spans int[]
     * @param offsets int[]
     * @param reqs SizeRequirements[]
     */
    protected void resetSpans(int targetSpan, int[] spans, int[] offsets, SizeRequirements[] reqs) {
        // Zeroes the column arrays and lets the minor layout fill them for the target width.
        // Errors are printed and not rethrown, so the rows then read zeroed columns.
        try {
            Arrays.fill(spans, 0);
            Arrays.fill(offsets, 0);

            minorLayout.setSpans(offsets, spans, targetSpan);
            CssUtils.calculateLayout(minorLayout, targetSpan);
        }

        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Helper Method for preference calculations.
     *
     * @param axis int
     */
    void computeCellRequirements(int axis) {
        // Reset the requirements
        for (int i = 0; i < columnRequirements.length; i++) {
            // Requirements are reset on every call so that a cell which has shrunk can narrow its
            // column.
            SizeRequirements columnReq = columnRequirements[i];

            columnReq.minimum = 0;
            columnReq.preferred = 0;
            columnReq.maximum = Integer.MAX_VALUE;
        }

        Container container = getContainer();

        if (container != null) {
            if (container instanceof JTextComponent) {
                editable = !((JTextComponent) container).isEditable();
                editable = false;
            }
            else
                editable = false;
        }

        // First pass: each single-column cell widens its own column. Spanning cells are postponed
        // so that their width can be spread over columns whose single-cell widths are already
        // known.
        boolean hasSpans = false;
        int nrows = getRowViewCount();

        for (int i = 0; i < nrows; i++) {
            TableRowView rowView = getRowView(i);
            int col = 0;
            int ncells = rowView.getViewCount();

            for (int j = 0; j < ncells; j++) {
                View cell = rowView.getView(j);

                if (editable && !(cell instanceof SelectableBlockView))
                    continue;

                // Uses the same slot-skipping rule as buildLayoutGrid, so a cell lands in the same
                // column in both places.
                while (rowView.isOccupied(col))
                    col++;

                int rowSpan = getRowspan(cell);
                int colSpan = getColspan(cell);

                if (colSpan == 1)
                    expandRequirements(axis, col, cell);
                else {
                    hasSpans = true;
                    // Skips the columns covered by the span. The shared increment below then moves
                    // past the first column.
                    col += colSpan - 1;
                }

                col++;
            }
        }

        // Second pass, run only when some cell spans columns. It walks the grid the same way and
        // widens the spanned columns to fit each spanning cell.
        if (hasSpans) {
            int row = 0;

            while (row < nrows) {
                TableRowView rowView = getRowView(row);
                int rcol = 0;
                int ncells = rowView.getViewCount();

                for (int j = 0; j < ncells; j++) {
                    View cell = rowView.getView(j);

                    if (editable && !(cell instanceof SelectableBlockView))
                        continue;

                    while (rowView.isOccupied(rcol))
                        rcol++;

                    int colSpan = getColspan(cell);

                    if (colSpan > 1) {
                        expandSpanningRequirements(axis, rcol, colSpan, cell);
                        rcol += colSpan - 1;
                    }

                    rcol++;
                }

                row++;
            }
        }
    }

    /**
     * Helper Method
     *
     * @param axis int
     * @param col int
     * @param v View
     */
    void expandRequirements(int axis, int col, View v) {
        // Raises the column's minimum and preferred widths to at least the cell's values and
        // leaves the maximum unchanged. A column index past the end throws, and the exception is
        // swallowed, so the cell is then ignored.
        try {
            SizeRequirements cellReq = columnRequirements[col];

            cellReq.minimum = Math.max((int) v.getMinimumSpan(axis),
                                           cellReq.minimum);
            cellReq.preferred = Math.max((int) v.getPreferredSpan(axis),
                                             cellReq.preferred);
        }
        catch (Throwable throwable) {
        }
    }

    /**
     * Helper Method
     *
     * @param axis int
     * @param col int
     * @param colspan int
     * @param v View
     */
    void expandSpanningRequirements(int axis, int col, int colspan, View v) {
        // Sums are kept in long because every maximum starts at Integer.MAX_VALUE. Two columns
        // would already exceed the int range.
        long min = 0;
        long pref = 0;
        long max = 0;

        int cspan;

        for (cspan = 0; cspan < colspan; cspan++) {
            // A span reaching past the last column leaves every column unchanged.
            if (col + cspan >= columnRequirements.length)
                return;
            SizeRequirements cellReq = columnRequirements[col + cspan];

            min += cellReq.minimum;
            pref += cellReq.preferred;
            max += cellReq.maximum;
        }

        int vmin = (int) v.getMinimumSpan(axis);

        // When the cell needs more than the spanned columns' combined minimum,
        // calculateTiledPositions shares the cell's minimum across those columns according to
        // their requirements. Each column's minimum is raised to its share. For example, minimums
        // of 40 and 60 sum to 100, so a cell minimum of 150 forces the columns to grow until they
        // cover 150.
        if (vmin > (min)) {
            SizeRequirements[] reqs = new SizeRequirements[colspan];

            for (int i = 0; i < colspan; i++) {
                reqs[i] = columnRequirements[col + i];
            }

            int[] spans = new int[colspan];
            int[] spanOffsets = new int[colspan];
            SizeRequirements.calculateTiledPositions(vmin, null, reqs,
                                          spanOffsets, spans);

            for (int i = 0; i < colspan; i++) {
                SizeRequirements cellReq = reqs[i];

                cellReq.minimum = Math.max(spans[i], cellReq.minimum);
                // Preferred and maximum are raised so that each column keeps min <= preferred <=
                // maximum.
                cellReq.preferred = Math.max(cellReq.minimum,
                		cellReq.preferred);
                cellReq.maximum = Math.max(cellReq.preferred,
                		cellReq.maximum);
            }
        }

        // The same spreading is applied to the preferred width. Only preferred and maximum grow
        // here, and the minimums set above stay.
        int vpref = (int) v.getPreferredSpan(axis);

        if (vpref <= pref)
            return;

        SizeRequirements[] reqs = new SizeRequirements[colspan];

        for (int i = 0; i < colspan; i++) {
            reqs[i] = columnRequirements[col + i];
        }

        int[] spans = new int[colspan];
        int[] spanOffsets = new int[colspan];
        SizeRequirements.calculateTiledPositions(vpref, null, reqs, spanOffsets, spans);

        for (int i = 0; i < colspan; i++) {
            SizeRequirements cellReq = reqs[i];

            cellReq.preferred = Math.max(spans[i], cellReq.preferred);
            cellReq.maximum = Math.max(cellReq.preferred, cellReq.maximum);
        }
    }

    /**
     * Applies a fixed CSS length of the given axis to the requirements
     *
     * @return true if a fixed length was applied
     */
    static boolean applyCssLength(int axis, SizeRequirements cellReq,
    							  Object cssWidth, Object cssHeight) {
        // Uses the width for the X axis and the height for any other axis. A null value, or one
        // that ends with the suffix tested below, leaves the requirements unchanged and returns
        // false.
        if (axis == X_AXIS) {
            if (cssWidth == null) {
                return false;
            }
            else {
                if (!cssWidth.toString().endsWith("")) {
                    // The length parsed by CssUtils.parseLength pins the minimum, preferred and
                    // maximum to the same value.
                    int value = (int) CssUtils.parseLength(cssWidth.toString());
                    cellReq.maximum = value;
                    cellReq.preferred = value;
                    cellReq.minimum = value;

                    return true;
                }
                else
                    return false;
            }
        }
        else {
            if (cssHeight == null)
                return false;
            else {
                if (!cssHeight.toString().endsWith("")) {
                    int value = (int) CssUtils.parseLength(cssHeight.toString());
                    cellReq.maximum = value;
                    cellReq.preferred = value;
                    cellReq.minimum = value;

                    return true;
                }
                else
                    return false;
            }
        }
    }

    /**
     * Helper Method
     *
     * @param axis int
     * @param r SizeRequirements
     * @return SizeRequirements
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis,
		SizeRequirements r) {
        // Rebuilds the grid if needed and refreshes the column requirements before summing them.
        // For example, three columns with preferred widths of 50, 80 and 70, a margin of 2 and a
        // spacing of 1 give 200 + 4*2 + 2*1 = 210.
        buildLayoutGrid();
        computeCellRequirements(axis);

        if (r == null)
            r = new SizeRequirements();

        long min = 0;
        long pref = 0;
        int n = columnRequirements.length;

        for (int i = 0; i < n; i++) {
            SizeRequirements cellReq = columnRequirements[i];
            min += cellReq.minimum;
            pref += cellReq.preferred;
        }

        // the spacing CssUtils.calculateLayout puts around and between the columns
        min += (n + 1) * (int) minorLayout.getMargin() + 2 * (int) minorLayout.getSpacing();
        pref += (n + 1) * (int) minorLayout.getMargin() + 2 * (int) minorLayout.getSpacing();
        r.minimum = (int) min;
        r.preferred = (int) pref;
        // The maximum equals the preferred width, so the table does not stretch wider than its
        // content.
        r.maximum = (int) pref;

        AttributeSet attr = getAttributes();
        Object cssWidth = attr.getAttribute(CSS.Attribute.WIDTH);

        // A fixed CSS width replaces all three values, but never below the columns' summed
        // minimum. For example, a width of 100 against a minimum of 150 yields 150 for all three.
        if (applyCssLength(axis, r, cssWidth, null) && r.minimum < (int) min) {
            r.preferred = r.minimum = r.maximum = (int) min;
        }

        // Copies the result into tableRequirements so that other code can read it after layout.
        tableRequirements.minimum = r.minimum;
        tableRequirements.preferred = r.preferred;
        tableRequirements.maximum = r.maximum;

        Object o = attr.getAttribute(CSS.Attribute.TEXT_ALIGN);

        // Without a text-align value the table is left-aligned, with alignment 0.
        if (o == null) {
            r.alignment = 0;

            return r;
        }

        String align = o.toString();

        // Three decoded names map to alignments of 0, 0.5 and 1. Any other value falls back to 0.
        if (align.equals(decodeLiteral(""))) {
            r.alignment = 0f;
        }
        else if (align.equals(decodeLiteral(""))) {
            r.alignment = 0.5f;
        }
        else if (align.equals(decodeLiteral(""))) {
            r.alignment = 1.0f;
        }
        else {
            r.alignment = 0.0f;
        }

        return r;
    }

    /**
     * Helper Method
     *
     * @param axis int
     * @param r SizeRequirements
     * @return SizeRequirements
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis,
		SizeRequirements r) {
        // Caption heights must be known first, because the top and bottom insets used during
        // layout include them.
        computeCaptionHeights();

        majorLayout.reset();

        r = CssUtils.calculateRequirements(majorLayout, r);
        // The maximum equals the preferred height, so the table never grows taller than its rows
        // need.
        r.maximum = r.preferred;

        return r;
    }

    /**
     * Helper Method
     *
     * @param targetSpan int
     * @param axis int
     * @param offsets int[]
     * @param spans int[]
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets,
		int[] spans) {
        // The rows are invalidated before the column arrays are recomputed. When the inherited
        // code lays the rows out, they then read the new column offsets and spans produced by
        // resetSpans.
        buildLayoutGrid();

        int nrows = getRowViewCount();

        for (int i = 0; i < nrows; i++) {
            TableRowView rowView = getRowView(i);
            rowView.layoutChanged(axis);
        }

        resetSpans(targetSpan, columnSpans, columnStarts, columnRequirements);
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);

        // Stores the arrays just filled so that layout() does not replace them with empty ones.
        minorStarts = offsets;
        minorSpans = spans;
    }

    /**
     * Helper Method
     *
     * @param targetSpan int
     * @param axis int
     * @param offsets int[]
     * @param spans int[]
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets,
		int[] spans) {
        // majorLayout fills the offsets and spans for every child, after which the caption's entry
        // is overridden.
        majorLayout.setSpans(offsets, spans);
        CssUtils.calculateLayout(majorLayout, targetSpan);

        if (captionRow != -1) {
            int ch = (int) getView(captionRow).getPreferredSpan(View.Y_AXIS);
            // The caption always gets its preferred height, whatever majorLayout gave it.
            spans[captionRow] = ch;
            short borderBottom = 0;

            if (boxPainter != null)
                borderBottom = (short) boxPainter.getInset(View.BOTTOM, this);

            // A top caption is placed at minus the full top inset, which is the outer top edge,
            // because that inset includes the caption height. A bottom caption starts after the
            // rows and the bottom border. For example, a target span of 300 with a border of 1
            // places it at 301.
            if (captionBottomHeight == 0)
                offsets[captionRow] = -getTopInset();
            else
                offsets[captionRow] = targetSpan + borderBottom;
        }

        majorStarts = offsets;
        majorSpans = spans;
    }

    /**
     * Get cell view at the position
     *
     * @param pos model location in table
     * @param a The Cell Model Allocation
     * @return View of the cell laid out, or null if there aren't any cell layed at pos
     */
    protected View getViewAtPosition(int pos, Rectangle a) {
        // Linear search over the children for the one whose [start, end) range holds pos. When a
        // is non-null it receives that child's allocation.
        int nCells = getViewCount();

        for (int i = 0; i < nCells; i++) {
            View v = getView(i);
            int p0 = v.getStartOffset();
            int p1 = v.getEndOffset();

            if (pos >= p0 && pos < p1) {
                // it's in this cell
                if (a != null)
                    childAllocation(i, a);

                return v;
            }
        }

        // check for the last position in cellLayout
        if (pos == getEndOffset()) {
            View v = getView(nCells - 1);

            if (a != null)
                childAllocation(nCells - 1, a);

            return v;
        }

        // nothing found
        return null;
    }

    public int getMarginRight() {
        return CssUtils.marginRight(this);
    }

    public int getMarginLeft() {
        return CssUtils.marginLeft(this);
    }

    public int getMarginTop() {
        return CssUtils.marginTop(this);
    }

    public int getMarginBottom() {
        return CssUtils.marginBottom(this);
    }

    /**
     * Top Inset
     *
     * @return short
     */
    public short getTopInset() {
        // CSS top inset plus the top caption height, which keeps the rows below the caption.
        return (short) ((short) CssUtils.topInset(getAttributes(), getElement()) + captionHeight);
    }

    /**
     * Bottom Insets
     *
     * @return short
     */
    public short getBottomInset() {
        // CSS bottom inset plus the bottom caption height, which reserves space under the rows for
        // a bottom caption.
        return (short) ((short) CssUtils.bottomInset(getAttributes(), getElement()) + captionBottomHeight);
    }
    /**
     * Right Inset
     *
     * @return short
     */
    public short getRightInset() {
        return (short) CssUtils.rightInset(getAttributes(), getElement());
    }
    /**
     * Left Inset
     *
     * @return short
     */
    public short getLeftInset() {
        return (short) CssUtils.leftInset(getAttributes(), getElement());
    }

    /**
     * Paint cells in correct positions
     *
     * @param g Graphics
     * @param allocation Shape
     */
    public void paintCells(Graphics g, Shape allocation) {
        // The view is resized to the paint allocation before anything is drawn, so the layout
        // matches the painted area.
        Rectangle a = allocation.getBounds();

        setSize(a.width, a.height);
        short borderTop = 0;
        short borderBottom = 0;

        // correct for the caption height
        if (captionRow != -1) {
            if (boxPainter != null) {
                borderTop = (short) boxPainter.getInset(View.TOP, this);
                borderBottom = (short) boxPainter.getInset(View.BOTTOM, this);
            }

            // When the border equals the whole top inset, no top caption is reserved, so only the
            // bottom caption's share is cut from the height. Otherwise the extra top space is
            // skipped. For example, a top inset of 30 with a border of 2 moves y down by 28 and
            // shrinks the height by 28.
            if (borderTop == getTopInset())
                a.height -= getBottomInset() - borderBottom;
            else {
                int diff = getTopInset() - borderTop;
                a.y += diff;
                a.height -= diff;
            }
        }

        // The background painter is reused only while its attributes equal the current ones.
        // Otherwise it is dropped and a new one is built below.
        if (backgroundPainter != null) {
            if (backgroundPainter.attributes.equals(getAttributes())) {
                backgroundPainter.paintBackground(g, a.x, a.y, a.width, a.height, this);
            }
            else
                backgroundPainter = null;
        }

        if (backgroundPainter == null) {
            backgroundPainter = new CssBackgroundPainter(getAttributes(),
            		getStyleSheet(), this); 
            backgroundPainter.paintBackground(g, a.x, a.y, a.width, a.height, this);
        }

        int n = getViewCount();

        for (int i = 0; i < n; i++)
            getView(i).paint(g, getChildAllocation(i, allocation));

        // Cell and row borders are repainted only after the attributes were refreshed. Each cell's
        // elementAttributes is replaced by an empty set before its border is drawn.
        if (dirty) {
            for (int i = 0; i < n; i++) {
                View v = getView(i);

                for (int j = 0; j < v.getViewCount(); j++) {
                    View view = v.getView(j);

                    if (view instanceof SelectableBlockView) {
                        ((SelectableBlockView) view).elementAttributes = new SimpleAttributeSet();
                        CssUtils.paintBorders(view,
                                            (Rectangle) v.getChildAllocation(j,
		(Rectangle) getChildAllocation(i, allocation)), g);
                    }
                }

                CssUtils.paintBorders(v, (Rectangle) getChildAllocation(i, allocation), g);
            }
        }

        // paint the table border
        CssUtils.paintBorders(this, new Rectangle(a.x, a.y, a.width, a.height), g);
        // update dirty flag
        if (dirty)
            dirty = false;
    }

    /**
     * Paint correctly
     *
     * @param g Graphics
     * @param allocation Shape
     */
    public void paint(Graphics g, Shape allocation) {
        // The clip and transform are saved first because applyRotation concatenates a rotation
        // onto the Graphics transform, and both must be restored when painting ends.
        Shape oldClip = g.getClip();
        Rectangle a = allocation.getBounds();
        Graphics2D g2d = (Graphics2D) g;
        final AffineTransform tx = (AffineTransform) g2d.getTransform().clone();
        applyRotation(this, g, a);
        int cellspacing = cellSpacing;

        // Keeps the most recent paint bounds, reusing the same Rectangle object after the first
        // paint.
        if (cachedBounds == null)
            cachedBounds = new Rectangle(a.x, a.y, a.width, a.height);
        else {
            cachedBounds.x = a.x;
            cachedBounds.y = a.y;
            cachedBounds.width = a.width;
            cachedBounds.height = a.height;
        }

        int leftInset;
        short borderTop = 0;
        short borderBottom = 0;

        // correct for the caption height
        if (captionRow != -1) {
            if (boxPainter != null) {
                borderTop = (short) boxPainter.getInset(View.TOP, this);
                borderBottom = (short) boxPainter.getInset(View.BOTTOM, this);
            }

            // Uses the same caption correction as paintCells, so the background and border cover
            // the rows and not the caption area.
            if (borderTop == getTopInset())
                a.height -= getBottomInset()
                    - borderBottom;
            else {
                int diff = getTopInset() - borderTop;
                a.y += diff;
                a.height -= diff;
            }
        }

        leftInset = CssUtils.leftInset(getAttributes(),
                                    getElement());

        // The background and border rectangle is enlarged by the cell spacing. For example, a
        // 200x100 area with a spacing of 2 becomes 202x102.
        Rectangle rect = new Rectangle(a.x,
		a.y, a.width + cellspacing, a.height + cellspacing);
        boolean paintedBackground = false;

        if (backgroundPainter != null) {
            if (backgroundPainter.attributes.equals(getAttributes())) {
                backgroundPainter.paintBackground(g, rect.x, rect.y, rect.width, rect.height, this);
            }
            else
                backgroundPainter = null;
        }

        if (backgroundPainter == null) {
            backgroundPainter = new CssBackgroundPainter(getAttributes(),
            		getStyleSheet(), this); 
            backgroundPainter.paintBackground(g, rect.x, rect.y, rect.width, rect.height, this);
        }

        int n = getViewCount();

        for (int i = 0; i < n; i++) {
            View v = getView(i);
            Rectangle r = g.getClipBounds();

            // Children are painted at allocations computed from the original allocation, not from
            // the caption-corrected rectangle.
            v.paint(g, (Rectangle) getChildAllocation(i, allocation));
        }

        CssUtils.paintBorders(this, rect, g);

        // The dirty flag is cleared here without repainting the cell borders, unlike in
        // paintCells.
        if (dirty) {
            dirty = false;
        }

        ((Graphics2D) g).setTransform(tx);

        g.setClip(oldClip);
    }

    /**
     * Sets table as parent
     *
     * @param view View
     */
    public void setParent(View view) {
        // inFixedParent is copied from the parent block's deferredLoad before the view is
        // attached.
        if (view instanceof CssBlockView)
            inFixedParent = ((CssBlockView) view).deferredLoad;

        super.setParent(view);

        // Styles are resolved only while the view is attached, because resolution needs the
        // document's stylesheet. Detaching with null resolves nothing.
        if (view != null)
            refreshStyle();
    }

    /**
     * Returns this as ViewFactory
     *
     * @return ViewFactory
     */
    public ViewFactory getViewFactory() {
        // The table is its own factory, so rows and cells are built through create().
        return this;
    }

    /**
     * Passes updates to its parent
     *
     * @param dce The object describing the changes
     * @param allocation The shape of the view (must be non-null)
     * @param vf The view factory to use for refreshing the view(s)
     */
    public void insertUpdate(DocumentEvent dce, Shape allocation, ViewFactory vf) {
        // Ignores the supplied factory and passes this view instead, so rows and cells inserted
        // later are still built by create().
        super.insertUpdate(dce, allocation, this);
    }

    /**
     * Notifies parent
     *
     * @param dce The object describing the changes
     * @param allocation The shape of the view
     * @param vf The view factory to use for reparenting the view(s)
     */
    public void removeUpdate(DocumentEvent dce, Shape allocation, ViewFactory vf) {
        // Passes this view as the factory as well, so any views rebuilt during removal come from
        // create().
        super.removeUpdate(dce, allocation, this);
    }

    /**
     * Notifies parent
     *
     * @param dce The object describing the changes
     * @param allocation The shape of the view (must be non-null)
     * @param vf The view factory to use to manage the view(s)
     */
    public void changedUpdate(DocumentEvent dce, Shape allocation, ViewFactory vf) {
        // Drops this element's entries, keyed by the element's hash code as a string, from three
        // stylesheet caches before the update, so restyling recomputes them. Assumes that the
        // document is an EditorDocument whose stylesheet is a CachedStyleSheet; otherwise the
        // casts throw.
        HashMap ruleCache = ((CachedStyleSheet) ((EditorDocument) getDocument()).getStyleSheet()).elementRuleCache;
        HashMap attributeCache = ((CachedStyleSheet) ((EditorDocument) getDocument()).getStyleSheet()).elementAttributeCache;
        ((CachedStyleSheet) ((EditorDocument) getDocument()).getStyleSheet()).elementStyleCache.remove(getElement().hashCode() +
            "");
        attributeCache.remove(getElement().hashCode() + "");
        ruleCache.remove(getElement().hashCode() + "");

        super.changedUpdate(dce, allocation, this);
    }


    /**
     * Forwards changes
     *
     * @param ec ChangeEvent
     * @param dce The Document event from the change
     * @param shape The shape of the views
     * @param vf The view factory to use to build new views
     */
    protected void forwardUpdate(DocumentEvent.ElementChange ec,
        DocumentEvent dce,
        Shape shape,
        ViewFactory vf) {
        super.forwardUpdate(ec, dce, shape, vf);
    }

    /**
     * Replaces views
     *
     * @param offset int
     * @param length int
     * @param views View[]
     */
    public void replace(int offset, int length, View[] views) {
        // Any change to the child list invalidates the grid, because rows, spans and the caption
        // index may all have moved.
        super.replace(offset, length, views);
        markLayoutDirty();
    }

    /**
     * Creates views
     *
     * @param element Element
     * @return View
     */
    public View create(Element element) {
        // TR becomes a row view, TD and TH become selectable cells, and CAPTION becomes a
        // CaptionView stacked along Y.
        Object obj = element.getAttributes().getAttribute(StyleConstants.NameAttribute);

        if (obj instanceof HTML.Tag) {
            HTML.Tag tag = (HTML.Tag) obj;

            if (tag == HTML.Tag.TR)
                return createRowView(element);
            else if (tag == HTML.Tag.TD ||
                         tag == HTML.Tag.TH ||
                         tag == HTML.Tag.CAPTION) {
                if (tag != HTML.Tag.CAPTION) {
                    SelectableBlockView cell = new SelectableBlockView(element);
                    // The outline flag is only written when outlines are turned off, so a cell
                    // otherwise keeps its own default.
                    if (!showCellOutlines)
                      cell.showOutline = showCellOutlines;
                    return cell;
                }
                else
                    return new CaptionView(element, View.Y_AXIS);
            }
        }

        // Any other element is built by the parent's factory. Without a parent or a factory the
        // result is null.
        View parent = getParent();

        if (parent instanceof View) {
            ViewFactory vf = parent.getViewFactory();

            if (vf instanceof ViewFactory)
                return vf.create(element);
        }

        return null;
    }

    /**
     * Transforms shape with css rotation
     *
     * @param shape Shape
     * @return Shape
     */
    Shape transformShape(Shape shape) {
        // Rotates the shape only when the parent is a CssBlockView. This view's bounds in the
        // parent are found through its index there.
        try {
            int x = 0;
            int y = 0;
            int w = 0;
            int h = 0;

            if (!(getParent() instanceof CssBlockView))
                return shape;

            AffineTransform tx = null;

            x = ((CssBlockView) getParent()).getOffset(View.X_AXIS,
                                                       CssUtils.indexInParent(this));
            y = ((CssBlockView) getParent()).getOffset(View.Y_AXIS,
		CssUtils.indexInParent(this));
            w = ((CssBlockView) getParent()).getSpan(View.X_AXIS,
                                                     CssUtils.indexInParent(this));
            h = ((CssBlockView) getParent()).getSpan(View.Y_AXIS,
                                                     CssUtils.indexInParent(this));

            Rectangle bounds = new Rectangle(x, y, w, h);

            String v = null;

            // The rotation text is read from the element when it is defined there locally, and
            // otherwise from the view attributes. It is lower-cased and trimmed.
            if (getElement().getAttributes().getAttribute(decodeLiteral("")) !=
                null) {
                if (getElement().getAttributes().isDefined(decodeLiteral("")))
                    v = getElement().getAttributes().getAttribute(decodeLiteral(
                        "")).toString().toLowerCase().trim();
                else if (getAttributes().getAttribute(decodeLiteral("")) != null &&
                         getAttributes().isDefined(decodeLiteral("")))
                    v = getAttributes().getAttribute(decodeLiteral("")).toString().
                        toLowerCase().trim();
            }
            else if (getAttributes().getAttribute(decodeLiteral("")) != null &&
                     getAttributes().isDefined(decodeLiteral("")))
                v = getAttributes().getAttribute(decodeLiteral("")).toString().
                    toLowerCase().trim();

            if (v == null)
                return shape;

            // The text must start and end with the checked markers and be longer than 8
            // characters. The number between the markers, with any trailing unit cut off, is taken
            // as degrees. Any parse error returns the shape unchanged.
            if (v.startsWith(decodeLiteral("")))
                if (v.endsWith(""))
                    if (v.length() > 8) {
                        v = v.substring(v.indexOf("") + 1, v.indexOf(""));
                        if (v.endsWith(decodeLiteral("")))
                            v = v.substring(0,
                                            v.indexOf(decodeLiteral("")));
                        // Rotates about the centre of the view's bounds. For example, 90 degrees
                        // with bounds (0, 0, 100, 50) turns about (50, 25).
                        tx = AffineTransform.getRotateInstance(Double.valueOf(v).
                            doubleValue() *
                            Math.PI /
                            180,
                            bounds.x + bounds.width / 2,
                            bounds.y + bounds.height / 2
                            );

                        return tx.createTransformedShape(shape);
                    }

        }
        catch (Throwable ee) {
        }

        return shape;
    }

    /**
     * Transforms mouse coordinates with css rotation
     *
     * @param point Point
     * @param shape Shape
     * @return Point
     */
    Point transformPoint(Point point, Shape shape) {
        // Mirrors transformShape but applies the inverse rotation, which maps a point on the
        // rotated display back to unrotated layout coordinates.
        try {
            int x = 0;
            int y = 0;
            int w = 0;
            int h = 0;

            if (!(getParent() instanceof CssBlockView))
                return point;

            AffineTransform tx = null;

            x = ((CssBlockView) getParent()).getOffset(View.X_AXIS,
                                                       CssUtils.indexInParent(this));
            y = ((CssBlockView) getParent()).getOffset(View.Y_AXIS,
		CssUtils.indexInParent(this));
            w = ((CssBlockView) getParent()).getSpan(View.X_AXIS,
                                                     CssUtils.indexInParent(this));
            h = ((CssBlockView) getParent()).getSpan(View.Y_AXIS,
                                                     CssUtils.indexInParent(this));

            Rectangle bounds = new Rectangle(x, y, w, h);

            String v = null;

            if (getElement().getAttributes().getAttribute(decodeLiteral("")) !=
                null) {
                if (getElement().getAttributes().isDefined(decodeLiteral("")))
                    v = getElement().getAttributes().getAttribute(decodeLiteral(
                        "")).toString().toLowerCase().trim();
                else if (getAttributes().getAttribute(decodeLiteral("")) != null &&
                         getAttributes().isDefined(decodeLiteral("")))
                    v = getAttributes().getAttribute(decodeLiteral("")).toString().
                        toLowerCase().trim();
            }
            else if (getAttributes().getAttribute(decodeLiteral("")) != null &&
                     getAttributes().isDefined(decodeLiteral("")))
                v = getAttributes().getAttribute(decodeLiteral("")).toString().
                    toLowerCase().trim();

            if (v == null)
                return point;

            if (v.startsWith(decodeLiteral("")))
                if (v.endsWith(""))
                    if (v.length() > 8) {
                        v = v.substring(v.indexOf("") + 1, v.indexOf(""));
                        if (v.endsWith(decodeLiteral("")))
                            v = v.substring(0,
                                            v.indexOf(decodeLiteral("")));
                        tx = AffineTransform.getRotateInstance(Double.valueOf(v).
                            doubleValue() *
                            Math.PI /
                            180,
                            bounds.x + bounds.width / 2,
                            bounds.y + bounds.height / 2
                            );

                        try {
                            // If the inverse cannot be built, the forward rotation is kept and
                            // used instead.
                            tx = tx.createInverse();
                        }
                        catch (Throwable e) {
                        }

                        // The transform writes its result back into the given point, and the new
                        // Point truncates the coordinates to ints.
                        final Point2D tPoint = tx.transform(point, point);

                        return new Point( (int) tPoint.getX(), (int) tPoint.getY());
                    }

        }
        catch (Throwable ee) {
        }

        return point;
    }

    /**
     * Mouse model2view
     *
     * @param pos int
     * @param shape Shape
     * @param b Bias
     * @return Shape
     * @throws BadLocationException
     */
    public Shape modelToView(int pos, Shape shape, Position.Bias b) throws BadLocationException {
        // The caret and selection shapes are rotated the same way as the painted table, so they
        // line up with what is drawn.
        return transformShape(super.modelToView(pos, shape, b));
    }


    /**
     * Mouse view2model
     *
     * @param x float
     * @param y float
     * @param a Shape
     * @return int
     */
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        // The mouse point is rotated back before the inherited lookup, so a click on the rotated
        // table finds the right position.
        final Point p = transformPoint(new Point( (int) x, (int) y), a);
        return super.viewToModel(p.x, p.y, a,bias);
    }

    /**
     * Applies css transformations to view
     *
     * @param view View whose rotation is applied
     * @param g Graphics
     * @param allocation Rectangle
     */
    static void applyRotation(View view, Graphics g, Rectangle allocation) {
        // Reads the rotation the same way as transformShape but turns about the centre of the
        // given allocation. The rotation is concatenated onto the Graphics transform, so callers
        // must restore the transform afterwards, as paint does.
        try {
            String v = null;

            if (view.getElement().getAttributes().getAttribute(decodeLiteral("")) !=
                null) {
                if (view.getElement().getAttributes().isDefined(decodeLiteral("")))
                    v = view.getElement().getAttributes().getAttribute(decodeLiteral(
                        "")).toString().toLowerCase().trim();
                else if (view.getAttributes().getAttribute(decodeLiteral("")) != null &&
                         view.getAttributes().isDefined(decodeLiteral("")))
                    v = view.getAttributes().getAttribute(decodeLiteral("")).toString().
                        toLowerCase().trim();
            }
            else if (view.getAttributes().getAttribute(decodeLiteral("")) != null &&
                     view.getAttributes().isDefined(decodeLiteral("")))
                v = view.getAttributes().getAttribute(decodeLiteral("")).toString().
                    toLowerCase().trim();

            if (v == null)
                return;

            if (v.startsWith(decodeLiteral("")))
                if (v.endsWith(""))
                    if (v.length() > 8) {
                        v = v.substring(v.indexOf("") + 1, v.indexOf(""));
                        {
                            if (v.endsWith(decodeLiteral(""))) {
                                v = v.substring(0,
                                    v.indexOf(decodeLiteral("")));
                            }
                            AffineTransform transform =
                                AffineTransform.getRotateInstance(Double.
                                valueOf(v).doubleValue() *
                                Math.PI / 180,
                                allocation.x + allocation.width / 2,
                                allocation.y + allocation.height / 2);

                            AffineTransform tx = ((Graphics2D) g).getTransform();
                            // With no current transform the method returns without rotating.
                            if (tx != null)
                                tx.concatenate(transform);
                            else
                                return;
                            ((Graphics2D) g).setTransform(tx);
                        }
                    }
        }
        catch (Throwable ee) {
        }
    }

    public int getHorizontalExtent() {
        return CssUtils.horizontalExtent(this);
    }

    public int getVerticalExtent() {
        return CssUtils.verticalExtent(this);
    }

    /** Whether CSS does not display the table. */
    public boolean isHidden() {
        // Hidden only when display is "none", ignoring case and surrounding spaces. A missing
        // value means visible.
        Object display = getAttributes().getAttribute(CSS.Attribute.DISPLAY);
        return display != null && display.toString().trim().equalsIgnoreCase("none");
    }

    /**
     * Should caption be rendered at top
     *
     * @return boolean as is top caption
     */
    public boolean isTopCaption() {
        // A value defined locally on the element is checked first. Otherwise the view attributes
        // must contain the value under the same decoded key, and it must match the decoded top
        // value.
        Object caption = getElement().getAttributes().getAttribute(decodeLiteral(""));
        if (caption != null && getElement().getAttributes().isDefined(decodeLiteral("")) &&
            getElement().getAttributes().getAttribute(decodeLiteral("")).toString().trim().equals(decodeLiteral(""))) {
            return true;
        }

        if (getAttributes().getAttribute(decodeLiteral("")) == null)
            return false;

        if (getAttributes().containsAttribute(decodeLiteral(""),
            getAttributes().getAttribute(decodeLiteral("")))) {
            if (getAttributes().getAttribute(decodeLiteral("")).toString().trim().
                equals(decodeLiteral(""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Should caption be rendered at bottom
     *
     * @return boolean as is bottom caption
     */
    public boolean isBottomCaption() {
        // Same lookup order as isTopCaption, but matched against the decoded bottom value.
        Object caption =

            getElement().getAttributes().getAttribute(decodeLiteral(""));

        if (caption != null && getElement().getAttributes().isDefined(decodeLiteral("")) &&
            getElement().getAttributes().getAttribute(decodeLiteral("")).toString().trim().equals(decodeLiteral("")))
            return true;

        if (getAttributes().getAttribute(decodeLiteral("")) == null)
            return false;

        if (getAttributes().containsAttribute(decodeLiteral(""),
            getAttributes().getAttribute(decodeLiteral("")))) {
            if (getAttributes().getAttribute(decodeLiteral("")).toString().trim().
                equals(decodeLiteral("")))
                return true;
        }
        return false;
    }

    /**
     * Decodes an obfuscated string literal.
     */
	private static String decodeLiteral(final String s) {

		char[] ac = s.toCharArray();

		int length = ac.length;

		int i = 0;

		while (i < length) {
			int key;

			// The key cycles with a period of five over the character positions. XOR keeps the
			// length, and applying the method twice returns the input.
			switch (i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 50;
					break;
			}

			ac[i] = (char) (ac[i] ^ key);
			i++;
		}

		return new String(ac);
	}

}
