/*
 * Lays out and paints pages read through CssEditorKit, and checks the kit's views by where text
 * lands and by pixel colours. show replaces the shared pane with a fresh EditorPane 400 pixels
 * wide and returns its preferred size. Each test runs its body through onEventThread, which runs
 * it on the Swing event thread and reports any failure as the original throwable. at maps the
 * first occurrence of some text to screen bounds with modelToView2D. find searches the view tree
 * depth-first for a view class, and hasInk scans a rectangle for non-white pixels.
 */
package obnotia.administration.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewLayoutTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by each call to show and read by at, span and the tests, so it always refers to the last
     * page shown.
     */
    private EditorPane pane;

    /** Reads the page through the kit into an EditorPane 400 pixels wide, laid out at its preferred height. */
    private Dimension show(String html) {
        pane = new EditorPane();
        pane.setEditorKit(new CssEditorKit());
        pane.setText(html);
        // A provisional width of 400 lets the preferred height be computed for that width; the
        // pane is then resized to that height so the whole page is laid out for painting.
        pane.setSize(400, 10);
        Dimension size = pane.getPreferredSize();
        pane.setSize(400, size.height);
        return size;
    }

    /** Runs the check on the event dispatch thread, where the views are laid out and painted. */
    private static void onEventThread(Check check) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    check.run();
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so they leave wrapped in
                    // RuntimeException; assertion errors are not Exceptions and pass through
                    // unwrapped.
                    throw new RuntimeException(e);
                }
            });
        } catch (InvocationTargetException e) {
            // invokeAndWait wraps whatever the task threw; rethrowing the cause reports the
            // assertion error or wrapped exception itself.
            throw e.getCause();
        }
    }

    /**
     * Exists because Runnable.run cannot declare checked exceptions such as BadLocationException.
     */
    private interface Check {
        void run() throws Exception;
    }

    private Rectangle at(String text) throws Exception {
        // The offset is found in the document's plain text, where indexOf gives -1 if the text is
        // absent, which the next line turns into a failure named after the text.
        int offset = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text);
        assertTrue(text, offset >= 0);
        return pane.modelToView2D(offset).getBounds();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; i < view.getViewCount(); i++) {
            View found = find(view.getView(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean hasInk(BufferedImage image, Rectangle r) {
        // modelToView2D returns a caret-shaped rectangle that can be zero wide, so at least 8
        // columns starting at its left edge are scanned.
        for (int x = r.x; x < r.x + Math.max(r.width, 8); x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                if (image.getRGB(x, y) != Color.white.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void laysOutAndPaintsAPageReadThroughTheKit() throws Throwable {
        File png = folder.newFile("red.png");
        // A solid red 30 by 20 picture, so a single sampled pixel can prove the image was painted.
        BufferedImage red = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D rg = red.createGraphics();
        rg.setColor(Color.red);
        rg.fillRect(0, 0, 30, 20);
        rg.dispose();
        ImageIO.write(red, "png", png);

        String html = "<html><body><h1>Heading</h1><p>First paragraph</p>"
                + "<table><caption>Caption</caption><tr><td>A1</td><td>A2</td></tr><tr><td>B1</td><td>B2</td></tr></table>"
                + "<ul><li>Item</li></ul><form><input type=\"text\" name=\"field\"></form>"
                + "<p>Picture <img src=\"" + png.toURI() + "\"></p><hr><p>Last paragraph</p></body></html>";

        onEventThread(() -> {
            Dimension size = show(html);

            View root = pane.getUI().getRootView(pane);
            assertNotNull(find(root, HtmlTableView.class));
            ImageView image = (ImageView) find(root, ImageView.class);
            // The image view's preferred spans must equal the picture's own pixel size.
            assertEquals(30, (int) image.getPreferredSpan(View.X_AXIS));
            assertEquals(20, (int) image.getPreferredSpan(View.Y_AXIS));
            FormControlView input = (FormControlView) find(root, FormControlView.class);
            assertTrue(input.getPreferredSpan(View.X_AXIS) > 0 && input.getComponent().isVisible());

            Rectangle caption = at("Caption");
            Rectangle a1 = at("A1");
            Rectangle a2 = at("A2");
            Rectangle b1 = at("B1");
            Rectangle b2 = at("B2");
            // Cells of one row share a y; cells in one column share an x across rows; the caption
            // lies above the rows, and the list lies below the table.
            assertEquals(a1.y, a2.y);
            assertTrue(a2.x > a1.x);
            assertEquals(a1.x, b1.x);
            assertEquals(a2.x, b2.x);
            assertTrue(caption.y + caption.height <= a1.y);
            assertTrue(b1.y >= a1.y + a1.height);
            assertTrue(at("Item").y > b1.y);

            BufferedImage shot = new BufferedImage(400, size.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = shot.createGraphics();
            pane.paint(g);
            g.dispose();
            // The screenshot must show drawn pixels where the heading and the table's first and
            // last cells were placed.
            assertTrue(hasInk(shot, at("Heading")));
            assertTrue(hasInk(shot, a1));
            assertTrue(hasInk(shot, b2));
            Rectangle picture = pane.modelToView2D(image.getStartOffset()).getBounds();
            // The pixel 15 to the right of the image's left edge and 10 above the bottom of its
            // box lies inside the 30 by 20 picture and must be red.
            assertEquals(Color.red.getRGB(), shot.getRGB(picture.x + 15, picture.y + picture.height - 10));
        });
    }

    @Test
    public void cellsSkipTheColumnsThatSpanningCellsTake() throws Throwable {
        onEventThread(() -> {
            // Tall spans rows 1 and 2 in column 0, so Yb must move to column 1 under Xa. Broad
            // spans columns 0 and 1, so Zc must fall in column 2, the same column as Rf.
            show("<html><body><table>"
                    + "<tr><td rowspan=\"2\">Tall</td><td>Xa</td></tr><tr><td>Yb</td></tr>"
                    + "<tr><td colspan=\"2\">Broad</td><td>Zc</td></tr><tr><td>Pd</td><td>Qe</td><td>Rf</td></tr>"
                    + "</table></body></html>");
            assertEquals(at("Xa").x, at("Yb").x);
            assertTrue(at("Yb").y > at("Xa").y);
            assertEquals(at("Rf").x, at("Zc").x);
        });
    }

    @Test
    public void aClickInARowBelowTheCaptionFindsTheCell() throws Throwable {
        onEventThread(() -> {
            show("<html><body><table><caption>Caption</caption>"
                    + "<tr><td>A1</td><td>A2</td></tr><tr><td>B1</td><td>B2</td></tr></table></body></html>");
            Rectangle b2 = at("B2");
            int offset = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("B2");
            // A click 2 pixels into B2 at half its height must map back to B2's offset, even
            // though the caption above pushes the rows down.
            assertEquals(offset, pane.viewToModel2D(new Point(b2.x + 2, b2.y + b2.height / 2)));
        });
    }

    /** The preferred span along the axis of the one control of a form. */
    private float span(String control, int axis) {
        // Each call shows a new page and replaces the pane.
        show("<html><body><form>" + control + "</form></body></html>");
        return find(pane.getUI().getRootView(pane), FormControlView.class).getPreferredSpan(axis);
    }

    @Test
    public void aControlsBordersAndBottomMarginCountOnlyOnTheirOwnAxis() throws Throwable {
        onEventThread(new Check() {
            public void run() {
                // A width style changes only the X axis, so the Y span, which includes the 3-pixel
                // border, must not change.
                assertEquals(span("<input type=\"text\" border=\"3\">", View.Y_AXIS),
                        span("<input type=\"text\" border=\"3\" style=\"width: 50%\">", View.Y_AXIS), 0f);
                // A bottom margin counts only on the Y axis, so the X span must match the control
                // without it; the delta is 0.
                assertEquals(span("<input type=\"text\">", View.X_AXIS),
                        span("<input type=\"text\" style=\"margin-bottom: 8px\">", View.X_AXIS), 0f);
            }
        });
    }

    @Test
    public void aFailedSubmissionReachesTheCaller() throws Throwable {
        onEventThread(new Check() {
            public void run() {
                show("<html><body><form><input type=\"text\" name=\"f\"></form></body></html>");
                try {
                    ((FormControlView) find(pane.getUI().getRootView(pane), FormControlView.class)).submitData("f=v");
                    fail("a page read from text has no base to submit to");
                } catch (RuntimeException expected) {
                }
            }
        });
    }

    @Test
    public void aCellWithALeftMarginIsPaintedInsideItsAllocation() throws Throwable {
        onEventThread(new Check() {
            public void run() {
                show("<html><body><table><tr><td bgcolor=\"red\">A1</td></tr></table></body></html>");
                // The first SelectableBlockView in the tree is the single cell's view.
                View cell = find(pane.getUI().getRootView(pane), SelectableBlockView.class);
                RenderFlags doc = (RenderFlags) pane.getDocument();
                // The attribute change is made between beginUpdate and endUpdate; endUpdate runs
                // in finally, so the pair stays matched even if addAttribute throws.
                doc.beginUpdate();
                try {
                    ((MutableAttributeSet) cell.getElement().getAttributes()).addAttribute(CSS.Attribute.MARGIN_LEFT, "10px");
                } finally {
                    doc.endUpdate();
                }
                BufferedImage shot = new BufferedImage(130, 40, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = shot.createGraphics();
                // A new TYPE_INT_RGB image starts black, so it is filled white first, letting
                // hasInk tell painted pixels from untouched ones.
                g.setColor(Color.white);
                g.fillRect(0, 0, 130, 40);
                cell.paint(g, new Rectangle(0, 0, 100, 30));
                g.dispose();
                // Column 99 is the allocation's last column and must be red, while columns 100 to
                // 129 must stay white: with the 10px left margin, the background is still painted
                // only inside the 100-pixel allocation.
                assertEquals(Color.red.getRGB(), shot.getRGB(99, 5));
                assertTrue(!hasInk(shot, new Rectangle(100, 0, 30, 40)));
            }
        });
    }

    @Test
    public void theTableBorderViewMapsAClickToTheCellUnderIt() throws Throwable {
        onEventThread(new Check() {
            public void run() {
                show("<html><body><table><tr><td>A1</td></tr></table></body></html>");
                HtmlTableView table = (HtmlTableView) find(pane.getUI().getRootView(pane), HtmlTableView.class);
                // A TableBorderView is built directly over the laid-out table's element and view,
                // so the test can probe it on its own.
                TableBorderView border = new TableBorderView(table.getElement(), table, true);
                Rectangle bounds = new Rectangle(0, 0, table.getWidth(), table.getHeight());
                // Asks for the model offset at 10 pixels from the left and half the table's
                // height; the one-slot array receives the bias.
                int offset = border.viewToModel(10, table.getHeight() / 2, bounds, new Position.Bias[1]);
                View cell = table.getView(0).getView(0);
                // The offset must fall in the half-open range of the first row's first cell, the
                // only cell.
                assertTrue(offset >= cell.getStartOffset() && offset < cell.getEndOffset());
            }
        });
    }

    @Test
    public void aTableBorderInAStyleOtherThanTheThreeIsNotPaintedEtched() throws Throwable {
        onEventThread(new Check() {
            public void run() {
                show("<html><body><table style=\"border-style: dashed\"><tr><td>A1</td></tr></table></body></html>");
                HtmlTableView table = (HtmlTableView) find(pane.getUI().getRootView(pane), HtmlTableView.class);
                TableBorderView border = new TableBorderView(table.getElement(), table, true);
                // A 1-pixel border width is set so that any painting the call did would leave
                // pixels.
                border.borderWidth = 1;
                BufferedImage shot = new BufferedImage(80, 50, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = shot.createGraphics();
                g.setColor(Color.white);
                g.fillRect(0, 0, 80, 50);
                border.paintCellBorder(table.getView(0).getView(0), new Rectangle(10, 10, 50, 30), g);
                g.dispose();
                // For a dashed table style the call must paint nothing, so the whole image stays
                // white.
                assertTrue(!hasInk(shot, new Rectangle(0, 0, 80, 50)));
            }
        });
    }
}
