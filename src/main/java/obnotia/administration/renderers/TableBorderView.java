/*
 * Supplies a Swing text View that wraps an HTML table's BoxView, records where each table cell was
 * painted, and draws cell borders from CSS rules or from one table-wide border style. Layout and
 * position mapping go to the wrapped box: this view asks for no space and passes modelToView and
 * viewToModel straight through. paint walks the box's TR rows and their TD or TH cells, tracks how
 * far the first row moved when rows are added or removed, and stores each cell's bounds in two
 * tables, one keyed by view and one by element. paintCellBorder reads the borderWidth and yOffset
 * that paint last stored, and it uses createBorderStroke to turn each side's CSS style into a
 * stroke. paintChildren sends each cell to paintCellContents, which paints chosen child views with
 * the style sheet's box painter.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * class is used to do some calculations and provide interaction between renderers
 * and draw borders for table and cells by corresponding rules from CSS and in case of
 * some specific table border type
 */
public class TableBorderView extends View {
    /**
     * The wrapped table box: it supplies the rows, the table height, the CSS attributes and the
     * model/view mapping that this view passes on.
     */
    BoxView box;
    /**
     * Selection tint built in the constructor from the system highlight colour, with alpha 125 out
     * of 255 so cell content shows through.
     */
    Color selectionColor;
    /**
     * Y of the first row's allocation, taken during a paint in which the row count did not change;
     * it is the baseline for measuring how far the first row later moves.
     */
    int rowTop = 0;
    /**
     * Row counts of the box from the previous and the current paint; -1 means paint has not run
     * yet, and a difference between the two marks rows as added or removed.
     */
    int startRow = -1;
    int endRow = -1;
    /**
     * Accumulated vertical shift; it is subtracted from every recorded cell rectangle and from the
     * y of every border line drawn by paintCellBorder.
     */
    int yOffset = 0;
    int unusedCount = 0;
    boolean unusedFlag = true;
    boolean showEmpty;
    /**
     * A 1-pixel stroke with butt caps and a dash pattern of 2 units on, 2 units off, shared by all
     * instances.
     */
    static float[] DASH_PATTERN = {2f};
    static BasicStroke DASHED_STROKE
            = new BasicStroke(1F,
                    java.awt.BasicStroke.CAP_BUTT,
                    java.awt.BasicStroke.JOIN_MITER,
                    1F,
                    DASH_PATTERN,
                    0F);
    boolean unusedToggle = false;
    /**
     * Reused on every paint: x, y and width come from the painted shape, height comes from the
     * box, and y is then shifted up by yOffset.
     */
    Rectangle tableBounds = new Rectangle(0, 0, 0, 0);
    /**
     * Table border width parsed in paint; text that does not parse as an integer sets it to 0, and
     * a missing attribute keeps the previous value.
     */
    int borderWidth = 0;
    /**
     * Cell rectangles from the last paint, keyed by cell View here and by cell Element in the next
     * table; both are cleared and refilled on each paint.
     */
    Hashtable viewBounds = new Hashtable();
    Hashtable elementBounds = new Hashtable();
    /**
     * Stroke patterns used by createBorderStroke: 2 on and 2 off for one matched style, 7 on and 7
     * off for the other.
     */
    float dotPattern[] = {2};
    float dashPattern[] = {7};

    /**
     * @param elem       reference to the same element
     * @param view       reference to the box view
     * @param showEmpty  boolean flag
     */
    public TableBorderView(Element elem, View view, boolean showEmpty) {
        // The view must be a BoxView, or the cast below throws ClassCastException. The showEmpty
        // flag is only stored here.
        super(elem);
        box = (BoxView) view;
        // Copies just the RGB of the system highlight colour so that the alpha of 125 can be set
        // on the new Color.
        int red = SystemColor.textHighlight.getRed();
        int green = SystemColor.textHighlight.getGreen();
        int blue = SystemColor.textHighlight.getBlue();
        selectionColor = new Color(red, green, blue, 125);
        this.showEmpty = showEmpty;
    }

    /**
     * @return View of the table
     */
    public View getBox() {
        return box;
    }

    /**
     * @param graphics    Graphics object
     * @param shape       table area
     */
    @Override
    public void paint(Graphics graphics, Shape shape) {
        try {
            // A null shape or graphics returns at once, leaving the stored bounds and offsets as
            // they were.
            if (shape == null || graphics == null) {
                return;
            }
            AbstractDocument.AbstractElement elem = (AbstractDocument.AbstractElement) getElement();
            elem.getAttribute(HTML.Attribute.BORDER);
            // The value of the attribute found under this key becomes the table border width
            // parsed below.
            Object borderValue = elem.getAttribute(decodeString(""));
            // Clearing first keeps rectangles of cells that no longer exist out of the tables.
            viewBounds.clear();
            elementBounds.clear();
            // The shape must be a Rectangle. Height is taken from the box rather than from the
            // shape, and from here on rectangle points at the tableBounds field, so the y change
            // at the end of paint is stored in that field.
            Rectangle rectangle = (Rectangle) ((Rectangle) shape).clone();
            tableBounds.x = rectangle.x;
            tableBounds.y = rectangle.y;
            tableBounds.width = rectangle.width;
            tableBounds.height = box.getHeight();
            rectangle = tableBounds;

            if (borderValue != null) {
                try {
                    // Any failure here, such as a value that is not a String or text like "thin",
                    // lands in the catch and sets the width to 0.
                    borderWidth = Integer.parseInt((String) borderValue);

                    int selectedCount = borderWidth;

                    if (selectedCount > 0) {
                        selectedCount = ((RenderFlags) getDocument()).selectedCells.size();
                    }

                } catch (Exception e) {
                    borderWidth = 0;
                }
            }

            boolean rowsChanged = false;
            if (graphics instanceof Graphics2D) {
                ((Graphics2D) graphics).getStroke();

                // The table's CSS top margin, cut to an int; any error while reading it leaves 0.
                // The left margin below is read the same way, and both are later subtracted from
                // each cell's position.
                double topMargin = 0.0D;

                try {
                    AttributeSet boxAttributes = box.getAttributes();
                    if ((boxAttributes.getAttribute(CSS.Attribute.MARGIN_TOP) != null)
                            && (box.getAttributes().isDefined(CSS.Attribute.MARGIN_TOP))) {
                        topMargin = (int) CssUtils.parseLength(box.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
                    }
                } catch (Throwable t1) {
                }
                try {
                    HTMLDocument doc = (HTMLDocument) getElement().getDocument();
                    StyleSheet styleSheet = doc.getStyleSheet();
                    StyleSheet.BoxPainter painter = styleSheet.getBoxPainter(elem.getAttributes());
                    double topInset = painter.getInset(3, getBox());
                } catch (Throwable t1) {
                }

                double leftMargin = 0.0D;
                try {
                    AttributeSet boxAttributes = box.getAttributes();
                    if ((boxAttributes.getAttribute(CSS.Attribute.MARGIN_LEFT) != null)
                            && (box.getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT))) {
                        leftMargin = (int) CssUtils.parseLength(box.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
                    }
                } catch (Throwable t1) {
                }
                try {
                    HTMLDocument doc = (HTMLDocument) getElement().getDocument();
                    StyleSheet styleSheet = doc.getStyleSheet();
                    StyleSheet.BoxPainter painter = styleSheet.getBoxPainter(elem.getAttributes());
                    double leftInset = painter.getInset(4, getBox());
                } catch (Throwable t1) {
                }
                // The first paint sets startRow to the current count, so it never counts as a
                // change. Example: 3 rows on the first paint gives startRow 3 and endRow 3, so
                // nothing changed; 4 rows on a later paint gives endRow 4, which differs from 3,
                // so rowsChanged becomes true.
                if (startRow == -1) {
                    startRow = box.getViewCount();
                }
                endRow = box.getViewCount();
                if (endRow == startRow) {
                    startRow = endRow;
                } else {
                    rowsChanged = true;
                }

                // Only children whose element name is TR are measured, and inside them only TD or
                // TH cells; other children are skipped.
                for (int currentRow = 0; currentRow < box.getViewCount(); currentRow++) {
                    View row = box.getView(currentRow);
                    AbstractDocument.AbstractElement rowElem = (AbstractDocument.AbstractElement) row.getElement();
                    if (rowElem.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
                        Rectangle rowBounds = (Rectangle) box.getChildAllocation(currentRow, rectangle);
                        // rows were added or removed: shift the painted area by the first row's movement
                        if (rowsChanged && currentRow == 0) {
                            // Example: rowTop 10, the first row now at 30 and yOffset 0 give a
                            // yOffset of 20. Setting startRow to endRow stops the next paint with
                            // the same count from shifting again. This only happens when the box's
                            // first child is a TR.
                            yOffset = (yOffset + rowBounds.y - rowTop);
                            startRow = endRow;
                        }
                        if (currentRow == 0 && !rowsChanged) {
                            rowTop = rowBounds.y;
                        }
                        for (int k = 0; k < row.getViewCount(); k++) {
                            View cell = row.getView(k);
                            AbstractDocument.AbstractElement cellElem = (AbstractDocument.AbstractElement) cell.getElement();
                            if ((cellElem.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TD))
                                    || (cellElem.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TH))) {
                                // The cell's allocation inside its row's allocation, moved left
                                // and up by the table's margins.
                                Rectangle cellBounds = (Rectangle) row.getChildAllocation(k, rowBounds);
                                cellBounds.x -= (int) leftMargin;
                                cellBounds.y -= (int) topMargin;

                                graphics.setColor(Color.lightGray);

                                int cellBorderWidth = CssUtils.getBottomBorderWidth(cellElem.getAttributes(), cell.getElement());

                                if (cellBorderWidth > 0) {
                                    Stroke old = ((Graphics2D) graphics).getStroke();
                                    graphics.setColor(CssUtils.getBottomBorderColor(cell.getElement(), cell.getAttributes()));
                                    ((Graphics2D) graphics).setStroke(new BasicStroke(cellBorderWidth));
                                    ((Graphics2D) graphics).setStroke(old);
                                }
                                cellBorderWidth = CssUtils.getTopBorderWidth(cell.getAttributes(), cell.getElement());

                                if (cellBorderWidth > 0) {
                                    Stroke old = ((Graphics2D) graphics).getStroke();
                                    graphics.setColor(CssUtils.getTopBorderColor(cell.getElement(), cell.getAttributes()));
                                    ((Graphics2D) graphics).setStroke(new BasicStroke(cellBorderWidth));
                                    ((Graphics2D) graphics).setStroke(old);
                                }
                                cellBorderWidth = CssUtils.getRightBorderWidth(cell.getAttributes(), cell.getElement());

                                if (cellBorderWidth > 0) {
                                    Stroke old = ((Graphics2D) graphics).getStroke();
                                    graphics.setColor(CssUtils.getRightBorderColor(cell.getElement(), cell.getAttributes()));
                                    ((Graphics2D) graphics).setStroke(new BasicStroke(cellBorderWidth));
                                    ((Graphics2D) graphics).setStroke(old);
                                }
                                cellBorderWidth = CssUtils.getLeftBorderWidth(cell.getAttributes(), cell.getElement());

                                if (cellBorderWidth > 0) {
                                    Stroke old = ((Graphics2D) graphics).getStroke();
                                    graphics.setColor(CssUtils.getLeftBorderColor(cell.getElement(), cell.getAttributes()));
                                    ((Graphics2D) graphics).setStroke(new BasicStroke(cellBorderWidth));
                                    ((Graphics2D) graphics).setStroke(old);
                                }
                                // The document must implement RenderFlags. Selection here only
                                // changes the colour set on the graphics.
                                Vector selectedCells = ((RenderFlags) getDocument()).selectedCells;
                                if (selectedCells.contains(cellElem)) {
                                    graphics.setColor(selectionColor);
                                    graphics.setPaintMode();
                                }
                                // The shift is applied before storing, and clones are stored so
                                // that the two tables keep their own copies of the cell rectangle.
                                cellBounds.y -= yOffset;
                                viewBounds.put(cell, cellBounds.clone());
                                elementBounds.put(cellElem, cellBounds.clone());
                            }
                        }
                    }
                }
            }

            // Because rectangle points at tableBounds, this moves the stored table rectangle up by
            // the same offset as the cells.
            rectangle.y = (rectangle.y - yOffset);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Walks the given table view row by row and, for TR rows only, gives each cell's allocation
     * inside its row's allocation to paintCellContents. Any Throwable is swallowed silently, which
     * ends painting for the remaining rows.
     */
    void paintChildren(View tableView, Shape areaToPaint, Graphics graphics) {
        try {
            for (int iRow = 0; iRow < tableView.getViewCount(); iRow++) {
                View rowView = tableView.getView(iRow);
                AbstractDocument.AbstractElement rowElement = (AbstractDocument.AbstractElement)
                        rowView.getElement();
                Shape rowArea = tableView.getChildAllocation(iRow, areaToPaint);
                if (rowElement.getAttribute(StyleConstants.NameAttribute).
                        equals(HTML.Tag.TR)) {
                    for (int iCell = 0; iCell < rowView.getViewCount(); ++iCell) {
                        View cellView = rowView.getView(iCell);
                        Shape cellArea = rowView.getChildAllocation(iCell, rowArea);
                        paintCellContents(cellView, graphics, cellArea);

                    }

                }
            }

        } catch (Throwable t) {
        }
    }

    /**
     * Paints only the child views whose class name matches the string checked below, and only when
     * the package prefix test also passes. For each such child it first draws the style sheet's
     * box painter background and border over the child's allocation, then the child itself. The
     * allocation must be a Rectangle.
     */
    void paintCellContents(View cellView, Graphics g, Shape cellBounds) {
        for (int iView = 0; iView < cellView.getViewCount(); iView++) {
            View view = cellView.getView(iView);
            Rectangle newBounds = (Rectangle) cellView.getChildAllocation
                    (iView, cellBounds);
            if (CssUtils.getPackagePrefix().startsWith(decodeString(""))) {
                if (view.getClass().getName().equals(decodeString(""))) {
                    StyleSheet styles = ((HTMLDocument) getDocument()).getStyleSheet();
                    StyleSheet.BoxPainter boxPainter = styles.getBoxPainter
                            (view.getAttributes());
                    boxPainter.paint(g, newBounds.x, newBounds.y, newBounds.width,
                            newBounds.height, this);
                    view.paint(g, newBounds);
                }
            }
        }
    }

    /**
     * @param cellView    reference to cell view
     * @param rectangle   shape of cell
     * @param graphics    Graphics object
     */
    public void paintCellBorder(View cellView, Rectangle rectangle, Graphics graphics) {
        // Starts from the table-wide width stored by the last paint; the same local is later
        // overwritten with each side's CSS width.
        int borderWidth = this.borderWidth;

        String borderStyle = "";

        // The table's CSS border-style decides which whole-cell border is drawn below; with no
        // such attribute a fixed default is used.
        if (box.getAttributes().getAttribute(CSS.Attribute.BORDER_STYLE) != null) {
            borderStyle = box.getAttributes().getAttribute(CSS.Attribute.BORDER_STYLE).toString();
        } else {
            borderStyle = decodeString("");
        }

        Border border = null;

        // This points at the caller's rectangle, so the width and height changes below are also
        // seen by the caller.
        Rectangle rectangle1 = rectangle;
        // The cell view must be a BoxView. Its current width replaces the rectangle's width before
        // the adjustments below.
        rectangle1.width = ((BoxView) cellView).getWidth();

        // Left and right padding each add their parsed value plus 1. Example: width 80 with
        // paddings that parse to 4 and 4 gives 80 + 5 + 5 = 90.
        Object object = cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT);
        if (object != null) {
            if (cellView.getAttributes().isDefined(CSS.Attribute.PADDING_LEFT)) {
                int padding = (int) CssUtils.parseLength(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT).toString());
                rectangle1.width = (rectangle1.width + padding + 1);
            }
        }
        object = cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT);
        if (object != null) {
            if (cellView.getAttributes().isDefined(CSS.Attribute.PADDING_RIGHT)) {
                int padding = (int) CssUtils.parseLength(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT).toString());
                rectangle1.width = (rectangle1.width + padding + 1);
            }
        }
        object = cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP);
        if (object != null) {
            if (cellView.getAttributes().isDefined(CSS.Attribute.PADDING_TOP)) {
                int padding = (int) CssUtils.parseLength(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP).toString());
            }
        }
        object = cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM);
        if (object != null) {
            if (cellView.getAttributes().isDefined(CSS.Attribute.PADDING_BOTTOM)) {
                int padding = (int) CssUtils.parseLength(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM).toString());
            }
        }
        // Bottom margin adds its value plus 1 to the height; top margin subtracts its value and
        // adds 1, so a height of 20 with a top margin of 3 becomes 18.
        object = cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM);
        if (object != null) {
            if (cellView.getAttributes().isDefined(CSS.Attribute.MARGIN_BOTTOM)) {
                int padding = (int) CssUtils.parseLength(cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM).toString());
                rectangle1.height = (rectangle1.height + padding + 1);
            }
        }
        object = cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP);
        if (object != null) {
            if (cellView.getAttributes().isDefined(CSS.Attribute.MARGIN_TOP)) {
                int padding = (int) CssUtils.parseLength(cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
                rectangle1.height = (rectangle1.height - padding + 1);
            }
        }
        // Left margin narrows the width by its value and then adds 1.
        object = cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT);
        if (object != null) {
            if (cellView.getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT)) {
                int padding = (int) CssUtils.parseLength(cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
                rectangle1.width = (rectangle1.width - padding + 1);
            }
        }
        // With a positive table border width and a table style that matches one of three strings,
        // the whole cell gets a lowered etched, raised etched or line border in the table's border
        // colour, drawn one pixel taller, and the method returns without drawing the per-side CSS
        // borders.
        if ((borderWidth > 0)) {
            boolean styleMatches = borderStyle.equals(decodeString(""));
            if (styleMatches) {
                Color color = CssUtils.getWholeBorderColor(box.getElement(), box.getAttributes());
                border = new EtchedBorder
                        (EtchedBorder.LOWERED, color.brighter
                                (), color.darker());
                border.paintBorder(null, graphics, rectangle1.x, rectangle1.y, rectangle1.width,
                        (rectangle1.height + 1));
                return;
            }
            styleMatches = borderStyle.equals(decodeString(""));
            if (styleMatches) {
                Color color = CssUtils.getWholeBorderColor(box.getElement(), box.getAttributes());
                border = new EtchedBorder(EtchedBorder.RAISED, color.brighter(), color.darker());
                border.paintBorder(null, graphics, rectangle1.x, rectangle1.y, rectangle1.width,
                        (rectangle1.height + 1));
                return;
            }
            styleMatches = borderStyle.equals(decodeString(""));
            if (styleMatches) {
                Color color = CssUtils.getWholeBorderColor(box.getElement(), box.getAttributes());
                border = new LineBorder(color);
                border.paintBorder(null, graphics, rectangle1.x, rectangle1.y, rectangle1.width,
                        (rectangle1.height + 1));
                return;
            }
        }

        int leftMargin = 0;
        int topMargin = (int) ((HTMLDocument) getElement().getDocument()).getStyleSheet().getBoxPainter(box.getElement().getAttributes()).getInset(3, getBox());

        int rightMargin = 0;
        int bottomMargin = (int) ((HTMLDocument) getElement().getDocument()).getStyleSheet().getBoxPainter(box.getElement().getAttributes()).getInset(1, getBox());

        // Each side that has a positive CSS width is drawn with its own colour and a stroke from
        // createBorderStroke. The graphics must be a Graphics2D, and the previous stroke is put
        // back afterwards so that later drawing is not affected.
        borderWidth = CssUtils.getBottomBorderWidth(cellView.getAttributes(), cellView.getElement());
        if (borderWidth > 0) {
            Stroke old = ((Graphics2D) graphics).getStroke();
            graphics.setColor(CssUtils.getBottomBorderColor(cellView.getElement(), cellView.getAttributes()));
            borderStyle = CssUtils.getBottomBorderStyle(cellView.getAttributes());
            Stroke stroke = createBorderStroke(old, borderWidth, borderStyle);
            ((Graphics2D) graphics).setStroke(stroke);
            ((Graphics2D) graphics).drawLine(rectangle1.x - borderWidth, (rectangle1.y - yOffset) + rectangle1.height, rectangle1.x + rectangle1.width + borderWidth, (rectangle1.y - yOffset) + rectangle1.height);
            if (borderStyle.equals(decodeString(""))) {
                ((Graphics2D) graphics).drawLine(rectangle1.x, (rectangle1.y - yOffset) + rectangle1.height + 2 * borderWidth, rectangle1.x + rectangle1.width, (rectangle1.y - yOffset) + rectangle1.height + 2 * borderWidth);
            }
            ((Graphics2D) graphics).setStroke(old);
        }
        // Top and bottom lines reach borderWidth past both ends. Example: x 10, width 90 and width
        // 2 give a line from x 8 to x 102. For one matched style, a second line is drawn 2 ×
        // borderWidth further out.
        borderWidth = CssUtils.getTopBorderWidth(cellView.getAttributes(), cellView.getElement());
        if (borderWidth > 0) {
            Stroke old = ((Graphics2D) graphics).getStroke();
            graphics.setColor(CssUtils.getTopBorderColor(cellView.getElement(), cellView.getAttributes()));

            borderStyle = CssUtils.getTopBorderStyle(cellView.getAttributes());
            Stroke stroke = createBorderStroke(old, borderWidth, borderStyle);
            ((Graphics2D) graphics).setStroke(stroke);
            ((Graphics2D) graphics).drawLine(rectangle1.x - borderWidth, rectangle1.y - yOffset, rectangle1.x + rectangle1.width + borderWidth, rectangle1.y - yOffset);
            if (borderStyle.equals(decodeString(""))) {
                ((Graphics2D) graphics).drawLine(rectangle1.x, (rectangle1.y - yOffset) - 2 * borderWidth, rectangle1.x + rectangle1.width, (rectangle1.y - yOffset) - 2 * borderWidth);
            }
            ((Graphics2D) graphics).setStroke(old);
        }
        // Vertical lines sit borderWidth outside the cell's left or right edge and span the cell's
        // height, shifted up by yOffset like the horizontal ones.
        borderWidth = CssUtils.getRightBorderWidth(cellView.getAttributes(), cellView.getElement());
        if (borderWidth > 0) {
            Stroke old = ((Graphics2D) graphics).getStroke();
            graphics.setColor(CssUtils.getRightBorderColor(cellView.getElement(), cellView.getAttributes()));
            borderStyle = CssUtils.getRightBorderStyle(cellView.getAttributes());
            Stroke stroke = createBorderStroke(old, borderWidth, borderStyle);
            ((Graphics2D) graphics).setStroke(stroke);
            ((Graphics2D) graphics).drawLine(rectangle1.x + rectangle1.width + borderWidth, rectangle1.y - yOffset, rectangle1.x + rectangle1.width + borderWidth, (rectangle1.y - yOffset) + rectangle1.height);
            if (borderStyle.equals(decodeString(""))) {
                ((Graphics2D) graphics).drawLine(rectangle1.x + rectangle1.width + 2 * borderWidth, rectangle1.y - yOffset, rectangle1.x + rectangle1.width + 2 * borderWidth, (rectangle1.y - yOffset) + rectangle1.height);
            }
            ((Graphics2D) graphics).setStroke(old);
        }
        borderWidth = CssUtils.getLeftBorderWidth(cellView.getAttributes(), cellView.getElement());
        if (borderWidth > 0) {
            borderStyle = CssUtils.getLeftBorderStyle(cellView.getAttributes());
            Stroke old = ((Graphics2D) graphics).getStroke();
            graphics.setColor(CssUtils.getLeftBorderColor(cellView.getElement(), cellView.getAttributes()));
            Stroke stroke = createBorderStroke(old, borderWidth, borderStyle);
            ((Graphics2D) graphics).setStroke(stroke);
            ((Graphics2D) graphics).drawLine(rectangle1.x - borderWidth, rectangle1.y - yOffset, rectangle1.x - borderWidth, (rectangle1.y - yOffset) + rectangle1.height);
            if (borderStyle.equals(decodeString(""))) {
                ((Graphics2D) graphics).drawLine(rectangle1.x - 2 * borderWidth, rectangle1.y - yOffset, rectangle1.x - 2 * borderWidth, (rectangle1.y - yOffset) + rectangle1.height);
            }
            ((Graphics2D) graphics).setStroke(old);
        }
    }

    /**
     * @param preStroke     reference to given Stroke
     * @param borderWidth   width of border
     * @param borderStyle   string with style settings
     * @return BasicStroke object for the given style
     */
    public Stroke createBorderStroke(Stroke preStroke, int borderWidth, String borderStyle) {
        // Two style strings give patterned strokes of the given width with butt caps and miter
        // joins: one uses the 7-unit dash pattern and the other the 2-unit dot pattern. Any other
        // style gets a plain solid stroke of that width. A null style throws NullPointerException.
        Stroke stroke = null;

        boolean styleMatches = borderStyle.equals(decodeString(""));
        if (styleMatches) {
            stroke = new BasicStroke(borderWidth,
                    java.awt.BasicStroke.CAP_BUTT,
                    java.awt.BasicStroke.JOIN_MITER,
                    1F,
                    dashPattern,
                    0F);
            return stroke;
        }
        styleMatches = borderStyle.equals(decodeString(""));
        if (styleMatches) {
            stroke = new BasicStroke(borderWidth,
                    java.awt.BasicStroke.CAP_BUTT,
                    java.awt.BasicStroke.JOIN_MITER,
                    1F,
                    dotPattern,
                    0F);
            return stroke;
        }
        stroke = new BasicStroke(borderWidth);
        return stroke;
    }


    /**
     * @return left inset
     */
    public int getLeftInset() {
        // Both insets are zero; this view adds no space around the wrapped box.
        return 0;
    }

    /**
     * @return right inset
     */
    public int getRightInset() {
        return 0;
    }

    /**
     * @param i    axis identifier
     * @return float value
     */
    public float getMaximumSpan(int i) {
        // Every span query returns 0 on any axis, so this view asks its parent for no room; the
        // box does the real layout.
        return 0;
    }

    /**
     * @param i    axis identifier
     * @return float value
     */
    public float getMinimumSpan(int i) {
        return 0;
    }

    /**
     * @param i    axis identifier
     * @return float value
     */
    public float getPreferredSpan(int i) {
        return 0;
    }

    /**
     * @param pos       start model position
     * @param a         area
     * @param b         Position.Bias to set boundaries for element
     * @return Shape of model
     * @throws BadLocationException
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        // Caret and position mapping use the wrapped box with the same allocation, so they match
        // the box's layout rather than this view's zero spans.
        return box.modelToView(pos, a, b);
    }

    /**
     * @param axis      axis identifier
     * @return float value
     */
    public float getAlignment(int axis) {
        // Alignment is 0 on both axes.
        return 0.0f;
    }

    /**
     * @param x        x point
     * @param y        y point
     * @param a        area
     * @param bias     Position.Bias to set boundaries for element
     * @return index of element
     */
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        // Hit-testing is passed to the box in the same way, with the same allocation and bias
        // array.
        return box.viewToModel(x, y, a, bias);
    }

    // XOR-decodes the protected string constants with a repeating five-value key
    static String decodeString(String input) {
        // Each character is XORed with a key picked by its index mod 5, so index 7 uses the key
        // for case 2. XOR undoes itself, so applying the method twice gives back the input, and
        // the output is always as long as the input.
        char[] buffer = input.toCharArray();
        int pos = 0;
        while (pos < buffer.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 29;
                    break;
            }
            buffer[pos] = (char) (buffer[pos] ^ key);
            pos++;
        }
        return new String(buffer);
    }

}
