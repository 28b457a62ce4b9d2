/*
 * Turns one Swing HTML view of a table, row, cell or selectable block into page-content text made
 * of numbers and decoded tokens: an optional background fill, a border color, then up to four edge
 * lines. The constructor settles the stored bounds. renderCell works on a view and rectangle
 * passed in and returns bare content. toPdfString and renderCellRounded read the stored view and
 * bounds and wrap their content with a header holding the inherited serial and the content's byte
 * length. All three scale view coordinates by the owning document's scale, offset them by the page
 * format's imageable origin and flip y against the page height, and each catches any Throwable,
 * prints it and returns an empty string.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.CssBackgroundPainter;
import obnotia.administration.renderers.CssBlockView;
import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.HtmlTableView;
import obnotia.administration.renderers.TableRowView;
import obnotia.administration.renderers.SelectableBlockView;

/**
 * Uses the inherited view, bounds and serial members; within this class only the constructor
 * assigns bounds, and toPdfString and renderCellRounded read it.
 */
class PdfCellRenderer extends PdfTextElement {
	/**
	 * Compared by equals against decoded names; when it matches, the top and bottom CSS edges are
	 * not drawn and block and table views try the border-attribute fallback instead. The left and
	 * right edges do not test it. Package-private, so code in the package can set it after
	 * construction.
	 */
	String className;
	/**
	 * Chooses between two edge geometries in renderCell and toPdfString: false draws lines on the
	 * cell outline, true shifts them by the border widths. In toPdfString it also moves the
	 * background rectangle one unit in. renderCellRounded never reads it. The constructor sets it
	 * to false.
	 */
	boolean skipLines;

	/**
	 * Kept to reach the owning document through PdfPage.getDocument, which supplies scale,
	 * pageFormat and pageHeight for every coordinate below.
	 */
	private final PdfPage page;

	/**
	 * Passes page, view and rectangle to the superclass. For selectable block views it then
	 * replaces bounds with the rectangle moved in by the view's insets, unless one of the
	 * grandparent checks returns first. Example: (10, 20, 100, 50) with left inset 3, top inset 2
	 * and bottom inset 4 becomes (13, 22, 97, 46); the width loses only the left inset and the
	 * height only the bottom inset. Both checks call getParent twice, so such a view needs two
	 * ancestor views.
	 */
	PdfCellRenderer(PdfPage page, View vw, Rectangle bnds) {
		super(page, vw, bnds);

		this.page = page;

		className = xorDecode("");
		skipLines = false;

		// Only selectable block views expose the insets used below; any other view returns here
		// and bounds is not replaced.
		if (!(vw instanceof SelectableBlockView))
			return;

		// Reads a decoded attribute from the grandparent's element attributes; when it is present
		// and its text equals a decoded value, the constructor returns and no insets are applied.
		if (vw.getParent().getParent().getElement().getAttributes().getAttribute(xorDecode("")) != null)
			if (vw.getParent().getParent().getElement().getAttributes().getAttribute(xorDecode(""))
				.toString()
				.equals(xorDecode("")))
				return;

		// Same test against the grandparent view's own attribute set rather than its element's, so
		// a match found there also stops the inset.
		if (vw.getParent().getParent().getAttributes().getAttribute(xorDecode("")) != null)
			if (vw.getParent().getParent().getAttributes().getAttribute(xorDecode(""))
				.toString()
				.equals(xorDecode("")))
				return;

		// Shrink the bounds by the block view's own offsets.
		bounds =
			new Rectangle(
				bnds.x + ((SelectableBlockView) vw).getLeftInset(),
				bnds.y + ((SelectableBlockView) vw).getTopInset(),
				bnds.width - ((SelectableBlockView) vw).getLeftInset(),
				bnds.height - ((SelectableBlockView) vw).getBottomInset());
	}

	/**
	 * Builds content for the view and rectangle given as arguments, not the stored fields, and
	 * returns it without the header and length wrapper. It adjusts the rectangle by view type,
	 * maps it to page coordinates, writes the background color, then draws edges as toPdfString
	 * does. The rectangle is reassigned to new Rectangle objects, so the caller's instance is not
	 * modified.
	 */
	String renderCell(View vw, Rectangle bnds) {
		try {
			String cellContent = "";

			// Define background.
			Object bCl = vw.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
			// Background lookup order is CSS background-color, then the CSS background shorthand,
			// then the element's HTML bgcolor; the first non-null value wins.
			if (bCl == null)
				bCl = vw.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
			// HTML bgcolor is taken only when the element's set both returns a value for it and
			// reports containing that same name and value pair.
			if (bCl == null)
				if (vw.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null)
					if (vw.getElement()
						.getAttributes()
						.containsAttribute(
						HTML.Attribute.BGCOLOR,
						vw.getElement().getAttributes().getAttribute(
							HTML.Attribute.BGCOLOR)))
						bCl = vw.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);

			// Border widths of the view.
			int leftMargin = CssUtils.getLeftBorderWidth(vw.getAttributes(), vw.getElement());
			int topMargine = CssUtils.getTopBorderWidth(vw.getAttributes(), vw.getElement());
			int bottonMargine = CssUtils.getBottomBorderWidth(vw.getAttributes(), vw.getElement());
			int rightMargin = CssUtils.getRightBorderWidth(vw.getAttributes(), vw.getElement());

			// The painter's backgroundColor only decides whether a fill color is written; the
			// color actually written is parsed again from bCl below.
			CssBackgroundPainter pt =
				new CssBackgroundPainter(vw.getAttributes(), ((HTMLDocument) vw.getDocument()).getStyleSheet(), vw);
			Color eCl = pt.backgroundColor;

			// Table views grow outward by their own border widths: left and right widths are added
			// to the width, top and bottom to the height, and the top edge moves up by half the
			// top width. Example: left 2, top 4, bottom 4, right 2 turn (10, 10, 100, 50) into (8,
			// 8, 104, 58).
			if (vw instanceof HtmlTableView) {
				bnds =
					new Rectangle(
						bnds.x - leftMargin,
						bnds.y - (topMargine / 2),
						bnds.width + rightMargin + leftMargin,
						bnds.height + bottonMargine + topMargine);
			} else if (vw instanceof TableRowView) {
				// Rows shrink inward by their parent view's border widths instead of their own.
				int parentLeft = CssUtils.getLeftBorderWidth(vw.getParent().getAttributes(), vw.getParent().getElement());
				int parentTop = CssUtils.getTopBorderWidth(vw.getParent().getAttributes(), vw.getParent().getElement());
				int parentBottom = CssUtils.getBottomBorderWidth(vw.getParent().getAttributes(), vw.getParent().getElement());
				int parentRight = CssUtils.getRightBorderWidth(vw.getParent().getAttributes(), vw.getParent().getElement());
				// Each parent width above 1 loses one unit, so 3 becomes 2 while 0 and 1 are kept;
				// the four tests apply this per side.
				if (parentLeft > 1) {
					parentLeft--;
				}
				if (parentTop > 1) {
					parentTop--;
				}
				if (parentBottom > 1) {
					parentBottom--;
				}
				if (parentRight > 1) {
					parentRight = parentRight - 1;
				}
				// Example: parent widths all 3, reduced to 2, turn (10, 10, 100, 50) into (12, 11,
				// 96, 46); y moves by only half the top width, using integer division.
				bnds =
					new Rectangle(
						bnds.x + parentLeft,
						bnds.y + (parentTop / 2),
						bnds.width - parentRight - parentLeft,
						bnds.height - parentBottom - parentTop);
			} else if (vw instanceof SelectableBlockView) {
				// Selectable block views use the grandparent's border widths, with the same
				// reduce-by-one rule as rows.
				int parentLeft =
					CssUtils.getLeftBorderWidth(
						vw.getParent().getParent().getAttributes(), vw.getParent().getParent().getElement());
				int parentTop =
					CssUtils.getTopBorderWidth(
						vw.getParent().getParent().getAttributes(), vw.getParent().getParent().getElement());
				int parentBottom =
					CssUtils.getBottomBorderWidth(
						vw.getParent().getParent().getAttributes(), vw.getParent().getParent().getElement());
				int parentRight =
					CssUtils.getRightBorderWidth(
						vw.getParent().getParent().getAttributes(), vw.getParent().getParent().getElement());
				if (parentLeft > 1) {
					parentLeft--;
				}
				if (parentTop > 1) {
					parentTop--;
				}
				if (parentBottom > 1) {
					parentBottom--;
				}
				if (parentRight > 1) {
					parentRight = parentRight - 1;
				}
				// Unlike the row case, y moves by the full reduced top width: widths of 3 turn
				// (10, 10, 100, 50) into (12, 12, 96, 46).
				bnds =
					new Rectangle(
						bnds.x + parentLeft,
						bnds.y + parentTop,
						bnds.width - parentRight - parentLeft,
						bnds.height - parentBottom - parentTop);
			}
			// Page x is the scaled view x plus the imageable left edge. Example: x 40, scale 0.5
			// and imageable x 36 give 56.
			double x =
				bnds.x * PdfPage.getDocument(page).scale
					+ PdfPage.getDocument(page).pageFormat.getImageableX();
			// Reduces to pageHeight minus the imageable y cut to an int, minus the scaled view y,
			// so downward view y becomes upward page y. Example: pageHeight 842, imageable y 36.7
			// (cut to 36), view y 100 and scale 0.5 give 842 - 36 - 50 = 756.
			double y =
				PdfPage.getDocument(page).pageFormat.getImageableHeight()
					+ (-(int) PdfPage.getDocument(page).pageFormat.getImageableY()
						+ PdfPage.getDocument(page).pageHeight
						- (PdfPage.getDocument(page).pageFormat.getImageableHeight()
							+ bnds.y * PdfPage.getDocument(page).scale));
			// A fill color is written only when the painter found a background. Each channel goes
			// from 0..255 to 0..1, and the triplet is written twice around decoded tokens, as in
			// colorToPdf.
			if (eCl != null) {
				// bCl has to be non-null and parseable here: if the painter reports a color that
				// none of the three lookups found, toString or getRed throws and the catch returns
				// an empty string.
				eCl = ((HTMLDocument) vw.getDocument()).getStyleSheet().stringToColor(bCl.toString());
				double r = eCl.getRed() / 255.0;
				double g = eCl.getGreen() / 255.0;
				double b = eCl.getBlue() / 255.0;
				cellContent =
					cellContent + "" + r + " " + g + " " + b + xorDecode("") + r + " " + g + " " + b
						+ xorDecode("");

				if ((new StringBuffer().append(bnds.height * PdfPage.getDocument(page).scale).append("")
					.toString().indexOf("") == -1)
					&& skipLines) {
				}
			}

			// Cell height in page units; edges run from y down to y minus this value.
			double cellHeight = bnds.height * PdfPage.getDocument(page).scale;
			String text = new StringBuffer().append(cellHeight).append("").toString();
			if (text.indexOf("") == -1) {
				//Define Cell general Border first.
				Object someColor = CssUtils.getBorderColor(vw.getElement(), vw.getAttributes());
				// Without a CSS border color, table cells get a lighter gray when the element two
				// levels up carries an HTML border attribute, and otherwise the view's CSS
				// border-color.
				if (someColor == null) {
					if (CssUtils.isTag(vw.getElement(), HTML.Tag.TD)
						|| CssUtils.isTag(vw.getElement(), HTML.Tag.TH)) {
						if (vw
							.getElement()
							.getParentElement()
							.getParentElement()
							.getAttributes()
							.getAttribute(HTML.Attribute.BORDER) != null)
							someColor = Color.gray.brighter();
						else
							someColor = vw.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
					}
				}
				// The last fallback is the CSS background value, so a cell with a background but
				// no border color still enters the edge pass below.
				if (someColor == null)
					someColor = vw.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
				// A Color object is written as it is. A String is parsed by the style sheet; if
				// parsing fails, it becomes black when it equals a decoded keyword ignoring case,
				// and white otherwise. Any other type writes no color but still lets the edges
				// below run.
				if (someColor != null) {
					if (someColor instanceof Color) {
						cellContent = cellContent + colorToPdf((Color) someColor);
					} else if (someColor instanceof String) {
						Color tempCol =
							((HTMLDocument) vw.getDocument()).getStyleSheet().stringToColor(
								someColor.toString());

						if (tempCol != null)
							cellContent = cellContent + colorToPdf(tempCol);
						else if (((String) someColor).equalsIgnoreCase(xorDecode("")))
							cellContent = cellContent + colorToPdf(Color.black);
						else
							cellContent = cellContent + colorToPdf(Color.white);
					}
				}
				// The four edges are drawn only when some border or background color was found;
				// each edge can then switch to its own color.
				if (someColor != null) {
					// Top border.
					String lineStyle = CssUtils.getTopBorderStyle(vw.getAttributes());
					// A missing style becomes a decoded default, so the equalsIgnoreCase tests
					// below never receive null.
					if (lineStyle == null)
						lineStyle = xorDecode("");

					Color c = CssUtils.getTopBorderColor(vw.getElement(), vw.getAttributes());
					// CssUtils.NO_COLOR is compared by identity, so only that exact object is
					// skipped; a null edge color writes nothing.
					if (c != null && c != CssUtils.NO_COLOR) {
						cellContent = cellContent + colorToPdf(c);
					}

					// The top edge is drawn from CSS only when its width is positive, className
					// does not match the decoded name, and the style is neither of two decoded
					// values; otherwise block and table views try the border attribute.
					if (topMargine > 0
						&& (!className.equals(
							xorDecode("")))
						&& !lineStyle.equalsIgnoreCase(
							xorDecode(""))
						&& !lineStyle.equalsIgnoreCase(
							xorDecode(""))) {
						// Default geometry is a line from (x, y) to (x + scaled width, y) whose
						// width is the CSS width minus 0.5, so a top width of 2 draws 1.5.
						if (!skipLines) {
							cellContent =
								cellContent
									+ (topMargine - 0.5)
									+ xorDecode("") + ""
									+ " " + x + " " + y + xorDecode("") + (x + PdfPage.getDocument(page).scale
									* bnds.width) + " "
									+ y + xorDecode("");
						} else {
							// skipLines geometry uses the full top width, moves the line down by
							// that width and left by the left width, and shortens it by the left
							// and right widths. These widths are subtracted unscaled from scaled
							// coordinates.
							cellContent =
								cellContent
									+ topMargine
									+ xorDecode("") + "" + " " + (x - leftMargin) + " "
									+ (y - topMargine) + xorDecode("")
									+ (x + PdfPage.getDocument(page).scale * bnds.width - leftMargin - rightMargin)
									+ " " + (y - topMargine) + xorDecode("");
						}
					} else if (vw instanceof SelectableBlockView || vw instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						// Border-attribute source: block views use the grandparent element's HTML
						// border; tables use their own element's HTML border, then its CSS border.
						if (vw instanceof SelectableBlockView) {
							borderValue =
								vw.getParent().getParent().getElement().getAttributes().getAttribute(
									HTML.Attribute.BORDER);
						} else {
							borderValue =
								vw.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue =
									vw.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						// The CSS border value is cast to String. If it equals a decoded keyword
						// and the view defines CSS border (or, for block views, the grandparent
						// does), the attribute is dropped and no fallback edge is drawn.
						Object tempObject = CssUtils.getCssValue(vw.getAttributes(), CSS.Attribute.BORDER);

						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (vw.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (vw instanceof SelectableBlockView)
									if (vw
										.getParent()
										.getParent()
										.getAttributes()
										.isDefined(CSS.Attribute.BORDER))
										borderValue = null;

						// The attribute text is parsed to a length, and a result of zero or less
						// draws nothing.
						if (borderValue != null) {
							float borderWidth =
								CssUtils.parseLength(borderValue.toString());

							if (borderWidth > 0) {
								// Block views are clamped to 2 and the drawn width is one less:
								// border "3" gives a line of width 1 on a block view and width 2
								// on a table.
								if (vw instanceof SelectableBlockView && borderWidth > 2)
									borderWidth = 2;

								cellContent =
									cellContent
										+ (borderWidth - 1)
										+ xorDecode("") + "" + " " + x + " "
										+ y + xorDecode("")
										+ (x + PdfPage.getDocument(page).scale * bnds.width)
										+ " " + y
										+ xorDecode("");
							}
						}
					}

					// Bottom border.
					lineStyle = CssUtils.getBottomBorderStyle(vw.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					c = CssUtils.getBottomBorderColor(vw.getElement(), vw.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR) {
						cellContent = cellContent + colorToPdf(c);
					}

					// The bottom edge repeats the top edge's tests, including the className check,
					// using the bottom width and style.
					if (bottonMargine > 0
						&& (!className.equals(
							xorDecode("")))
						&& !lineStyle.equalsIgnoreCase(
							xorDecode(""))
						&& !lineStyle.equalsIgnoreCase(
							xorDecode(""))) {
						if (!skipLines) {
							// The default bottom line runs along y minus cellHeight over the same
							// x span as the top line, with width minus 0.5.
							cellContent =
								cellContent
									+ (bottonMargine - 0.5)
									+ xorDecode("") + ""
									+ " " + x + " " + (y - cellHeight) + xorDecode("")
									+ (x + PdfPage.getDocument(page).scale * bnds.width) + " "
									+ (y - cellHeight)
									+ xorDecode("");
						} else {
							// The skipLines bottom line uses width minus 1, is raised by the
							// bottom width and is narrowed like the top line.
							cellContent =
								cellContent
									+ (bottonMargine - 1)
									+ xorDecode("") + "" + " " + (x - leftMargin) + " "
									+ (y - cellHeight + bottonMargine) + xorDecode("")
									+ (x + PdfPage.getDocument(page).scale * bnds.width - leftMargin - rightMargin)
									+ " "
									+ (y - cellHeight + bottonMargine) + xorDecode("");
						}
					} else if (vw instanceof SelectableBlockView || vw instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						// Same fallback source and rules as the top edge, with the line placed at
						// y minus cellHeight.
						if (vw instanceof SelectableBlockView) {
							borderValue =
								vw.getParent().getParent().getElement().getAttributes().getAttribute(
									HTML.Attribute.BORDER);
						} else {
							borderValue =
								vw.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue =
									vw.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(vw.getAttributes(), CSS.Attribute.BORDER);
						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (vw.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (vw instanceof SelectableBlockView)
									if (vw
										.getParent()
										.getParent()
										.getAttributes()
										.isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						if (borderValue != null) {
							float borderWidth =
								CssUtils.parseLength(borderValue.toString());
							if (borderWidth > 0) {
								if (vw instanceof SelectableBlockView && borderWidth > 2)
									borderWidth = 2;
								cellContent =
									cellContent
										+ (borderWidth - 1)
										+ xorDecode("") + "" + " " + x + " "
										+ (y - cellHeight) + xorDecode("")
										+ (x + PdfPage.getDocument(page).scale * bnds.width) + " "
										+ (y - cellHeight) + xorDecode("");
							}
						}
					}

					// Left border.
					lineStyle = CssUtils.getLeftBorderStyle(vw.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					c = CssUtils.getLeftBorderColor(vw.getElement(), vw.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR) {
						cellContent = cellContent + colorToPdf(c);
					}

					// The left and right edges have no className test; only the width and the two
					// style exclusions decide.
					if (leftMargin > 0
						&& (!lineStyle.equalsIgnoreCase(
							xorDecode("")))
						&& !lineStyle.equalsIgnoreCase(
							xorDecode(""))) {
						if (!skipLines) {
							// A vertical line at x from y down to y minus cellHeight, with width
							// minus 0.5.
							cellContent =
								cellContent
									+ (leftMargin - 0.5)
									+ xorDecode("") + "" + " " + x + " " + y + xorDecode("") + x + " " + (y - cellHeight)
									+ xorDecode("");
						} else {
							// The skipLines left line uses width minus 1, moves left by the left
							// width, and pulls each end in by half the top width with integer
							// division; a top width of 3 pulls each end in by 1.
							cellContent =
								cellContent
									+ (leftMargin - 1)
									+ xorDecode("") + "" + " " + (x - leftMargin) + " "
									+ (y - topMargine / 2) + xorDecode("") + (x - leftMargin) + " "
									+ (y - cellHeight + topMargine / 2)
									+ xorDecode("");
						}
					} else if (vw instanceof SelectableBlockView || vw instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						// The fallback left line spans the full cell height at x.
						if (vw instanceof SelectableBlockView) {
							borderValue =
								vw.getParent().getParent().getElement().getAttributes().getAttribute(
									HTML.Attribute.BORDER);
						} else {
							borderValue =
								vw.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue =
									vw.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(vw.getAttributes(), CSS.Attribute.BORDER);
						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (vw.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (vw instanceof SelectableBlockView)
									if (vw
										.getParent()
										.getParent()
										.getAttributes()
										.isDefined(CSS.Attribute.BORDER))
										borderValue = null;

						if (borderValue != null) {
							float borderWidth =
								CssUtils.parseLength(borderValue.toString());
							if (borderWidth > 0) {
								if (vw instanceof SelectableBlockView && borderWidth > 2)
									borderWidth = 2;
								cellContent =
									cellContent
										+ (borderWidth - 1)
										+ xorDecode("") + "" + " " + x + " "
										+ y + xorDecode("") + x + " "
										+ (y - cellHeight)
										+ xorDecode("");
							}
						}
					}

					// Right border.
					lineStyle = CssUtils.getRightBorderStyle(vw.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					c = CssUtils.getRightBorderColor(vw.getElement(), vw.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR) {
						cellContent = cellContent + colorToPdf(c);
					}

					// The right edge uses the same width and style tests as the left edge.
					if (rightMargin > 0
						&& (!lineStyle.equalsIgnoreCase(
							xorDecode("")))
						&& !lineStyle.equalsIgnoreCase(
							xorDecode(""))) {
						if (!skipLines) {
							// The right line sits at x plus the scaled width, spans the full
							// height and has width minus 0.5.
							cellContent =
								cellContent
									+ (rightMargin - 0.5)
									+ xorDecode("") + ""
									+ " "
									+ (x + PdfPage.getDocument(page).scale
										* bnds.width) + " " + y + xorDecode("") + (x + PdfPage.getDocument(page).scale
										* bnds.width) + " "
									+ (y - cellHeight)
									+ xorDecode("");
						} else {
							// The skipLines right line uses the full right width, moves left by
							// that width, and pulls its ends in by half the top width, as on the
							// left.
							cellContent =
								cellContent
									+ rightMargin
									+ xorDecode("") + ""
									+ " "
									+ (x + PdfPage.getDocument(page).scale
										* bnds.width - rightMargin) + " "
									+ (y - topMargine / 2)
									+ xorDecode("")
									+ (x + PdfPage.getDocument(page).scale
										* bnds.width - rightMargin) + " "
									+ (y - cellHeight + topMargine / 2)
									+ xorDecode("");
						}
					} else if (vw instanceof SelectableBlockView || vw instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						// The fallback right line spans the full height at x plus the scaled
						// width.
						if (vw instanceof SelectableBlockView) {
							borderValue =
								vw.getParent().getParent().getElement().getAttributes().getAttribute(
									HTML.Attribute.BORDER);
						} else {
							borderValue =
								vw.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue =
									vw.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(vw.getAttributes(), CSS.Attribute.BORDER);
						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (vw.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (vw instanceof SelectableBlockView)
									if (vw
										.getParent()
										.getParent()
										.getAttributes()
										.isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						if (borderValue != null) {
							float borderWidth =
								CssUtils.parseLength(borderValue.toString());
							if (borderWidth > 0) {
								if (vw instanceof SelectableBlockView && borderWidth > 2)
									borderWidth = 2;
								cellContent =
									cellContent
										+ (borderWidth - 1)
										+ xorDecode("") + "" + " "
										+ (x + PdfPage.getDocument(page).scale * bnds.width)
										+ " " + y + xorDecode("")
										+ (x + PdfPage.getDocument(page).scale * bnds.width)
										+ " "
										+ (y - cellHeight) + xorDecode("");
							}
						}
					}
				}
			}
			// A closing decoded token is appended to whatever was built, even when no fill or edge
			// was written.
			cellContent = cellContent + xorDecode("");

			return cellContent;
		} catch (Throwable e) {

			// Any Throwable, such as a missing ancestor view, a failed cast or a failed parse, is
			// printed and turns the whole cell into an empty string; partial content is never
			// returned.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Renders the stored view and bounds as a complete unit: a header with the serial, the
	 * content's byte length, decoded tokens, the content and closing tokens. Unlike renderCell, it
	 * does not adjust bounds by view type, and it can add a background rectangle after the fill
	 * color.
	 */
	String toPdfString() {
		try {
			// The header starts with the inherited serial, followed by a decoded token.
			String header = Integer.toString(serial) + xorDecode("");

			boolean cellInline = !(view instanceof CssBlockView);
			cellInline = className.equals(xorDecode(""));

			// Define background.
			Object bCl = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
			// Same three-step background lookup as renderCell.
			if (bCl == null)
				bCl = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
			if (bCl == null)
				if (view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null)
					if (view.getElement().getAttributes().containsAttribute(HTML.Attribute.BGCOLOR,
						view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR)))
						bCl = view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);

			String out = "";

			// Border widths of the view.
			int leftMargin = CssUtils.getLeftBorderWidth(view.getAttributes(), view.getElement());
			int topMargine = CssUtils.getTopBorderWidth(view.getAttributes(), view.getElement());
			int bottonMargine = CssUtils.getBottomBorderWidth(view.getAttributes(), view.getElement());
			int rightMargin = CssUtils.getRightBorderWidth(view.getAttributes(), view.getElement());

			CssBackgroundPainter pt =
				new CssBackgroundPainter(view.getAttributes(), ((HTMLDocument) view.getDocument()).getStyleSheet(), view);
			Color eCl = pt.backgroundColor;

			// The parent widths are read, but the bounds stay unchanged here.
			if (!(view instanceof HtmlTableView)) {
				if (view instanceof TableRowView) {
					CssUtils.getLeftBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
					CssUtils.getTopBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
					CssUtils.getBottomBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
					CssUtils.getRightBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
				} else if (view instanceof SelectableBlockView) {
					CssUtils.getLeftBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
					CssUtils.getTopBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
					CssUtils.getBottomBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
					CssUtils.getRightBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
				}
			}
			// Same page mapping as renderCell, but taken from the stored bounds, which the
			// constructor may already have moved in by the block insets.
			double x = bounds.x * PdfPage.getDocument(page).scale + PdfPage.getDocument(page).pageFormat.getImageableX();
			double y = PdfPage.getDocument(page).pageFormat.getImageableHeight() + (-(int) PdfPage.getDocument(page).pageFormat.getImageableY() + PdfPage.getDocument(page).pageHeight - (PdfPage.getDocument(page).pageFormat.getImageableHeight() + bounds.y * PdfPage.getDocument(page).scale));
			// The fill color is written as in renderCell; bCl again has to parse for the getRed
			// calls that follow.
			if (eCl != null) {
				eCl = ((HTMLDocument) view.getDocument()).getStyleSheet().stringToColor(bCl.toString());
				double r = eCl.getRed() / 255.0;
				double g = eCl.getGreen() / 255.0;
				double b = eCl.getBlue() / 255.0;
				out = out + "" + r + " " + g + " " + b + xorDecode("") + r + " " + g + " " + b + xorDecode("");

				if (new StringBuffer().append(bounds.height * PdfPage.getDocument(page).scale).append("").toString().indexOf("") == -1) {
					if (skipLines) {
						// The skipLines rectangle starts one unit in from the top-left corner, and
						// its width and height lose both border widths plus one. Example: x 56, y
						// 756, scaled size 50 by 25 and all widths 2 give origin (57, 755), width
						// 45 and height 20.
						out = out + xorDecode("") + (x + 1.0) + " " + (y - 1.0) + " " + (PdfPage.getDocument(page).scale * bounds.width - leftMargin - rightMargin - 1.0) + xorDecode("") + (bounds.height * PdfPage.getDocument(page).scale - topMargine - bottonMargine - 1.0) + xorDecode("");
					} else {
						// The default rectangle's origin moves right by the left width and down by
						// the top width, and its size loses both widths on each axis; the same
						// example gives origin (58, 754), width 46 and height 21.
						out = out + xorDecode("") + (x + leftMargin) + " " + (y - topMargine) + " " + (PdfPage.getDocument(page).scale * bounds.width - rightMargin - leftMargin) + xorDecode("") + (bounds.height * PdfPage.getDocument(page).scale - bottonMargine - topMargine) + xorDecode("");
					}
				}
			}

			// Cell height for the edges, scaled from the stored bounds.
			double cellHeight = bounds.height * PdfPage.getDocument(page).scale;
			String text = new StringBuffer().append(cellHeight).append("").toString();
			if (text.indexOf("") == -1) {

				//Define Cell general Border first.
				Object someColor = CssUtils.getBorderColor(view.getElement(), view.getAttributes());

				// The border color fallback matches renderCell: CSS border color, then gray for
				// bordered table cells or CSS border-color, then background.
				if (someColor == null) {
					if (CssUtils.isTag(view.getElement(), HTML.Tag.TD) || CssUtils.isTag(view.getElement(), HTML.Tag.TH)) {
						if (view.getElement().getParentElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.BORDER) != null)
							someColor = Color.gray.brighter();
						else
							someColor = view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
					}
				}
				if (someColor == null)
					someColor = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
				if (someColor != null) {
					if (someColor instanceof Color) {
						out = out + colorToPdf((Color) someColor);
					} else if (someColor instanceof String) {
						Color tempCol = ((HTMLDocument) view.getDocument()).getStyleSheet().stringToColor(someColor.toString());
						if (tempCol != null)
							out = out + colorToPdf(tempCol);
						else if (((String) someColor).equalsIgnoreCase(xorDecode("")))
							out = out + colorToPdf(Color.black);
						else
							out = out + colorToPdf(Color.white);
					}
				}

				if (someColor != null) {
					// Top border.
					String lineStyle = CssUtils.getTopBorderStyle(view.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					Color c = CssUtils.getTopBorderColor(view.getElement(), view.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR)
						out = out + colorToPdf(c);

					// The top edge tests and both geometries match renderCell, applied to the
					// stored bounds.
					if (topMargine > 0 &&
						(!className.equals(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode("")))) {
						if (!skipLines) {
							out = out + (topMargine - 0.5) + xorDecode("") + "" + " " + x + " " + y + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + y + xorDecode("");
						} else {
							out = out + topMargine + xorDecode("") + "" + " " + (x - leftMargin) + " " + (y - topMargine) + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width - leftMargin - rightMargin) + " " + (y - topMargine) + xorDecode("");
						}
					} else if (view instanceof SelectableBlockView || view instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						if (view instanceof SelectableBlockView)
							borderValue = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
						else {
							borderValue = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER);

						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (view.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (view instanceof SelectableBlockView)
									if (view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						// Same parse and clamp rules as renderCell: block views are capped at 2
						// and one unit is taken off the drawn width.
						if (borderValue != null) {
							float bdr = CssUtils.parseLength(borderValue.toString());
							if (bdr > 0) {
								if (view instanceof SelectableBlockView && bdr > 2)
									bdr = 2;
								out = out + (bdr - 1) + xorDecode("") + "" + " " + x + " " + y + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + y + xorDecode("");
							}
						}
					}

					// Bottom border.
					lineStyle = CssUtils.getBottomBorderStyle(view.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					c = CssUtils.getBottomBorderColor(view.getElement(), view.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR)
						out = out + colorToPdf(c);

					// The bottom edge keeps the className test; its geometry matches renderCell.
					if (bottonMargine > 0 && (!className.equals(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode("")))) {
						if (!skipLines) {
							out = out + (bottonMargine - 0.5) + xorDecode("") + "" + " " + x + " " + (y - cellHeight) + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + (y - cellHeight) + xorDecode("");
						} else {
							out = out + (bottonMargine - 1) + xorDecode("") + "" + " " + (x - leftMargin) + " " + (y - cellHeight + bottonMargine) + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width - leftMargin - rightMargin) + " " + (y - cellHeight + bottonMargine) + xorDecode("");
						}
					} else if (view instanceof SelectableBlockView || view instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						if (view instanceof SelectableBlockView)
							borderValue = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
						else {
							borderValue = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER);

						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (view.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (view instanceof SelectableBlockView)
									if (view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						if (borderValue != null) {
							float bdr = CssUtils.parseLength(borderValue.toString());
							if (bdr > 0) {
								if (view instanceof SelectableBlockView && bdr > 2)
									bdr = 2;
								out = out + (bdr - 1) + xorDecode("") + "" + " " + x + " " + (y - cellHeight) + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + (y - cellHeight) + xorDecode("");
							}
						}
					}

					// Left border.
					lineStyle = CssUtils.getLeftBorderStyle(view.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					c = CssUtils.getLeftBorderColor(view.getElement(), view.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR)
						out = out + colorToPdf(c);

					// The left edge tests only width and style, as in renderCell.
					if (leftMargin > 0 &&
						(!lineStyle.equalsIgnoreCase(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode("")))) {
						if (!skipLines) {
							out = out + (leftMargin - 0.5) + xorDecode("") + "" + " " + x + " " + y + xorDecode("") + x + " " + (y - cellHeight) + xorDecode("");
						} else {
							out = out + (leftMargin - 1) + xorDecode("") + "" + " " + (x - leftMargin) + " " + (y - topMargine / 2) + xorDecode("") + (x - leftMargin) + " " + (y - cellHeight + topMargine / 2) + xorDecode("");
						}
					} else if (view instanceof SelectableBlockView || view instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						if (view instanceof SelectableBlockView)
							borderValue = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
						else {
							borderValue = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER);

						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (view.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (view instanceof SelectableBlockView)
									if (view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						if (borderValue != null) {
							float bdr = CssUtils.parseLength(borderValue.toString());
							if (bdr > 0) {
								if (view instanceof SelectableBlockView && bdr > 2)
									bdr = 2;
								out = out + (bdr - 1) + xorDecode("") + "" + " " + x + " " + y + xorDecode("") + x + " " + (y - cellHeight) + xorDecode("");
							}
						}
					}

					// Right border.
					lineStyle = CssUtils.getRightBorderStyle(view.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					c = CssUtils.getRightBorderColor(view.getElement(), view.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR)
						out = out + colorToPdf(c);

					// The right edge tests only width and style, as in renderCell.
					if (rightMargin > 0 &&
						(!lineStyle.equalsIgnoreCase(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode("")))) {
						if (!skipLines) {
							out = out + (rightMargin - 0.5) + xorDecode("") + "" + " " + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + y + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + (y - cellHeight) + xorDecode("");
						} else {
							out = out + rightMargin + xorDecode("") + "" + " " + (x + PdfPage.getDocument(page).scale * bounds.width - rightMargin) + " " + (y - topMargine / 2) + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width - rightMargin) + " " + (y - cellHeight + topMargine / 2) + xorDecode("");
						}
					} else if (view instanceof SelectableBlockView || view instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						if (view instanceof SelectableBlockView)
							borderValue = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
						else {
							borderValue = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER);

						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (view.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (view instanceof SelectableBlockView)
									if (view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						if (borderValue != null) {
							float bdr = CssUtils.parseLength(borderValue.toString());
							if (bdr > 0) {
								if (view instanceof SelectableBlockView && bdr > 2)
									bdr = 2;
								out = out + (bdr - 1) + xorDecode("") + "" + " " + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + y + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + (y - cellHeight) + xorDecode("");
							}
						}
					}
				}
			}
			// A closing token ends the content before it is wrapped.
			out = out + xorDecode("");

			String stream = out;
			// The length field is the content's byte count in the platform default charset, taken
			// before the wrapper tokens are added, so it covers exactly the text placed between
			// them.
			String result = header + xorDecode("") + stream.getBytes().length + xorDecode("");
			// The order is header with length, an opening token, the content, then two closing
			// tokens. Changing the content after its length is taken would make the length wrong.
			result = result + xorDecode("");
			result = result + stream;
			result = result + xorDecode("");
			return result + xorDecode("");
		} catch (Throwable r) {
			// As in renderCell, any Throwable is printed and the unit becomes an empty string.
			r.printStackTrace();
			return "";
		}
	}

	/**
	 * Variant of toPdfString that rounds the page origin to whole units and never reads skipLines.
	 * It reads border widths afresh for each edge and reduces each by one before drawing. The left
	 * and right edges reach past the top and bottom lines by amounts that depend on those reduced
	 * widths.
	 */
	String renderCellRounded() {
		try {
			String header = Integer.toString(serial) + xorDecode("");
			// x is rounded to an int, so 56.4 becomes 56.
			int x = (int) Math.round(bounds.x * PdfPage.getDocument(page).scale + PdfPage.getDocument(page).pageFormat.getImageableX());
			// y uses the same flip as the other renderers and is rounded, so 756.6 becomes 757.
			int y = (int) Math.round(PdfPage.getDocument(page).pageFormat.getImageableHeight() + (-(int) PdfPage.getDocument(page).pageFormat.getImageableY() + PdfPage.getDocument(page).pageHeight - (PdfPage.getDocument(page).pageFormat.getImageableHeight() + bounds.y * PdfPage.getDocument(page).scale)));
			int rightOffset = 0;
			int verticalOffset = 0;

			boolean cellInline = !(view instanceof CssBlockView);
			cellInline = className.equals(xorDecode(""));

			// Define background.
			Object bCl = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
			if (bCl == null)
				bCl = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
			if (bCl == null)
				if (view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null)
					if (view.getElement().getAttributes().containsAttribute(HTML.Attribute.BGCOLOR,
						view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR)))
						bCl = view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);

			String out = "";
			// The fill is written only when bCl exists and the style sheet can parse it. No
			// painter is consulted here, so a string that does not parse skips the fill.
			if (bCl != null && ((HTMLDocument) view.getDocument()).getStyleSheet().stringToColor(bCl.toString()) != null) {
				Color eCl = ((HTMLDocument) view.getDocument()).getStyleSheet().stringToColor(bCl.toString());
				double r = eCl.getRed() / 255.0;
				double g = eCl.getGreen() / 255.0;
				double b = eCl.getBlue() / 255.0;
				out = out + "" + r + " " + g + " " + b + xorDecode("") + r + " " + g + " " + b + xorDecode("");

				// The border widths for the background lose one unit when positive. These locals
				// exist only in this block, so the edge pass below reads the widths again.
				int topMargin = CssUtils.getTopBorderWidth(view.getAttributes(), view.getElement());
				if (topMargin > 0) topMargin--;
				int bottomMargin = CssUtils.getBottomBorderWidth(view.getAttributes(), view.getElement());
				if (bottomMargin > 0) bottomMargin--;
				int leftMargin = CssUtils.getLeftBorderWidth(view.getAttributes(), view.getElement());
				if (leftMargin > 0) leftMargin--;

				// The rectangle origin is (x + left, y - top). Its width is rounded from the
				// scaled width minus left, and its height subtracts the widths before scaling.
				// Example: bounds height 50, top and bottom 2 (reduced to 1) and scale 0.5 give
				// round(48 * 0.5) = 24.
				if (new StringBuffer().append(bounds.height * PdfPage.getDocument(page).scale).append("").toString().indexOf("") == -1)
					out = out + xorDecode("") + (x + leftMargin) + " " + (y - topMargin) + " " + Math.round(PdfPage.getDocument(page).scale * bounds.width - rightOffset - leftMargin) + xorDecode("") + Math.round((bounds.height - topMargin - bottomMargin) * PdfPage.getDocument(page).scale) + xorDecode("");
			}

			// The scaled cell height is not rounded, so bottom lines can sit at fractional y even
			// though x and y are whole numbers.
			double h = bounds.height * PdfPage.getDocument(page).scale;

			String text = new StringBuffer().append(h).append("").toString();
			if (text.indexOf("") == -1) {

				//Define Cell general Border first.
				Object someColor = CssUtils.getBorderColor(view.getElement(), view.getAttributes());

				if (someColor == null) {
					if (CssUtils.isTag(view.getElement(), HTML.Tag.TD) || CssUtils.isTag(view.getElement(), HTML.Tag.TH)) {
						if (view.getElement().getParentElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.BORDER) != null)
							someColor = Color.gray.brighter();
						else
							someColor = view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
					}
				}
				if (someColor == null)
					someColor = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
				if (someColor != null) {
					if (someColor instanceof Color) {
						out = out + colorToPdf((Color) someColor);
					} else if (someColor instanceof String) {
						Color tempCol = ((HTMLDocument) view.getDocument()).getStyleSheet().stringToColor(someColor.toString());
						if (tempCol != null)
							out = out + colorToPdf(tempCol);
						else if (((String) someColor).equalsIgnoreCase(xorDecode("")))
							out = out + colorToPdf(Color.black);
						else
							out = out + colorToPdf(Color.white);
					}
				}

				// Edge order matters here: the top and bottom branches may decrement topMargin and
				// bottomMargin, and the left and right edges read those values afterwards.
				if (someColor != null) {
					// Top border.
					int topMargin = CssUtils.getTopBorderWidth(view.getAttributes(), view.getElement());
					String lineStyle = CssUtils.getTopBorderStyle(view.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					Color c = CssUtils.getTopBorderColor(view.getElement(), view.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR)
						out = out + colorToPdf(c);

					// The top edge tests match the other renderers.
					if (topMargin > 0 &&
						(!className.equals(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode("")))) {
						// The drawn width is one less than the CSS width: 3 draws 2, and 1 draws a
						// zero-width line.
						topMargin--;
						out = out + topMargin + xorDecode("") + "" + " " + x + " " + y + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + y + xorDecode("");
					} else if (view instanceof SelectableBlockView || view instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						if (view instanceof SelectableBlockView)
							borderValue = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
						else {
							borderValue = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER);

						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (view.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (view instanceof SelectableBlockView)
									if (view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						if (borderValue != null) {
							float bdr = CssUtils.parseLength(borderValue.toString());
							if (bdr > 0) {
								if (view instanceof SelectableBlockView && bdr > 2)
									bdr = 2;
								// Only the end x is rounded; otherwise the fallback top line
								// matches the one in renderCell.
								out = out + (bdr - 1) + xorDecode("") + "" + " " + x + " " + y + xorDecode("") + (int) Math.round(x + PdfPage.getDocument(page).scale * bounds.width) + " " + y + xorDecode("");
							}
						}
					}

					// Bottom border.
					int bottomMargin = CssUtils.getBottomBorderWidth(view.getAttributes(), view.getElement());
					lineStyle = CssUtils.getBottomBorderStyle(view.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					c = CssUtils.getBottomBorderColor(view.getElement(), view.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR)
						out = out + colorToPdf(c);

					if (bottomMargin > 0 && (!className.equals(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode("")))) {
						// The bottom width loses one unit, as the top does; the line runs along y
						// - h with its end x rounded.
						bottomMargin--;
						out = out + bottomMargin + xorDecode("") + "" + " " + x + " " + (y - h) + xorDecode("") + (int) Math.round(x + PdfPage.getDocument(page).scale * bounds.width) + " " + (y - h) + xorDecode("");
					} else if (view instanceof SelectableBlockView || view instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						if (view instanceof SelectableBlockView)
							borderValue = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
						else {
							borderValue = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER);

						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (view.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (view instanceof SelectableBlockView)
									if (view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						if (borderValue != null) {
							float bdr = CssUtils.parseLength(borderValue.toString());
							if (bdr > 0) {
								if (view instanceof SelectableBlockView && bdr > 2)
									bdr = 2;
								// The fallback bottom line has its y rounded to a whole unit at
								// both ends.
								out = out + (bdr - 1) + xorDecode("") + "" + " " + x + " " + Math.round(y - h + verticalOffset) + xorDecode("") + (int) Math.round(x + PdfPage.getDocument(page).scale * bounds.width) + " " + Math.round(y - h + verticalOffset) + xorDecode("");
							}
						}
					}

					// Left border.
					int leftMargin = CssUtils.getLeftBorderWidth(view.getAttributes(), view.getElement());
					lineStyle = CssUtils.getLeftBorderStyle(view.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					c = CssUtils.getLeftBorderColor(view.getElement(), view.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR)
						out = out + colorToPdf(c);

					// The left edge reads topMargin and bottomMargin as the top and bottom
					// branches left them: reduced by one if those edges were drawn from CSS, and
					// the raw widths otherwise.
					if (leftMargin > 0 &&
						(!lineStyle.equalsIgnoreCase(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode("")))) {
						// The line runs from (topMargin + 0.5) / 2 above y to (bottomMargin + 0.5)
						// / 2 below y - h, so it reaches into the corners. Example: a top width of
						// 3 drawn as 2 puts the start at y + 1.25, and a left width of 2 draws a
						// line of width 1.
						out = out + (leftMargin - 1) + xorDecode("") + "" + " " + x + " " + (y + (topMargin + 0.5) / 2.0) + xorDecode("") + x + " " + (y + verticalOffset + -h - (bottomMargin + 0.5) / 2.0) + xorDecode("");
					} else if (view instanceof SelectableBlockView || view instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						if (view instanceof SelectableBlockView)
							borderValue = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
						else {
							borderValue = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER);

						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (view.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (view instanceof SelectableBlockView)
									if (view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						if (borderValue != null) {
							float bdr = CssUtils.parseLength(borderValue.toString());
							if (bdr > 0) {
								if (view instanceof SelectableBlockView && bdr > 2)
									bdr = 2;
								// The fallback left width is the clamped border minus one, and the
								// same value sets how far the line reaches past its ends.
								float lineWidth = bdr - 1;
								// Both ends are rounded: a lineWidth of 1 gives a reach of 0.75,
								// so the top end lies at round(y + 0.75).
								out = out + lineWidth + xorDecode("") + "" + " " + x + " " + Math.round(y + (lineWidth + 0.5) / 2.0) + xorDecode("") + x + " " + Math.round(y + verticalOffset + -h - (lineWidth + 0.5) / 2.0) + xorDecode("");
							}
						}
					}

					// Right border.
					int rightMargin = CssUtils.getRightBorderWidth(view.getAttributes(), view.getElement());
					lineStyle = CssUtils.getRightBorderStyle(view.getAttributes());
					if (lineStyle == null)
						lineStyle = xorDecode("");

					c = CssUtils.getRightBorderColor(view.getElement(), view.getAttributes());
					if (c != null && c != CssUtils.NO_COLOR)
						out = out + colorToPdf(c);

					if (rightMargin > 0 &&
						(!lineStyle.equalsIgnoreCase(xorDecode(""))) &&
						(!lineStyle.equalsIgnoreCase(xorDecode("")))) {
						// The right edge mirrors the left one at x plus the scaled width, with the
						// same top and bottom reach; its x is not rounded here.
						out = out + (rightMargin - 1) + xorDecode("") + "" + " " + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + (y + (topMargin + 0.5) / 2.0) + xorDecode("") + (x + PdfPage.getDocument(page).scale * bounds.width) + " " + (y + verticalOffset - h - (bottomMargin + 0.5) / 2.0) + xorDecode("");
					} else if (view instanceof SelectableBlockView || view instanceof HtmlTableView) {
						// Fall back to the border attribute.
						Object borderValue = null;
						if (view instanceof SelectableBlockView)
							borderValue = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
						else {
							borderValue = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
							if (borderValue == null)
								borderValue = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
						}
						Object tempObject = CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER);

						if (tempObject != null)
							if (((String) tempObject).equalsIgnoreCase(xorDecode("")))
								if (view.getAttributes().isDefined(CSS.Attribute.BORDER))
									borderValue = null;
								else if (view instanceof SelectableBlockView)
									if (view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER))
										borderValue = null;
						if (borderValue != null) {
							float bdr = CssUtils.parseLength(borderValue.toString());
							if (bdr > 0) {
								if (view instanceof SelectableBlockView && bdr > 2)
									bdr = 2;
								float lineWidth = bdr - 1;
								// The fallback right line rounds both its x and its y ends.
								out = out + lineWidth + xorDecode("") + "" + " " + (int) Math.round(x + PdfPage.getDocument(page).scale * bounds.width) + " " + Math.round(y + (lineWidth + 0.5) / 2.0) + xorDecode("") + (int) Math.round(x + PdfPage.getDocument(page).scale * bounds.width) + " " + Math.round(y + verticalOffset - h - (lineWidth + 0.5) / 2.0) + xorDecode("");
							}
						}
					}
				}
			}
			// The closing token and wrapper follow the same order and byte-length rule as in
			// toPdfString.
			out = out + xorDecode("");

			String stream = out;
			String result = header + xorDecode("") + stream.getBytes().length + xorDecode("");
			result = result + xorDecode("");
			result = result + stream;
			result = result + xorDecode("");
			return result + xorDecode("");
		} catch (Throwable r) {
			r.printStackTrace();
			return "";
		}
	}

	/**
	 * Writes a color as its red, green and blue channels scaled to 0..1, with the triplet written
	 * twice and a decoded token after each. The edge callers skip null before calling; a null
	 * argument would throw on getRed.
	 */
	public String colorToPdf(Color color) {
		if (color == CssUtils.NO_COLOR) {
		}
		// Example: 255 gives 1.0, 51 gives 0.2 and 0 gives 0.0.
		double r = color.getRed() / 255.0;
		double g = color.getGreen() / 255.0;
		double b = color.getBlue() / 255.0;
		return "" + r + " " + g + " " + b + xorDecode("") + r + " " + g + " " + b + xorDecode("");
	}

	/**
	 * XORs each character with one of five keys chosen by its index modulo 5. Because XOR undoes
	 * itself, applying the method twice returns the input. Example: index 7 gives 7 % 5 = 2, so
	 * that character is XORed with 87.
	 */
	private static String xorDecode(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;
		// The keys repeat every five characters, so index 5 uses the same key as index 0.
		for (int i = 0; i < length; i++)
			switch (i % 5) {
				case 0 :
					chars[i] = (char) (chars[i] ^ 25);
					break;
				case 1 :
					chars[i] = (char) (chars[i] ^ 80);
					break;
				case 2 :
					chars[i] = (char) (chars[i] ^ 87);
					break;
				case 3 :
					chars[i] = (char) (chars[i] ^ 63);
					break;
				default :
					chars[i] = (char) (chars[i] ^ 107);
					break;
			}
		// The result is built from the modified character array; the argument string itself is not
		// changed.
		return new String(chars);
	}
}
