/*
 * Tests a tree walker, two document loaders and a node text writer against small in-memory inputs.
 * The parse helper turns an XML string into a DOM with the default JAXP builder. The zipUrl helper
 * builds a URL whose connection serves a one-entry zip and raises a flag when its stream is
 * closed. That flag lets a test check that a loader reading from a URL closes the stream it
 * opened.
 */
package obnotia.administration.renderers.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DocxReaderTest {

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** A URL whose connection reads a zip of one entry, and marks closed[0] when its stream is closed. */
    private static URL zipUrl(String name, byte[] data, final boolean[] closed) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.close();
        final byte[] zipped = bytes.toByteArray();
        // The handler is passed straight to the URL constructor, so the made-up "zip" scheme needs
        // no registered protocol handler.
        return new URL(null, "zip:test", new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    // Nothing is opened; every byte comes from the zipped array.
                    public void connect() {
                    }

                    // Each call gives a fresh stream over the same bytes, and closing any one of
                    // them sets closed[0].
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(zipped) {
                            public void close() {
                                closed[0] = true;
                            }
                        };
                    }
                };
            }
        });
    }

    @Test
    public void nextAndCurrentGoThroughEveryNodeInOrder() throws Exception {
        TreeWalker walker = new TreeWalker(parse("<a><b><c/></b>x<d/></a>"));
        String names = "";
        for (Node node = walker.next(); node != null; node = walker.next()) {
            assertSame(node, walker.current());
            names += node.getNodeName() + " ";
        }
        // The walk is depth first in document order, so the text "x" comes between c and d; each
        // name adds a trailing space.
        assertEquals("a b c #text d ", names);
    }

    @Test
    public void previousGivesTheNodeBefore() throws Exception {
        TreeWalker walker = new TreeWalker(parse("<a><b><c/></b>x<d/></a>"));
        walker.begin();
        walker.next();
        walker.next();
        Node x = walker.next();
        assertEquals("c", walker.previous().getNodeName());
        walker.next();
        // Stepping forward from x and back again must land on the very same node object.
        assertSame(x, walker.previous());
    }

    @Test
    public void loadStringKeepsCharactersBeyondLatin1() {
        DocumentLoader loader = new DocumentLoader();
        loader.loadString("<a>\u0141</a>");
        // U+0141 lies above 0xFF, so it would be lost by any Latin-1 round trip.
        assertEquals("\u0141", loader.document.getDocumentElement().getTextContent());
        SimpleDocumentLoader simple = new SimpleDocumentLoader();
        simple.loadString("<a>\u0141</a>");
        assertEquals("\u0141", simple.document.getDocumentElement().getTextContent());
    }

    @Test
    public void loadFromUrlClosesTheConnectionStream() throws Exception {
        boolean[] closed = new boolean[1];
        // The entry is empty, and only the closing of the stream is checked.
        new SimpleDocumentLoader().load(zipUrl("word/document.xml", new byte[0], closed));
        assertTrue(closed[0]);
    }

    @Test
    public void emptyImageThroughUrlReadsNoStaleByte() throws Exception {
        NodeTextWriter writer = new NodeTextWriter(null);
        writer.setUrl(zipUrl("image1.png", new byte[0], new boolean[1]));
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard error is captured because the test passes only if readUrlEntry prints nothing
        // to it.
        System.setErr(new PrintStream(printed));
        try {
            writer.readUrlEntry("image1.png");
        } finally {
            System.setErr(err);
        }
        assertEquals("", printed.toString());
    }
}
