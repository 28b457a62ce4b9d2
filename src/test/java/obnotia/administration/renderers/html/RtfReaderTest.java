/*
 * Tests RtfReader, which turns RTF input into HTML text and keeps the parsed colour table in
 * colorTable. The read helper encodes the RTF string as ISO-8859-1, one byte per character, so
 * control words and escapes reach the reader unchanged. The tests check that text runs come out in
 * document order, that font and size changes end with their group, that a Unicode escape replaces
 * its fallback character, and that truncated input still yields its text.
 */
package obnotia.administration.renderers.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import obnotia.administration.renderers.CssUtils;

public class RtfReaderTest {

    private static String read(RtfReader context, String rtf) throws IOException {
        return context.read(new ByteArrayInputStream(rtf.getBytes("ISO-8859-1")));
    }

    @Test
    public void readsParagraphsCellsAndColourTableButNotIgnorableGroup() throws IOException {
        RtfReader context = new RtfReader();
        String html;
        // sample.rtf is loaded from this class's package on the classpath; try-with-resources
        // closes the stream after reading.
        try (InputStream in = getClass().getResourceAsStream("sample.rtf")) {
            html = context.read(in);
        }
        // The sample's colour table must give three entries, and the ignorable group's "hidden"
        // text must not appear.
        assertEquals(3, context.colorTable.length);
        assertFalse(html, html.contains("hidden"));
        String[] texts = { "First paragraph with ", "bold run", " and ", "green run", "Second paragraph ",
                "large courier", " after.", "Left cell", "Right cell", "Closing text." };
        int at = 0;
        for (int i = 0; i < texts.length; i++) {
            int found = html.indexOf(texts[i], at);
            assertTrue(texts[i] + " in " + html, found >= 0);
            // Each search starts after the previous match, so the runs must appear in this order
            // and not merely be present.
            at = found + texts[i].length();
        }
    }

    @Test
    public void fontAndSizeOfAGroupEndWithIt() throws IOException {
        String html = read(new RtfReader(),
                "{\\rtf1{\\fonttbl{\\f0 Arial;}{\\f1 Courier;}}\\f0 one {\\f1\\fs28 two} three}");
        String black = CssUtils.toColorCode(Color.black);
        // Font name, size and colour code are expected immediately before each run. \fs is in
        // half-points, so \fs28 gives 14, and the 12 seen outside the group is the reader's
        // default size.
        assertTrue(html, html.contains("Arial12" + black + "one "));
        assertTrue(html, html.contains("Courier14" + black + "two"));
        assertTrue(html, html.contains("Arial12" + black + " three"));
    }

    @Test
    public void unicodeCharacterSkipsItsFallback() throws IOException {
        String html = read(new RtfReader(), "{\\rtf1 caf\\u233?s d\\'e9j\\'e0}");
        assertFalse(html, html.contains("?"));
        assertTrue(html, html.contains("\u00e9"));
        assertTrue(html, html.contains("s d\u00e9j\u00e0"));
    }

    @Test
    public void truncatedFileEndsWithItsText() throws IOException {
        // The input stops inside an open group, mid-way through a hex escape; the text read so far
        // must still come out in order.
        String html = read(new RtfReader(), "{\\rtf1{\\colortbl;\\red255;}\\pard Unclosed {\\b bold\\'e");
        assertTrue(html, html.indexOf("Unclosed") >= 0 && html.indexOf("bold") > html.indexOf("Unclosed"));
    }
}
