/*
 * Turns one Swing view box and its child views into a PDF page object whose stream draws the
 * children's text, images, form-control snapshots, backgrounds, decorations and an optional list
 * marker. The constructor runs first. It walks the children once, registers link elements, image
 * objects and font entries with the page and with the document-wide imageCache, fonts and
 * fontList, and records exactly one resource number per child in resourceNumbers. toPdfString
 * later walks the same children again, placing each one through buildTextRun and buildElementPdf,
 * and relies on the entry for child k sitting at index k. The finished stream is prefixed with a
 * length from measureByteLength, and decodeString supplies the fixed strings used throughout.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.ImageView;
import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.EditorDocument;
import obnotia.administration.renderers.FormControlView;
import obnotia.administration.renderers.InsetView;
import obnotia.administration.renderers.RuleView;
import obnotia.administration.renderers.StyleAware;

/**
 * One object per view box; its serial becomes the number written at the start of the text
 * toPdfString returns.
 */
class ViewBoxRenderer extends PdfTextElement {
    private final PdfPage page;
    /**
     * Holds one Integer per child view, at that child's own index: an image id, a font number or
     * the page's current image number. toPdfString reads entry k for child k, so every branch of
     * the constructor loop adds exactly one entry before it continues.
     */
    ArrayList resourceNumbers;
    /**
     * Set by buildElementPdf to the element of the most recent text child it rendered; stays null
     * until then.
     */
    Element currentElement;

    /**
     * bounds is the box's allocation in view coordinates, and each child's allocation is derived
     * from it through getChildAllocation.
     */
    ViewBoxRenderer(PdfPage page, View v, Rectangle bounds) {
        super(page, v, bounds);
        this.page = page;
        resourceNumbers = new ArrayList();
        currentElement = null;
        // The counter is lowered here and raised again after the loop, so serial is read only
        // after every child object of this box has been constructed; the pair itself adds nothing
        // net to the counter.
        PdfPage.getDocument(page).objectCounter--;

        int widthBefore = 0;
        // Children are visited in layout order, and each child, whatever its kind, must leave
        // exactly one entry in resourceNumbers.
        for (int i = 0; i < v.getViewCount(); i++) {
            View view = v.getView(i);
            Rectangle r = (Rectangle) v.getChildAllocation(i, bounds);
            if (view instanceof ImageView && (int) (((ImageView) view).getImage().getWidth(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) != 0)
                if ((int) (((ImageView) view).getImage().getHeight(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) == 0);

            // Button-type form controls add no width and no link; they only reserve the page's
            // current image number so that later indexes stay aligned with child positions.
            if (view instanceof FormControlView && ((FormControlView) view).isButtonType()) {
                resourceNumbers.add(new Integer(page.imageNumber));
                continue;
            }

            // hyperlinks get their own link element
            Object href = view.getElement().getAttributes().getAttribute(HTML.Tag.A);
            // Swing's HTML model stores an anchor's attributes as a nested AttributeSet under the
            // A tag, so HREF is read from that nested set; a child with no anchor or no HREF gets
            // no link.
            if (href != null)
                href = ((AttributeSet) view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF);
            if (href != null) {
                Rectangle r2 = new Rectangle(r);
                PdfLinkElement link = new PdfLinkElement(page, view, r2);
                int offset;
                // The link's left edge is the box's scaled x plus the printable-area origin, plus
                // the scaled left inset for inset boxes, then shifted by the measured width of the
                // earlier children: with bounds.x 100, scale 0.5, imageable x 36 and earlier
                // widths 40 and 25, offsetX is 50 + 36 + 65 = 151.
                if (v instanceof InsetView)
                    offset = (int) (bounds.x * PdfPage.getDocument(page).scale + PdfPage.getDocument(page).pageFormat.getImageableX() + ((InsetView) v).getLeftInset() * PdfPage.getDocument(page).scale);
                else
                    offset = (int) (bounds.x * PdfPage.getDocument(page).scale + PdfPage.getDocument(page).pageFormat.getImageableX());
                link.offsetX = offset + widthBefore;
                page.addElement(link);
            }

            // The width is added after the link is built, so a link sees only the widths of
            // earlier children; buttons skipped above add nothing here, while images, snapshots
            // and text all do.
            widthBefore = (int) (widthBefore + (float) PdfPage.getDocument(page).getMeasure(view));

            // Images are shared document-wide by URL. The first box that meets a URL creates and
            // registers the PdfImage, and later boxes reuse its imageId without adding another
            // page element.
            if (view instanceof ImageView) {
                URL imgUrl = ((ImageView) view).getImageURL();
                if (imgUrl != null && !PdfPage.getDocument(page).imageCache.containsKey(imgUrl)) {
                    PdfImage image = new PdfImage(page, view, r);
                    page.addElement(image);
                    PdfPage.getDocument(page).imageCache.put(imgUrl, image);
                    resourceNumbers.add(new Integer(image.imageId));
                } else if (imgUrl == null) {
                    // Without a URL there is nothing to share on, so each such image gets its own
                    // PdfImage, stored in imageCache under the image object itself; a failure to
                    // store is printed and the id is still recorded.
                    PdfImage image = new PdfImage(page, view, r);
                    page.addElement(image);
                    try {
                        PdfPage.getDocument(page).imageCache.put(image, image);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    resourceNumbers.add(new Integer(image.imageId));
                } else {
                    resourceNumbers.add(new Integer(((PdfImage) PdfPage.getDocument(page).imageCache.get(imgUrl)).imageId));
                }
                continue;
            }

            // A form control with a snapshot is emitted as a JPEG image element, and its entry is
            // the page's image number as read after that element is constructed.
            if (view instanceof FormControlView && ((FormControlView) view).getSnapshot() != null) {
                page.addElement(new PdfJpegImage(page, view, r));
                resourceNumbers.add(new Integer(page.imageNumber));
                continue;
            }

            // For this first special charset a single font, stored under one fixed key, serves
            // every child. The first child builds the text view, its info element and its font
            // entry, and later children reuse that number.
            if (PdfPage.getDocument(page).charset != null && PdfPage.getDocument(page).charset.equalsIgnoreCase(decodeString(""))) {
                if (PdfPage.getDocument(page).fonts.get(decodeString("")) == null) {
                    PdfTextView tv = new PdfTextView(page, view, r);
                    page.addElement(tv);
                    resourceNumbers.add(new Integer(page.fontNumber));
                    PdfInfoElement info = new PdfInfoElement(page, view, r);
                    page.addElement(info);
                    tv.children.addElement(info);
                    info.info = new PdfFontEntry(page, v, bounds);
                    page.addElement(info.info);
                    PdfPage.getDocument(page).fonts.put(decodeString(""), tv);
                    PdfPage.getDocument(page).fontList.add(tv);
                    continue;
                }
                // Reusing a font also sets page.fontNumber, which the list-marker run in
                // toPdfString writes as its font reference.
                resourceNumbers.add(new Integer(((PdfTextView) PdfPage.getDocument(page).fonts.get(decodeString(""))).number));
                page.fontNumber = ((PdfTextView) PdfPage.getDocument(page).fonts.get(decodeString(""))).number;
                continue;
            }

            // For these three charsets, fonts are keyed per child by the name of the font the
            // style sheet resolves for it.
            if (PdfPage.getDocument(page).charset != null
                    && (PdfPage.getDocument(page).charset.equalsIgnoreCase(decodeString(""))
                    || PdfPage.getDocument(page).charset.equalsIgnoreCase(decodeString(""))
                    || PdfPage.getDocument(page).charset.equalsIgnoreCase(decodeString("")))) {
                // The key is the font name lower-cased with spaces turned into hyphens, so "Serif
                // Bold" becomes "serif-bold".
                String style = ((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getAttributes()).getFontName(Locale.US).toLowerCase().replace(' ', '-');
                if (PdfPage.getDocument(page).fonts.get(style) == null) {
                    PdfTextView tv = new PdfTextView(page, view, r);
                    page.addElement(tv);
                    resourceNumbers.add(new Integer(page.fontNumber));
                    // One of these charsets also gets a stream marker and an info element that
                    // wraps a catalog, while the others hang the catalog directly on the text
                    // view's tail; both paths build a font program whose length object takes the
                    // font data length.
                    if (PdfPage.getDocument(page).charset.equalsIgnoreCase(decodeString(""))) {
                        try {
                            tv.marker = new PdfStreamElement(page, view, r);
                            page.addElement(tv.marker);
                            PdfInfoElement info = new PdfInfoElement(page, view, r);
                            page.addElement(info);
                            tv.children.addElement(info);
                            info.info = new PdfCatalog(page, view, bounds);
                            page.addElement(info.info);
                            ((PdfCatalog) info.info).font = new PdfFontProgram(page, view, bounds);
                            page.addElement(((PdfCatalog) info.info).font);
                            ((PdfCatalog) info.info).font.lengthObject = new PdfXrefTable(page, view, bounds);
                            ((PdfCatalog) info.info).font.lengthObject.streamLength = ((PdfCatalog) info.info).font.fontData.length;
                            page.addElement(((PdfCatalog) info.info).font.lengthObject);
                            PdfPage.getDocument(page).fonts.put(style, ((PdfCatalog) info.info).font);
                            // The text view is stored last under the style key, so the reuse
                            // branch below finds the PdfTextView it casts to.
                            PdfPage.getDocument(page).fonts.put(style, tv);
                        } catch (Throwable e) {
                            // A failure while building this chain is printed and the loop carries
                            // on; the text view's resource number is already recorded and the view
                            // is still added to fontList.
                            e.printStackTrace();
                        }
                    } else {
                        tv.tail = new PdfCatalog(page, view, bounds);
                        page.addElement(tv.tail);
                        tv.tail.font = new PdfFontProgram(page, view, bounds);
                        page.addElement(tv.tail.font);
                        tv.tail.font.lengthObject = new PdfXrefTable(page, view, bounds);
                        tv.tail.font.lengthObject.streamLength = tv.tail.font.fontData.length;
                        page.addElement(tv.tail.font.lengthObject);
                        // The same ordering applies here: the text view is put after the font
                        // program under the same key.
                        PdfPage.getDocument(page).fonts.put(style, tv.tail.font);
                        PdfPage.getDocument(page).fonts.put(style, tv);
                    }
                    PdfPage.getDocument(page).fontList.add(tv);
                } else {
                    resourceNumbers.add(new Integer(((PdfTextView) PdfPage.getDocument(page).fonts.get(style)).number));
                    page.fontNumber = ((PdfTextView) PdfPage.getDocument(page).fonts.get(style)).number;
                }
                continue;
            }

            // Any other charset, including none, keys fonts by PdfFontTable.fontKey. The first
            // child with a new key creates and registers a PdfTextView, and later children reuse
            // its number.
            String style = PdfFontTable.fontKey(view);

            if (PdfPage.getDocument(page).fonts.get(style) == null) {
                PdfTextView tv = new PdfTextView(page, view, r);
                page.addElement(tv);
                resourceNumbers.add(new Integer(page.fontNumber));
                PdfPage.getDocument(page).fonts.put(style, tv);
                PdfPage.getDocument(page).fontList.add(tv);
            } else {
                resourceNumbers.add(new Integer(((PdfTextView) PdfPage.getDocument(page).fonts.get(style)).number));
                page.fontNumber = ((PdfTextView) PdfPage.getDocument(page).fonts.get(style)).number;
            }
        }

        // serial takes the counter's value as it stands once every child object has been
        // constructed.
        PdfPage.getDocument(page).objectCounter++;
        serial = PdfPage.getDocument(page).objectCounter;
    }

    /**
     * Computes the byte length of a stream text. Text between the tokens that open and close a
     * string segment is converted and escaped before it is counted, and everything else is counted
     * in its raw encoded form. toPdfString writes the result as the stream's length entry.
     */
    int measureByteLength(String t) {
        int byteLength = 0;
        try {
            // The tokenizer returns the delimiters as tokens too, so the loop sees the separators
            // as well as the text between them.
            StringTokenizer tok = new StringTokenizer(t, decodeString(""), true);
            // lastWasWhitespace is true while inside a collected segment, whose text builds up in
            // pendingText until a closing token flushes it.
            boolean lastWasWhitespace = false;
            String lastToken = "";
            String pendingText = "";
            while (tok.hasMoreTokens()) {
                String nextToken = tok.nextToken();

                // An opening token starts a segment: its own bytes are counted, the flag is raised
                // and any leftover pending text is dropped.
                if (nextToken.equals("") && !lastWasWhitespace) {
                    byteLength += "".getBytes(decodeString("")).length;
                    lastWasWhitespace = true;
                    pendingText = "";
                } else if ((nextToken.equals("") && !lastToken.trim().endsWith(""))
                        || (nextToken.equals("") && lastToken.trim().endsWith(decodeString("")))) {
                    // flush the collected text
                    lastWasWhitespace = false;
                    byte[] bytes;
                    // For the special charset the collected text first goes through convertText
                    // and is then encoded with a fixed encoding; otherwise it is encoded with the
                    // document charset, and a null charset makes getBytes throw, which ends the
                    // counting through the catch below.
                    if (PdfPage.getDocument(page).charset != null
                            && PdfPage.getDocument(page).charset.equalsIgnoreCase(decodeString(""))) {
                        pendingText = PdfDocument.convertText(PdfPage.getDocument(page), pendingText, view);
                        bytes = pendingText.getBytes(decodeString(""));
                    } else {
                        bytes = pendingText.getBytes(PdfPage.getDocument(page).charset);
                    }
                    // Escaping can lengthen the bytes, so the escaped length is the one counted,
                    // followed by the bytes of the closing token.
                    byteLength += PdfDocument.escapeBytes(PdfPage.getDocument(page), bytes).length;
                    pendingText = "";
                    byteLength += nextToken.getBytes(decodeString("")).length;
                } else {
                    // Inside a segment each token is appended to pendingText, with one trailing
                    // character trimmed when the tested condition holds; outside a segment the
                    // token's bytes are counted at once.
                    String text = nextToken + "";
                    if (lastWasWhitespace) {
                        if (text.endsWith("") && !text.endsWith(decodeString("")))
                            text = text.substring(0, text.length() - 1);
                        pendingText = pendingText + text;
                    } else {
                        byteLength += nextToken.getBytes(decodeString("")).length;
                    }
                }
                lastToken = nextToken;
            }
        } catch (Throwable e) {}
        // Any failure stops the counting and returns the bytes counted so far, and an input with
        // no tokens gives 0.
        return byteLength;
    }

    /**
     * Builds the complete object text for this box: a header starting with serial, a length entry
     * and the stream. The stream holds the background and decoration runs, an optional list
     * marker, a positioning step at (x, by) and then each child's own text or image operators; any
     * failure yields an empty string.
     */
    String toPdfString() {
        try {
            double x;
            // x is the box's left edge in page units: the scaled view x plus the printable-area
            // origin, plus the scaled left inset for inset views.
            if (view instanceof InsetView)
                x = bounds.x * PdfPage.getDocument(page).scale + PdfPage.getDocument(page).pageFormat.getImageableX() + ((InsetView) view).getLeftInset() * PdfPage.getDocument(page).scale;
            else
                x = bounds.x * PdfPage.getDocument(page).scale + PdfPage.getDocument(page).pageFormat.getImageableX();

            // When this document property is TRUE, text starts 5 units further left, but only when
            // x exceeds 5, so this step always leaves x positive.
            Object property = PdfPage.getDocument(page).editor.getDocument().getProperty(decodeString(""));
            if (property != null && property.equals(Boolean.TRUE)) {
                if (x > 5) x -= 5;
            }

            // Flips the Swing y, which grows downward from the top, into page y, which grows
            // upward from the bottom; up to int truncation this is pageHeight − imageableY −
            // bounds.y·scale, for example 842 − 36 − 200·0.5 = 706.
            int ty = (int) (PdfPage.getDocument(page).pageFormat.getImageableHeight() + (-((int) PdfPage.getDocument(page).pageFormat.getImageableY()) + PdfPage.getDocument(page).pageHeight - (PdfPage.getDocument(page).pageFormat.getImageableHeight() + bounds.y * PdfPage.getDocument(page).scale)));

            // Hidden views that are positioned keep the unflipped scaled y instead.
            if (view instanceof StyleAware && ((StyleAware) view).isHidden() && CssUtils.isPositioned(view)) {
                ty = (int) (bounds.y * PdfPage.getDocument(page).scale);
            }

            // The font metrics come from the first child's attributes, and by places the first
            // baseline the scaled maximum ascent below ty.
            Font f = ((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getView(0).getAttributes());
            FontMetrics fm1 = ((HTMLDocument) view.getDocument()).getStyleSheet().getFontMetrics(f);
            int rowHeight = (int) (fm1.getHeight() * PdfPage.getDocument(page).scale);
            int by = ty - (int) (fm1.getMaxAscent() * PdfPage.getDocument(page).scale);

            // rez begins with the object number taken from serial.
            String rez = Integer.toString(serial) + decodeString("");
            double dist = 0.0D;
            String runs = "";
            // Right-aligned and right-to-left boxes lay their children out from the right edge, so
            // their total width is needed before any run is placed.
            boolean fromRight = CssUtils.isRightAligned(view) || CssUtils.isRightToLeft(view);
            double panDist = 0.0D;

            // right-aligned content needs the total width first
            if (fromRight) {
                // Zero-size images and rule views are left out of the total, matching the skips of
                // the placement loop below.
                for (int c = 0; c < view.getViewCount(); c++) {
                    View child = view.getView(c);
                    if (child instanceof ImageView) {
                        if ((int) (((ImageView) child).getImage().getWidth(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) == 0)
                            continue;
                        if ((int) (((ImageView) child).getImage().getHeight(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) == 0)
                            continue;
                    }
                    if (child instanceof RuleView)
                        continue;
                    try {
                        Rectangle a = (Rectangle) view.getChildAllocation(c, bounds);
                        panDist += (float) PdfPage.getDocument(page).getMeasure(child);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // This second pass builds one background and decoration run per child through
            // buildTextRun, placed at the running distance dist; a child that fails is printed and
            // skipped, and dist does not advance for it.
            for (int c = 0; c < view.getViewCount(); c++) {
                View child = view.getView(c);
                if (child instanceof ImageView) {
                    if ((int) (((ImageView) child).getImage().getWidth(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) == 0)
                        continue;
                    if ((int) (((ImageView) child).getImage().getHeight(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) == 0)
                        continue;
                }
                if (child instanceof RuleView)
                    continue;
                try {
                    Rectangle a = (Rectangle) view.getChildAllocation(c, bounds);
                    if (a == null)
                        a = new Rectangle(0, 0, 0, 0);
                    float width = (float) PdfPage.getDocument(page).getMeasure(child);
                    if (width > a.width * PdfPage.getDocument(page).scale);
                    a.width = (int) width;
                    // From the right, runs start at the right edge minus the total width: with
                    // bounds.x 100, width 400, scale 0.5, a total of 120 and imageable x 36, the
                    // first run starts at 250 − 120 + 36 = 166, and later runs follow at dist.
                    if (fromRight)
                        runs = runs + buildTextRun(child, bounds.x * PdfPage.getDocument(page).scale + bounds.width * PdfPage.getDocument(page).scale - panDist + PdfPage.getDocument(page).pageFormat.getImageableX() + dist, by, width, a, by + rowHeight);
                    else
                        runs = runs + buildTextRun(child, x + dist, by, width, a, by + rowHeight);
                    dist += width;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Once the runs are placed, the text start moves so that the measured content ends at
            // the right edge; dist here sums only the children placed without error.
            if (fromRight) {
                x = bounds.x * PdfPage.getDocument(page).scale + bounds.width * PdfPage.getDocument(page).scale - dist + PdfPage.getDocument(page).pageFormat.getImageableX();
            }

            // list item marker
            try {
                Element el = view.getElement();
                EditorDocument doc = (EditorDocument) el.getDocument();
                // Both lookups use the view's start offset, and a marker is drawn only when that
                // offset lies inside a list item; for right-to-left text the start then shifts
                // left by the 20-unit offset.
                Element li = doc.getListElement(el.getStartOffset());
                Element block = doc.getListItem(el.getStartOffset());
                int offset = 20;
                if (block != null) {
                    boolean rtl = CssUtils.isRightToLeft(view);
                    if (rtl) {
                        x -= offset;
                    }
                    decodeString("");
                    View v = CssUtils.findView(li, (JEditorPane) view.getContainer());
                    Object listStyle = v.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
                    // Only the first line of an item gets a marker, that is, when the item and
                    // this view start at the same offset, and not when the list view's own style
                    // type matches the excluded value.
                    if (block.getStartOffset() == view.getStartOffset()
                            && (listStyle == null || !listStyle.toString().equalsIgnoreCase(decodeString("")))) {
                        String type = decodeString("");
                        if (view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
                            type = view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();

                        String item = "";
                        if (type.equalsIgnoreCase(decodeString(""))
                                && PdfPage.getDocument(page).charset != null
                                && PdfPage.getDocument(page).charset.equalsIgnoreCase(decodeString(""))) {
                            item = "";
                        } else if (type.equalsIgnoreCase(decodeString(""))
                                && PdfPage.getDocument(page).charset != null
                                && PdfPage.getDocument(page).charset.equalsIgnoreCase(decodeString(""))) {
                            item = "";
                        }
                        int start = 1;

                        // z is the item's 0-based position among the list element's children;
                        // ordered lists number from START plus z, with START taken as 1 when it is
                        // absent or unparsable, so START="5" on the third item gives 7.
                        int z = ((AbstractDocument.AbstractElement) li).getIndex((AbstractDocument.AbstractElement) block);

                        if (CssUtils.isTag(li, HTML.Tag.OL)) {
                            String startValue = (String) li.getAttributes().getAttribute(HTML.Attribute.START);
                            try {
                                if (startValue != null)
                                    start = Integer.parseInt(startValue);
                            } catch (Throwable e) {}
                            item = (start + z) + "";
                            if (rtl)
                                item = "" + item;
                            else
                                item = item + "";
                        }

                        String content = "";
                        // A list-style-type on the view itself can replace the number with letters
                        // or numerals from the page helpers, using the same start + z count and an
                        // upper-cased form for two of the styles.
                        if (view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null) {
                            content = view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
                            if (content.equals(decodeString(""))) {
                                item = page.toLetters(start + z);
                                item = rtl ? "" + item : item + "";
                            } else if (content.equals(decodeString(""))) {
                                String letters = page.toLetters(start + z);
                                letters = rtl ? "" + letters : letters + "";
                                item = letters.toUpperCase();
                            } else if (content.equals(decodeString(""))) {
                                item = page.toNumeral(0, start + z);
                                item = rtl ? "" + item : item + "";
                            } else if (content.equals(decodeString(""))) {
                                String numeral = page.toNumeral(0, start + z);
                                numeral = rtl ? "" + numeral : numeral + "";
                                item = numeral.toUpperCase();
                            }
                        }
                        // The marker width is measured at size 10. Two styles instead size it as
                        // one measured glyph width times the marker's length, and every other case
                        // adds 5.
                        int markerWidth = PdfPage.getDocument(page).measureWidth(item, view, 10);

                        if (content != null && content.equals(decodeString("")))
                            markerWidth = PdfPage.getDocument(page).measureWidth("", view, 10) * item.length();
                        else if (content != null && content.equals(decodeString("")))
                            markerWidth = PdfPage.getDocument(page).measureWidth("", view, 10) * item.length();
                        else if (content != null && content.equals(decodeString("")))
                            markerWidth += 5;
                        else if (content == null)
                            markerWidth += 5;
                        else if (content.equals(decodeString("")))
                            markerWidth += 5;
                        else
                            markerWidth += 5;

                        // The marker's font size is the view's font size, scaled and rounded.
                        double fontSize = Math.round(((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getAttributes()).getSize() * PdfPage.getDocument(page).scale);

                        // The marker sits just before the text start; for right-to-left text it is
                        // placed past the right edge by its own width, less the 20-unit offset.
                        double markerX = x - markerWidth;

                        if (rtl) {
                            markerX = bounds.x * PdfPage.getDocument(page).scale + bounds.width * PdfPage.getDocument(page).scale + PdfPage.getDocument(page).pageFormat.getImageableX() + markerWidth - offset;
                        }

                        // The marker run uses page.fontNumber, the font most recently created or
                        // reused for this page, and not a per-child resource.
                        runs = runs + decodeString("") + (int) markerX + " " + by + decodeString("") + page.fontNumber + " " + (int) fontSize + decodeString("");
                        runs = runs + "" + item + decodeString("");
                        runs = runs + decodeString("");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The positioning step at (x, by) opens the per-child section, and x already reflects
            // any right alignment.
            String text = runs + decodeString("") + (int) x + " " + by + decodeString("");

            int dist2 = 0;
            // In this third pass, zero-size images and button controls are skipped, and child k
            // reads resourceNumbers entry k, which the constructor filled at the same index.
            for (int k = 0; k < view.getViewCount(); k++) {
                View child = view.getView(k);
                if (child instanceof ImageView) {
                    if ((int) (((ImageView) child).getImage().getWidth(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) == 0)
                        continue;
                    if ((int) (((ImageView) child).getImage().getHeight(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) == 0)
                        continue;
                }
                if (child instanceof FormControlView && ((FormControlView) child).isButtonType())
                    continue;
                Rectangle a = (Rectangle) view.getChildAllocation(k, bounds);
                float widthHere = (float) PdfPage.getDocument(page).getMeasure(child);
                // Both fields take the same entry because each child has just one resource:
                // buildElementPdf reads fontNumber for text and imageNumber for images and
                // snapshots.
                fontNumber = (Integer) resourceNumbers.get(k);
                imageNumber = (Integer) resourceNumbers.get(k);

                // Hidden children are skipped after the lookup, so they take no space and dist2
                // does not move for them.
                if (child instanceof StyleAware && ((StyleAware) child).isHidden())
                    continue;
                text = text + buildElementPdf(child, a, x + dist2);

                // Images advance by their scaled imageWidth, controls with a component by the
                // component's scaled width, and everything else by its measured width; dist2 is an
                // int, so each step is truncated, with 12.8 adding 12.
                if (child instanceof ImageView) {
                    dist2 += (int) (((ImageView) child).imageWidth * PdfPage.getDocument(page).scale);
                    continue;
                }
                if (child instanceof FormControlView && ((FormControlView) child).getComponent() != null)
                    dist2 += (int) (((FormControlView) child).getComponent().getWidth() * PdfPage.getDocument(page).scale);
                else
                    dist2 = (int) (dist2 + widthHere);
            }

            String stream = text + decodeString("");
            // The length entry is computed from the stream text before the stream itself is
            // appended.
            rez = rez + decodeString("") + measureByteLength(stream + "") + decodeString("");
            rez = rez + decodeString("");
            rez = rez + stream;
            rez = rez + decodeString("");
            return rez + decodeString("");
        } catch (Throwable e) {
            // A failure anywhere in the build is printed and returns an empty string for the whole
            // box.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds the colour and decoration operators for one child: an optional background rectangle,
     * the foreground colour components, and underline or strike-through lines from x to x +
     * viewWidth. It draws no text, takes its vertical position from cellRect and by, and returns
     * an empty string on any exception.
     */
    String buildTextRun(View v, double x, int by, double viewWidth, Rectangle cellRect, int rowHeight) {
        try {
            String res = "";
            Font f = ((HTMLDocument) v.getDocument()).getStyleSheet().getFont(v.getAttributes());
            ((HTMLDocument) v.getDocument()).getStyleSheet().getFontMetrics(f);

            double width = PdfPage.getDocument(page).getMeasure(v);
            double width2 = width * PdfPage.getDocument(page).scale;

            Font scaled = f.deriveFont((float) (f.getSize() * PdfPage.getDocument(page).scale));
            ((HTMLDocument) v.getDocument()).getStyleSheet().getFontMetrics(scaled);

            double p = PdfPage.getDocument(page).getMeasure(v);

            int s = (int) (((HTMLDocument) v.getDocument()).getStyleSheet().getFont(v.getAttributes()).getSize() * PdfPage.getDocument(page).scale);
            scaled.getSize();
            int size = s;

            if (size < scaled.getSize())
                size = s;

            double k = (p / width);

            CssUtils.indexInParent(v);

            double x2 = x;

            // ty is computed from cellRect.y the same way as in toPdfString, and ascLine and desc
            // come from the font scaled by the document scale.
            int ty = (int) (PdfPage.getDocument(page).pageFormat.getImageableHeight() + (-((int) PdfPage.getDocument(page).pageFormat.getImageableY()) + PdfPage.getDocument(page).pageHeight - (PdfPage.getDocument(page).pageFormat.getImageableHeight() + cellRect.y * PdfPage.getDocument(page).scale)));
            f = ((HTMLDocument) v.getDocument()).getStyleSheet().getFont(v.getAttributes());
            f = f.deriveFont((float) (f.getSize() * PdfPage.getDocument(page).scale));
            FontMetrics fm1 = ((HTMLDocument) v.getDocument()).getStyleSheet().getFontMetrics(f);

            int ascLine = fm1.getAscent();
            int desc = fm1.getDescent();
            int tempBy = ty - ascLine;

            String height = "";

            // images with a zero width or height are left out
            boolean emptyImage = false;
            if (v instanceof ImageView) {
                if ((int) (((ImageView) v).getImage().getWidth(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) != 0) {
                    if ((int) (((ImageView) v).getImage().getHeight(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) == 0)
                        emptyImage = true;
                } else {
                    emptyImage = true;
                }
            }

            if (v instanceof ImageView && !emptyImage) {
                ((ImageView) v).getImage();
            }

            String dynBkg = "";

            Object bkgColor = v.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);

            // The background is drawn only when the colour is set on the view's own attributes,
            // since isDefined does not resolve through parent sets, and the value parses to a
            // colour; each channel is written as a fraction from 0 to 1, so 255, 128, 0 gives 1.0,
            // 0.50196…, 0.0.
            if (bkgColor != null && v.getAttributes().isDefined(CSS.Attribute.BACKGROUND_COLOR) && v.getAttributes().containsAttribute(CSS.Attribute.BACKGROUND_COLOR, bkgColor)
                    && ((HTMLDocument) v.getDocument()).getStyleSheet().stringToColor(bkgColor.toString()) != null) {
                Color c = ((HTMLDocument) v.getDocument()).getStyleSheet().stringToColor(bkgColor.toString());
                double bgRed = c.getRed() / 255D;
                double bgGreen = c.getGreen() / 255D;
                double bgBlue = c.getBlue() / 255D;
                dynBkg = dynBkg + "" + bgRed + " " + bgGreen + " " + bgBlue + decodeString("") + bgRed + " " + bgGreen + " " + bgBlue + decodeString("");
                // The rectangle starts desc below by and is desc + ascLine tall and viewWidth
                // wide.
                dynBkg = dynBkg + decodeString("") + x2 + " " + (by - desc) + " " + viewWidth + " " + (desc + ascLine) + decodeString("");
            }

            // A missing foreground colour falls back to black.
            Color clr = ((HTMLDocument) v.getElement().getDocument()).getForeground(v.getAttributes());
            if (clr == null)
                clr = Color.black;

            double crRed = clr.getRed() / 255D;
            double crGreen = clr.getGreen() / 255D;
            double crBlue = clr.getBlue() / 255D;

            String line = dynBkg + "" + crRed + " " + crGreen + " " + crBlue + decodeString("") + crRed + " " + crGreen + " " + crBlue + decodeString("");

            // The StyleConstants underline sits 1 unit below by. Only the right end of each line
            // is truncated to int.
            if (StyleConstants.isUnderline(v.getAttributes())) {
                line = line + decodeString("") + x2 + " " + (by - 1) + decodeString("") + (int) (x2 + viewWidth) + " " + (by - 1) + decodeString("");
            }

            boolean underLine = v.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION) != null
                    && v.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString().equalsIgnoreCase(decodeString(""));
            if (underLine) {
                // The CSS text-decoration line sits ascLine − 2 above by.
                line = line + decodeString("") + x2 + " " + (by + ascLine - 2) + decodeString("") + (int) (x2 + viewWidth) + " " + (by + ascLine - 2) + decodeString("");
            }

            boolean lineThrough = v.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION) != null
                    && v.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString().equalsIgnoreCase(decodeString(""));
            if (lineThrough || StyleConstants.isStrikeThrough(v.getAttributes())) {
                // The strike line sits at half the ascent minus 2 above by, using integer
                // division, so ascLine 11 gives by + 3.
                line = line + decodeString("") + x2 + " " + (by + ascLine / 2 - 2) + decodeString("") + (int) (x2 + viewWidth) + " " + (by + ascLine / 2 - 2) + decodeString("");
            }

            line = line + height;
            return res + line;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Emits one child's content operators: the colour components, then either an image placement
     * for image views and snapshots or a text string with font, size, rise and line spacing. It
     * depends on the fontNumber and imageNumber that toPdfString sets for this child, and returns
     * an empty string on any exception.
     */
    String buildElementPdf(View v, Rectangle cellRect, double bx) {
        try {
            // A missing allocation is treated as a zero rectangle at the origin.
            if (cellRect == null)
                cellRect = new Rectangle(0, 0, 0, 0);

            AttributeSet a = v.getAttributes();

            String res = "";
            // The font size is scaled first. For the special charset a positive zoom multiplies
            // it, with no charset it is truncated to int, and then it is rounded: 12 × 0.75 = 9,
            // zoom 1.2 gives 10.8 → 11, and with no charset 12 × 0.8 = 9.6 → 9.
            double fontSize = ((HTMLDocument) v.getDocument()).getStyleSheet().getFont(a).getSize() * PdfPage.getDocument(page).scale;

            if (PdfPage.getDocument(page).charset != null && PdfPage.getDocument(page).charset.equalsIgnoreCase(decodeString(""))) {
                if (PdfPage.getDocument(page).zoom < 0) {
                    PdfPage.getDocument(page).getMeasure(v);
                }
                if (PdfPage.getDocument(page).zoom > 0) {
                    fontSize *= PdfPage.getDocument(page).zoom;
                }
            } else if (PdfPage.getDocument(page).charset == null) {
                double rounded = (int) fontSize;
                if (PdfPage.getDocument(page).getMeasure(v) > cellRect.width * PdfPage.getDocument(page).scale);
                fontSize = (int) rounded;
            }
            fontSize = Math.round(fontSize);

            int index = CssUtils.indexInParent(v);
            double shift = bx;

            int ty = (int) (PdfPage.getDocument(page).pageFormat.getImageableHeight() + (-((int) PdfPage.getDocument(page).pageFormat.getImageableY()) + PdfPage.getDocument(page).pageHeight - (PdfPage.getDocument(page).pageFormat.getImageableHeight() + cellRect.y * PdfPage.getDocument(page).scale)));

            Font font = ((HTMLDocument) v.getDocument()).getStyleSheet().getFont(a);
            FontMetrics fmp1 = ((HTMLDocument) v.getDocument()).getStyleSheet().getFontMetrics(font);
            // Here ascLine is the scaled full line height, and lineY lies the scaled maximum
            // ascent below ty.
            int ascLine = (int) (fmp1.getHeight() * PdfPage.getDocument(page).scale);
            int lineY = ty - (int) (fmp1.getMaxAscent() * PdfPage.getDocument(page).scale);

            String content = "";
            String text;

            if (v instanceof ImageView) {
                ((ImageView) v).getImage();
                String img = content + decodeString("");

                // Floating images sit at their own cell's x and aligned ones at shift, both sized
                // by their preferred spans with the lower corner at lineY minus the scaled height.
                if (CssUtils.isFloatingImage(v)) {
                    img = img + decodeString("") + v.getPreferredSpan(View.X_AXIS) * PdfPage.getDocument(page).scale
                            + decodeString("") + v.getPreferredSpan(View.Y_AXIS) * PdfPage.getDocument(page).scale
                            + " " + (cellRect.x * PdfPage.getDocument(page).scale + PdfPage.getDocument(page).pageFormat.getImageableX())
                            + " " + (int) (lineY - v.getPreferredSpan(View.Y_AXIS) * PdfPage.getDocument(page).scale)
                            + decodeString("") + imageNumber + decodeString("");
                } else if (CssUtils.isAlignedImage(v)) {
                    img = img + decodeString("") + v.getPreferredSpan(View.X_AXIS) * PdfPage.getDocument(page).scale
                            + decodeString("") + v.getPreferredSpan(View.Y_AXIS) * PdfPage.getDocument(page).scale
                            + " " + shift
                            + " " + (int) (lineY - v.getPreferredSpan(View.Y_AXIS) * PdfPage.getDocument(page).scale)
                            + decodeString("") + imageNumber + decodeString("");
                } else {
                    // Other images take their width from imageWidth, and their lower corner is
                    // raised by one scaled line height (ascLine).
                    img = img + decodeString("") + ((ImageView) v).imageWidth * PdfPage.getDocument(page).scale
                            + decodeString("") + v.getPreferredSpan(View.Y_AXIS) * PdfPage.getDocument(page).scale
                            + " " + shift
                            + " " + (int) (lineY - v.getPreferredSpan(View.Y_AXIS) * PdfPage.getDocument(page).scale + ascLine)
                            + decodeString("") + imageNumber + decodeString("");
                }

                // After an image the text position moves to the image's right edge at lineY, so
                // any following text starts after it.
                content = img + decodeString("") + (shift + ((ImageView) v).imageWidth * PdfPage.getDocument(page).scale) + " " + lineY + decodeString("");
                text = "";
            } else if (v instanceof FormControlView && ((FormControlView) v).getSnapshot() != null) {
                Image img = ((FormControlView) v).getSnapshot();

                String snapshot = content + decodeString("");
                snapshot = snapshot + decodeString("") + img.getWidth(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale
                        + decodeString("") + img.getHeight(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale
                        + " " + shift
                        + " " + (int) (lineY - img.getHeight(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale + ascLine)
                        + decodeString("") + imageNumber + decodeString("");
                content = snapshot + decodeString("") + (shift + img.getWidth(PdfPage.getDocument(page).editor) * PdfPage.getDocument(page).scale) + " " + lineY + decodeString("");
                text = "";
            } else {
                // Text children take their string from PdfDocument.elementText for the child's
                // element.
                text = PdfDocument.elementText(PdfPage.getDocument(page), v.getElement(), v);
                currentElement = v.getElement();

                if (index > 0) {
                    PdfPage.getDocument(page).getMeasure(v.getParent().getView(index - 1));
                }

                Object att = a.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
                boolean aligned = att != null
                        && (a.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString().equalsIgnoreCase(decodeString(""))
                        || a.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString().equalsIgnoreCase(decodeString("")));
                boolean subscript = StyleConstants.isSubscript(a);

                // text rise
                int ty2 = 0;
                // The rise is 5 for the two matching vertical-align values and −5 for subscript;
                // subscript wins when both hold, since it is assigned second.
                if (aligned)
                    ty2 = 5;
                if (subscript)
                    ty2 = -5;

                // The text operators reference fontNumber, the resource entry that toPdfString
                // copied for this child, together with the document's lineSpacing.
                content = decodeString("") + fontNumber + " " + (int) fontSize + decodeString("") + ty2 + decodeString("")
                        + PdfPage.getDocument(page).lineSpacing + decodeString("") + "" + text + decodeString("") + "";

                if (StyleConstants.isUnderline(a)) {
                    String padding = "";
                    for (int i = 0; i < text.length(); i++) {
                        padding = padding + "";
                    }
                }
                text = "";
            }

            Color clr = ((HTMLDocument) v.getElement().getDocument()).getForeground(a);
            if (clr == null)
                clr = Color.black;

            double crRed = clr.getRed() / 255D;
            double crGreen = clr.getGreen() / 255D;
            double crBlue = clr.getBlue() / 255D;

            // The colour components come before the content, so the image or text that follows is
            // drawn in that colour.
            String run = text + "" + crRed + " " + crGreen + " " + crBlue + decodeString("") + crRed + " " + crGreen + " " + crBlue + decodeString("");

            StyleConstants.isUnderline(a);
            run = run + content;

            return res + run;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Maps each character by XOR with a key that cycles through five fixed values by position, i
     * mod 5; applying it twice to the same string gives back the input, because XOR with the same
     * key cancels.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 32;
                    break;
            }
            // The XOR works in place on the array from toCharArray, which is a new copy, so the
            // argument string itself is left untouched.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
