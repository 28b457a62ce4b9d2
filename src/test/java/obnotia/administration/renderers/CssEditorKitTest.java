/*
 * Tests CssEditorKit by reading HTML into an HTMLDocument and writing it back. The helpers walk
 * the element tree with ElementIterator to find a leaf by its exact text, a leaf by a tag's name
 * attribute, or the first element with a given name. The main test checks several things: inline
 * tags become both tag attributes and CSS attributes on runs, and block nesting is kept. The
 * writer emits the markup without the reader's own keys, a write-read-write round trip is stable,
 * and the static Environment.fontTags switch changes how font runs are written. Other tests cover
 * unclosed tags, the size-index floor and malformed image-map areas.
 */
package obnotia.administration.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.font.TextAttribute;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

public class CssEditorKitTest {

    /**
     * One page feeds every check in the main test: inline formatting, a link, an empty named
     * anchor, a styled span, a font tag, an unregistered tag, a table, a list and a sized image.
     */
    private static final String PAGE = "<html><head></head><body>"
            + "<p><b>bold</b> <u>under</u> <s>strike</s> <i>slanted</i> <a href=\"http://example.com/x\">link</a> <a name=\"top\"></a>"
            + "<span style=\"color: red\">red</span> <font face=\"Serif\" size=\"+1\" color=\"#00ff00\">green</font> "
            + "<note>custom</note></p>"
            + "<table border=\"1\"><tr><td>cell</td></tr></table>"
            + "<ul><li>item</li></ul>"
            + "<p><img src=\"pic.png\" width=\"10\" height=\"12\"></p>"
            + "</body></html>";

    private static HTMLDocument read(CssEditorKit kit, String html) throws Exception {
        // The kit's own default document is used so its reader and style sheet apply; the cast
        // requires that document to be an HTMLDocument.
        HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
        kit.read(new StringReader(html), document, 0);
        return document;
    }

    private static String write(CssEditorKit kit, HTMLDocument document) throws Exception {
        StringWriter out = new StringWriter();
        // Writes the whole document, from offset 0 to its length.
        kit.write(out, document, 0, document.getLength());
        return out.toString();
    }

    /** The attributes of the text run that holds exactly the given text. */
    private static AttributeSet run(HTMLDocument document, String text) throws Exception {
        ElementIterator it = new ElementIterator(document);
        for (Element e = it.first(); e != null; e = it.next()) {
            // A leaf matches only when its full text equals the argument, so "open " with its
            // trailing space differs from "open". The first match in tree order wins.
            if (e.isLeaf() && document.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).equals(text)) {
                return e.getAttributes();
            }
        }
        throw new AssertionError("no run " + text);
    }

    /** The leaf whose attributes hold the tag with the given name attribute. */
    private static Element leafWith(HTMLDocument document, HTML.Tag tag, String name) {
        ElementIterator it = new ElementIterator(document);
        for (Element e = it.first(); e != null; e = it.next()) {
            Object set = e.getAttributes().getAttribute(tag);
            // The value under the tag key must be an attribute set whose NAME equals the given
            // name; elements that are not leaves are skipped.
            if (e.isLeaf() && set instanceof AttributeSet && name.equals(((AttributeSet) set).getAttribute(HTML.Attribute.NAME))) {
                return e;
            }
        }
        throw new AssertionError("no " + tag + " " + name);
    }

    private static Element element(HTMLDocument document, Object name) {
        ElementIterator it = new ElementIterator(document);
        for (Element e = it.first(); e != null; e = it.next()) {
            // The comparison uses equals, so an HTML.UnknownTag made fresh from the same name
            // finds the element the reader created.
            if (name.equals(e.getAttributes().getAttribute(StyleConstants.NameAttribute))) {
                return e;
            }
        }
        throw new AssertionError("no element " + name);
    }

    @Test
    public void readsThePageIntoRunsAndElementsAndWritesItBack() throws Exception {
        CssEditorKit kit = new CssEditorKit();
        HTMLDocument document = read(kit, PAGE);

        AttributeSet bold = run(document, "bold");
        assertTrue(bold.getAttribute(HTML.Tag.B) instanceof AttributeSet);
        // Each inline tag is checked both ways: the tag key maps to an attribute set, and the
        // matching CSS attribute carries the visible effect.
        assertEquals("bold", bold.getAttribute(CSS.Attribute.FONT_WEIGHT).toString());

        AttributeSet under = run(document, "under");
        assertTrue(under.getAttribute(HTML.Tag.U) instanceof AttributeSet);
        assertEquals("underline", under.getAttribute(CSS.Attribute.TEXT_DECORATION).toString());

        AttributeSet strike = run(document, "strike");
        assertTrue(strike.getAttribute(HTML.Tag.S) instanceof AttributeSet);
        assertEquals("line-through", strike.getAttribute(CSS.Attribute.TEXT_DECORATION).toString());

        AttributeSet slanted = run(document, "slanted");
        assertTrue(slanted.getAttribute(HTML.Tag.I) instanceof AttributeSet);

        AttributeSet link = run(document, "link");
        assertEquals("http://example.com/x", ((AttributeSet) link.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF));

        // the span's style is its text's CSS; a style attribute also sets a left-to-right run direction
        AttributeSet red = run(document, "red");
        AttributeSet span = (AttributeSet) red.getAttribute(HTML.Tag.SPAN);
        assertEquals(TextAttribute.RUN_DIRECTION_LTR, span.getAttribute(TextAttribute.RUN_DIRECTION));
        assertEquals("red", red.getAttribute(CSS.Attribute.COLOR).toString());

        AttributeSet green = run(document, "green");
        assertEquals("Serif", ((AttributeSet) green.getAttribute(HTML.Tag.FONT)).getAttribute(HTML.Attribute.FACE));
        assertEquals("Serif", green.getAttribute(CSS.Attribute.FONT_FAMILY).toString());
        assertEquals("#00ff00", green.getAttribute(CSS.Attribute.COLOR).toString());
        // the size is the style sheet's point size followed by a blank literal
        assertEquals(String.valueOf(document.getStyleSheet().getPointSize("+1")), green.getAttribute(CSS.Attribute.FONT_SIZE).toString());

        // an empty anchor keeps a space
        Element anchor = leafWith(document, HTML.Tag.A, "top");
        assertEquals(" ", document.getText(anchor.getStartOffset(), anchor.getEndOffset() - anchor.getStartOffset()));

        // a tag no one registered is kept as an element of its own, just before its text
        Element custom = element(document, new HTML.UnknownTag("note"));
        assertTrue(custom.isLeaf());
        // The leaf's end offset is where its text begins, so six characters from there are exactly
        // custom.
        assertEquals("custom", document.getText(custom.getEndOffset(), 6));

        // the head, though empty, is closed before the body
        assertEquals(document.getDefaultRootElement(), element(document, HTML.Tag.BODY).getParentElement());

        Element cell = element(document, HTML.Tag.TD);
        // The cell text is trimmed because the cell's range may carry line-end characters around
        // it.
        assertEquals("cell", document.getText(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset()).trim());
        // Checking the parents shows that rows and list items stay nested rather than flattened.
        assertEquals(HTML.Tag.TR, cell.getParentElement().getAttributes().getAttribute(StyleConstants.NameAttribute));
        Element item = element(document, HTML.Tag.LI);
        assertEquals(HTML.Tag.UL, item.getParentElement().getAttributes().getAttribute(StyleConstants.NameAttribute));
        Element image = element(document, HTML.Tag.IMG);
        assertEquals("pic.png", image.getAttributes().getAttribute(HTML.Attribute.SRC));
        // Attribute values stay strings, so the height is "12", not a number.
        assertEquals("12", image.getAttributes().getAttribute(HTML.Attribute.HEIGHT));

        // The written HTML is checked only for fragments, so spacing and attribute order may vary.
        String html = write(kit, document);
        for (String text : new String[] { "bold", "under", "strike", "red", "green", "cell", "item", "<p>", "<ul>", "<li>", "<tr>",
                "<img src=\"pic.png\"" }) {
            assertTrue(text + " in " + html, html.contains(text));
        }
        // <table and <td are matched without a closing bracket because the written tags may carry
        // attributes such as border.
        assertTrue(html, html.contains("<table"));
        assertTrue(html, html.contains("<td"));
        assertTrue(html, html.contains("<a href=\"http://example.com/x\""));
        assertTrue(html, html.contains(">link</a>"));
        // the reader's own keys (the running index, the run direction of a style) are not written
        assertFalse(html, html.contains("index=") || html.contains("java."));

        // written, read back and written again, a page gives the same HTML
        String page = write(kit, read(kit, "<html><head></head><body><p>one</p><p><a href=\"x.html\">link</a></p>"
                + "<ul><li>a</li><li>b</li></ul><table><tr><td>1</td><td>2</td></tr><tr><td>3</td><td>4</td></tr></table>"
                + "<p style=\"color: red\"><img src=\"pic.png\"></p></body></html>"));
        // The first written output is compared with its own rewrite, not with the hand-written
        // input, which the writer may reformat.
        assertEquals(page, write(kit, read(kit, page)));

        // with font tags chosen, a font run is written as a font tag
        Environment.fontTags = true;
        // fontTags is static and shared by every test, so it is reset in finally even when the
        // assertion fails.
        try {
            String font = write(kit, read(kit, "<p><font color=\"red\">red</font></p>"));
            assertTrue(font, font.contains("<font color=\"red\">red</font>"));
        } finally {
            Environment.fontTags = false;
        }
    }

    @Test
    public void anUnclosedTagIsReadWithoutThrowing() throws Exception {
        CssEditorKit kit = new CssEditorKit();
        // The input ends inside a cell with b, a and p never closed. Reading must still yield the
        // runs, and the earliest run must still carry B.
        HTMLDocument document = read(kit, "<html><body><p><b>open <a href=\"x\">away<table><tr><td>last");
        assertNotNull(run(document, "last"));
        assertTrue(run(document, "open ").getAttribute(HTML.Tag.B) instanceof AttributeSet);
    }

    @Test
    public void theFloorSizeIndexIsOfTheLargestSizeNotAbove() {
        // 12 matches the size at index 3 exactly, while 11 falls below it and floors to index 2.
        assertEquals(2, HtmlCssStyleSheet.sizeIndexFloor(11f));
        assertEquals(3, HtmlCssStyleSheet.sizeIndexFloor(12f));
    }

    @Test
    public void anAreaWithEmptyOrTooFewCoordinatesIsSkipped() throws Exception {
        // One area has empty coords and the other only three numbers. Both must be skipped without
        // stopping the read, which the paragraph after the map shows.
        HTMLDocument document = read(new CssEditorKit(),
                "<map name=\"m\"><area shape=\"\" coords=\"\"><area shape=\"\" coords=\"1,2,3\"></map><p>after</p>");
        assertNotNull(run(document, "after"));
    }
}
