package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * An HTMLWriter whose text runs have their character attributes turned into HTML by a CssToHtmlConverter.
 */
public class HtmlWriterBase extends HTMLWriter {

    /** When set, the CSS attributes of a tag are written as one style attribute. */
    protected boolean isForcedCSSGeneration = false;
    /** Whether line separators are written. */
    protected boolean newlinesEnabled = true;

    /** Turns the CSS of the document's elements into HTML tags and attributes. */
    private final CssToHtmlConverter converter = new CssToHtmlConverter();
    private MutableAttributeSet convAttr = new SimpleAttributeSet();

    public HtmlWriterBase(Writer w, HTMLDocument doc, int pos, int len) {
        super(w, doc, pos, len);
        converter.document = doc;
    }

    /**
     * Writes the attributes, converted to HTML; of their keys only the HTML attributes (but ENDTAG) and the
     * names read as strings are written, not the reader's own keys.
     */
    protected void writeAttributes(AttributeSet attr) throws IOException {
        convAttr.removeAttributes(convAttr);
        CssToHtmlConverter.copyCharacterAttributes(attr, convAttr);

        Enumeration names = convAttr.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (!(name instanceof HTML.Attribute || name instanceof String) || name == HTML.Attribute.ENDTAG) {
                continue;
            }
            write(" " + name + "=\"" + convAttr.getAttribute(name) + "\"");
        }
    }

    protected void writeEmbeddedTags(AttributeSet attr) throws IOException {
        super.writeEmbeddedTags(converter.convert(attr, converter.tempAttributes));
    }

    protected void closeOutUnwantedEmbeddedTags(AttributeSet attr) throws IOException {
        super.closeOutUnwantedEmbeddedTags(converter.convert(attr, null));
    }
}
