package obnotia.administration.renderers.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DocxReaderTest {

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    @Test
    public void nextAndCurrentGoThroughEveryNodeInOrder() throws Exception {
        TreeWalker walker = new TreeWalker(parse("<a><b><c/></b>x<d/></a>"));
        String names = "";
        for (Node node = walker.next(); node != null; node = walker.next()) {
            assertSame(node, walker.current());
            names += node.getNodeName() + " ";
        }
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
        assertSame(x, walker.previous());
    }
}
