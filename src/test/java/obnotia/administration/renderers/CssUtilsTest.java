/*
 * Tests the CSS length and border-colour helpers in CssUtils, and the way HtmlTableView lays out
 * its columns and caption. The cell helper parses HTML through CssEditorKit into an HTMLDocument
 * and returns the first TD element, which the border tests read. The table helper lays out the
 * same kind of page in an EditorPane on the Swing event thread, then searches the view tree for
 * the HtmlTableView. Later tests read its columnStarts and columnSpans arrays, or change its
 * caption heights and lay out one axis again by hand.
 */
package obnotia.administration.renderers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

public class CssUtilsTest {

    /** The first TD of the page, read through the editor kit. */
    private static Element cell(String html) throws Exception {
        CssEditorKit kit = new CssEditorKit();
        HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
        // Parses into the new, empty document starting at offset 0, so the elements hold only this
        // page.
        kit.read(new StringReader(html), doc, 0);
        ElementIterator it = new ElementIterator(doc);
        for (Element e = it.first(); e != null; e = it.next()) {
            // HTML.Tag constants are shared instances, so an identity check finds the cell tag.
            if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TD) {
                return e;
            }
        }
        // Fails with a message instead of handing a null element to the assertions.
        throw new AssertionError("no cell");
    }

    /** The table view of the page, laid out in an EditorPane on the event thread. */
    private static HtmlTableView table(String html) throws Throwable {
        // A one-element array lets the lambda hand the view out, because locals it captures must
        // be effectively final.
        HtmlTableView[] table = new HtmlTableView[1];
        try {
            // invokeAndWait blocks until the layout below has finished, so the array is filled
            // before it is read.
            SwingUtilities.invokeAndWait(() -> {
                EditorPane pane = new EditorPane();
                pane.setEditorKit(new CssEditorKit());
                pane.setText(html);
                pane.setSize(400, 300);
                View root = pane.getUI().getRootView(pane);
                // Sizing the root view lays the views out at 400 by 300 before the table is
                // searched, so its column arrays hold laid-out values.
                root.setSize(400, 300);
                table[0] = find(root);
            });
        } catch (InvocationTargetException e) {
            // invokeAndWait wraps whatever the lambda threw; rethrowing the cause reports the
            // original failure.
            throw e.getCause();
        }
        return table[0];
    }

    /**
     * Depth-first search in child order: the first HtmlTableView found wins, and null means there
     * is none.
     */
    private static HtmlTableView find(View view) {
        if (view instanceof HtmlTableView) {
            return (HtmlTableView) view;
        }
        for (int i = 0; i < view.getViewCount(); i++) {
            HtmlTableView found = find(view.getView(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void absoluteLengthsAreParsedAndRelativeOnesLeftToTheCaller() {
        assertEquals(12f, CssUtils.parseLength("12px"), 0.001f);
        // Points convert at 96/72 pixels per point: 9 × 4/3 = 12.
        assertEquals(12f, CssUtils.parseLength("9pt"), 0.001f);
        // Em and percent depend on a font or container the parser does not have, so they give the
        // -1 marker, as unreadable text does.
        assertEquals(-1f, CssUtils.parseLength("2em"), 0f);
        assertEquals(-1f, CssUtils.parseLength("50%"), 0f);
        assertEquals(-1f, CssUtils.parseLength("wide"), 0f);
    }

    @Test
    public void bordersAreReadFromAStyledCell() throws Exception {
        Element td = cell("<html><body><table><tr>"
                + "<td style=\"border-color: red; border-top-width: 3px; border-top-style: dashed\">x</td>"
                + "</tr></table></body></html>");
        // border-color sets all four sides, so the top colour is red even though only the top
        // width and style are given.
        assertEquals(Color.red, CssUtils.getTopBorderColor(td, td.getAttributes()));
        assertEquals(Color.red, CssUtils.getBorderColor(td, td.getAttributes()));
    }

    @Test
    public void aCellWithoutBorderColourHasNone() throws Exception {
        Element td = cell("<html><body><table><tr><td>x</td></tr></table></body></html>");
        // A side with no colour gives the shared NO_COLOR sentinel, checked by identity, while
        // getBorderColor gives null.
        assertSame(CssUtils.NO_COLOR, CssUtils.getLeftBorderColor(td, td.getAttributes()));
        assertNull(CssUtils.getBorderColor(td, td.getAttributes()));
    }

    @Test
    public void columnsAreLaidOutFromTheCellWidths() throws Throwable {
        HtmlTableView t = table("<html><body><table><tr><td width=\"100\">a</td><td width=\"40\">b</td></tr>"
                + "</table></body></html>");
        // cell spacing 2: around the table border and between the columns
        assertArrayEquals(new int[] {4, 106}, t.columnStarts);
        // The second start, 106, is the first start 4 plus the first span 100 plus spacing 2.
        assertArrayEquals(new int[] {100, 40}, t.columnSpans);
    }

    @Test
    public void roomToSpareGoesFirstToTheColumnWithoutWidth() throws Throwable {
        HtmlTableView t = table("<html><body><table><tr><td width=\"100\">a</td><td>b</td></tr></table></body></html>");
        int n = t.getViewCount();
        // Lays out the X axis again at 300 wide; the offset and span arrays only need one slot per
        // child.
        t.layoutMinorAxis(300, View.X_AXIS, new int[n], new int[n]);
        assertArrayEquals(new int[] {4, 106}, t.columnStarts);
        // The fixed column keeps 100 and the free one takes the rest: 106 + 190 = 296, leaving 4
        // on the right to match the 4 on the left.
        assertArrayEquals(new int[] {100, 190}, t.columnSpans);
    }

    @Test
    public void aCaptionAtTheBottomIsLaidOutBelowTheRows() throws Throwable {
        HtmlTableView t = table("<html><body><table><caption>Caption</caption><tr><td>a</td></tr></table></body></html>");
        int n = t.getViewCount();
        int[] offsets = new int[n];
        int[] spans = new int[n];
        // the caption's side read as bottom: its height goes to the bottom inset
        t.captionBottomHeight = t.captionHeight;
        // Clearing captionHeight keeps the caption's height out of the top inset, so it counts
        // only once, at the bottom.
        t.captionHeight = 0;
        t.layoutMajorAxis(100, View.Y_AXIS, offsets, spans);
        // The caption, child 0 as in the markup, must start at or after the row, child 1, ends.
        assertTrue(offsets[0] >= offsets[1] + spans[1]);
    }
}
