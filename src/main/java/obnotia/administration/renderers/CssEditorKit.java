package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The editor kit of the editor: its documents are EditorDocuments (read by StyledHtmlReader),
 * their views come from an HtmlViewFactory, and they are written by CssHtmlWriter.
 */
public class CssEditorKit extends HTMLEditorKit {

    public Document createDefaultDocument() {
        CachedStyleSheet sheet = new CachedStyleSheet();
        sheet.addStyleSheet(getStyleSheet());
        EditorDocument document = new EditorDocument(sheet);
        document.setParser(getParser());
        document.setAsynchronousLoadPriority(4);
        document.setTokenThreshold(100);
        return document;
    }

    public ViewFactory getViewFactory() {
        return new HtmlViewFactory();
    }

    public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
        if (doc instanceof HTMLDocument) {
            new CssHtmlWriter(out, (HTMLDocument) doc, pos, len).write();
        } else {
            super.write(out, doc, pos, len);
        }
    }
}
