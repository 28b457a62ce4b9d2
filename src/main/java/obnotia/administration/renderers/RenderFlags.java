package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The editor's document: an HTMLDocument read by StyledHtmlReader, with the state the reader, the views and
 * the image maps share.
 */
public class RenderFlags extends HTMLDocument {
    /** Guards read by the reader, the writer, the style sheet and the views; they stay false. */
    public static boolean stop;
    public static boolean skipChecks;
    public static boolean disabled;
    public static boolean legacy;
    public static boolean enabled;
    public static boolean flag;
    public static boolean bypass;

    /** Nesting level counted by the RTF document sink. */
    public static int level;

    /** Attribute key of the running number the tag actions give to each character run. */
    public static final Object indexAttr = new Key("index");
    /** The same key, as the writer's converter reads it from a FONT attribute set. */
    public static final Object fontMarker = indexAttr;

    /** Font family given to the document's text, or null. */
    public String fontFamily;
    /** Base against which the reader resolves links, images and style sheets. */
    public URL baseUrl;
    /** Whether a block start ends the paragraph being read. */
    public boolean breakOnBlock;
    /** Whether the content of hidden elements is skipped while reading. */
    public boolean skipHidden;
    /** Running number of the character runs read so far. */
    public int index;

    /** The image map being read (MAP), and the maps read so far by name. */
    public ImageMap currentMap;
    public Hashtable imageMaps = new Hashtable();
    /** Attributes of the LINK tags read. */
    public Vector linkAttributes = new Vector();

    /** Table cells and elements selected in the editor. */
    public Vector selectedCells = new Vector();
    public Vector selectedElements = new Vector();
    /** Stroke that outlines the areas of an image map. */
    public Stroke outlineStroke = new CompositeStroke(new BasicStroke(2f), new BasicStroke(0.5f));

    public RenderFlags(StyleSheet styles) {
        super(styles);
    }

    public HTMLEditorKit.ParserCallback getReader(int pos) {
        setBaseFromStream();
        return new StyledHtmlReader(this, pos);
    }

    public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        setBaseFromStream();
        return new StyledHtmlReader(this, pos, popDepth, pushDepth, insertTag);
    }

    // as the JDK reader does: a document loaded from a URL resolves against that URL
    private void setBaseFromStream() {
        Object desc = getProperty(StreamDescriptionProperty);
        if (desc instanceof URL) {
            setBase((URL) desc);
        }
    }

    /** Takes the document's write lock, so that element attributes can be changed. */
    public void beginUpdate() {
        writeLock();
    }

    public void endUpdate() {
        writeUnlock();
    }

    /**
     * Finds the element at the offset, or the nearest one enclosing it, whose tag has the given name.
     *
     * @return the element, or null when there is none
     */
    public Object findEntry(int offset, String name) {
        for (Element e = getCharacterElement(offset); e != null; e = e.getParentElement()) {
            Object tag = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (tag != null && tag.toString().equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** An attribute key that is equal only to itself. */
    static final class Key {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }
}
