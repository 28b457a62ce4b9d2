package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.text.AbstractWriter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.Option;
import javax.swing.text.html.StyleSheet;

/**
 * Writes an HTMLDocument as HTML, the way javax.swing.text.html.HTMLWriter does, with the
 * character attributes turned into HTML by a CssToHtmlConverter.
 */
public class HtmlWriterBase extends AbstractWriter {

    /** When set, the CSS attributes of a tag are written as one style attribute. */
    protected boolean isForcedCSSGeneration = false;
    /** Whether line separators are written. */
    protected boolean newlinesEnabled = true;

    /** Turns the CSS of the document's elements into HTML tags and attributes. */
    final CssToHtmlConverter converter = new CssToHtmlConverter();

    // elements whose end tags are still to be written
    private Stack<Element> blockElementStack = new Stack<Element>();
    private boolean inContent = false;
    private boolean inPre = false;
    private int preEndOffset;
    private boolean newlineOutputed = false;
    private boolean completeDoc;
    // the open embedded (character level) tags and their values
    private Vector<HTML.Tag> tags = new Vector<HTML.Tag>(10);
    private Vector<Object> tagValues = new Vector<Object>(10);
    private Vector<HTML.Tag> tagsToRemove = new Vector<HTML.Tag>(10);
    private Segment segment;
    private boolean wroteHead;
    private boolean replaceEntities;
    private char[] tempChars;
    private MutableAttributeSet convAttr = new SimpleAttributeSet();
    private boolean indentNext = false;
    private boolean indented = false;

    public HtmlWriterBase(Writer w, HTMLDocument doc, int pos, int len) {
        super(w, doc, pos, len);
        converter.document = doc;
        completeDoc = (pos == 0 && len == doc.getLength());
        setLineLength(80);
    }

    /**
     * Walks the element tree and writes all the tags, their attributes and the text.
     */
    public void write() throws IOException, BadLocationException {
        ElementIterator it = getElementIterator();
        Element current = null;
        Element next;

        wroteHead = false;
        setCurrentLineLength(0);
        replaceEntities = false;
        setCanWrapLines(false);
        if (segment == null) {
            segment = new Segment();
        }
        inPre = false;
        boolean forcedBody = false;
        while ((next = it.next()) != null) {
            if (!inRange(next)) {
                if (completeDoc && next.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
                    forcedBody = true;
                } else {
                    continue;
                }
            }
            if (current != null) {
                if (indentNeedsIncrementing(current, next)) {
                    incrIndent();
                } else if (current.getParentElement() != next.getParentElement()) {
                    // close the elements on the stack up to the parent of next
                    Element top = blockElementStack.peek();
                    while (top != next.getParentElement()) {
                        blockElementStack.pop();
                        if (!synthesizedElement(top)) {
                            AttributeSet attrs = top.getAttributes();
                            if (!matchNameAttribute(attrs, HTML.Tag.PRE) && !isFormElementWithContent(attrs)
                                    && !isPreTagWithParagraphTag(attrs)) {
                                decrIndent();
                            }
                            endTag(top);
                        }
                        top = blockElementStack.peek();
                    }
                } else {
                    // siblings: close current if it is on the stack
                    Element top = blockElementStack.peek();
                    if (top == current) {
                        blockElementStack.pop();
                        endTag(top);
                    }
                }
            }
            if (!next.isLeaf() || isFormElementWithContent(next.getAttributes())) {
                blockElementStack.push(next);
                startTag(next);
            } else {
                emptyTag(next);
            }
            current = next;
        }
        // close all the embedded tags still open
        closeOutUnwantedEmbeddedTags(null);

        if (forcedBody) {
            blockElementStack.pop();
            endTag(current);
        }
        while (!blockElementStack.empty()) {
            current = blockElementStack.pop();
            if (!synthesizedElement(current)) {
                AttributeSet attrs = current.getAttributes();
                if (!matchNameAttribute(attrs, HTML.Tag.PRE) && !isFormElementWithContent(attrs)
                        && !isPreTagWithParagraphTag(attrs)) {
                    decrIndent();
                }
                endTag(current);
            }
        }

        if (completeDoc) {
            writeAdditionalComments();
        }

        segment.array = null;
    }

    /**
     * Writes the attributes, converted to HTML; keys that are tags, StyleConstants or
     * ENDTAG are left out.
     */
    protected void writeAttributes(AttributeSet attr) throws IOException {
        convAttr.removeAttributes(convAttr);
        CssToHtmlConverter.copyCharacterAttributes(attr, convAttr);

        Enumeration<?> names = convAttr.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (name instanceof HTML.Tag || name instanceof StyleConstants || name == HTML.Attribute.ENDTAG) {
                continue;
            }
            write(" " + name + "=\"" + convAttr.getAttribute(name) + "\"");
        }
    }

    /**
     * Writes a leaf element: text, a comment or a tag with no end tag.
     */
    protected void emptyTag(Element elem) throws BadLocationException, IOException {
        if (!inContent && !inPre) {
            indentSmart();
        }

        AttributeSet attr = elem.getAttributes();
        closeOutUnwantedEmbeddedTags(attr);
        writeEmbeddedTags(attr);

        if (matchNameAttribute(attr, HTML.Tag.CONTENT)) {
            inContent = true;
            text(elem);
        } else if (matchNameAttribute(attr, HTML.Tag.COMMENT)) {
            comment(elem);
        } else {
            boolean isBlock = isBlockTag(elem.getAttributes());
            if (inContent && isBlock) {
                writeLineSeparator();
                indentSmart();
            }

            Object nameTag = (attr != null) ? attr.getAttribute(StyleConstants.NameAttribute) : null;
            Object endTag = (attr != null) ? attr.getAttribute(HTML.Attribute.ENDTAG) : null;

            // the end tag of an unknown tag is kept as an element of its own
            boolean outputEndTag = nameTag != null && "true".equals(endTag);

            if (completeDoc && matchNameAttribute(attr, HTML.Tag.HEAD)) {
                if (outputEndTag) {
                    writeStyles(((HTMLDocument) getDocument()).getStyleSheet());
                }
                wroteHead = true;
            }

            write('<');
            if (outputEndTag) {
                write('/');
            }
            write(elem.getName());
            writeAttributes(attr);
            write('>');
            if (matchNameAttribute(attr, HTML.Tag.TITLE) && !outputEndTag) {
                Document doc = elem.getDocument();
                String title = (String) doc.getProperty(Document.TitleProperty);
                write(title);
            } else if (!inContent || isBlock) {
                writeLineSeparator();
                if (isBlock && inContent) {
                    indentSmart();
                }
            }
        }
    }

    protected boolean isBlockTag(AttributeSet attr) {
        Object o = attr.getAttribute(StyleConstants.NameAttribute);
        return o instanceof HTML.Tag && ((HTML.Tag) o).isBlock();
    }

    /**
     * Writes the start tag of an element (none for a synthesized one), and the head when
     * the body comes first.
     */
    protected void startTag(Element elem) throws IOException, BadLocationException {
        if (synthesizedElement(elem)) {
            return;
        }

        AttributeSet attr = elem.getAttributes();
        Object nameAttribute = attr.getAttribute(StyleConstants.NameAttribute);
        HTML.Tag name = nameAttribute instanceof HTML.Tag ? (HTML.Tag) nameAttribute : null;

        if (name == HTML.Tag.PRE) {
            inPre = true;
            preEndOffset = elem.getEndOffset();
        }

        closeOutUnwantedEmbeddedTags(attr);

        if (inContent) {
            writeLineSeparator();
            inContent = false;
            newlineOutputed = false;
        }

        if (completeDoc && name == HTML.Tag.BODY && !wroteHead) {
            wroteHead = true;
            indentSmart();
            write("<head>");
            writeLineSeparator();
            incrIndent();
            writeStyles(((HTMLDocument) getDocument()).getStyleSheet());
            decrIndent();
            writeLineSeparator();
            indentSmart();
            write("</head>");
            writeLineSeparator();
        }

        indentSmart();
        write('<');
        write(elem.getName());
        writeAttributes(attr);
        write('>');
        if (name != HTML.Tag.PRE) {
            writeLineSeparator();
        }

        if (name == HTML.Tag.TEXTAREA) {
            textAreaContent(elem.getAttributes());
        } else if (name == HTML.Tag.SELECT) {
            selectContent(elem.getAttributes());
        } else if (name == HTML.Tag.HEAD) {
            wroteHead = true;
            incrIndent();
            writeStyles(((HTMLDocument) getDocument()).getStyleSheet());
            decrIndent();
        }
    }

    /**
     * Writes the text of a TEXTAREA.
     */
    protected void textAreaContent(AttributeSet attr) throws BadLocationException, IOException {
        Document doc = (Document) attr.getAttribute(StyleConstants.ModelAttribute);
        if (doc != null && doc.getLength() > 0) {
            if (segment == null) {
                segment = new Segment();
            }
            doc.getText(0, doc.getLength(), segment);
            if (segment.count > 0) {
                incrIndent();
                indentSmart();
                setCanWrapLines(true);
                replaceEntities = true;
                write(segment.array, segment.offset, segment.count);
                replaceEntities = false;
                setCanWrapLines(false);
                writeLineSeparator();
                decrIndent();
            }
        }
    }

    /**
     * Writes the text of a content element, within the range given to the constructor.
     */
    protected void text(Element elem) throws BadLocationException, IOException {
        int start = Math.max(getStartOffset(), elem.getStartOffset());
        int end = Math.min(getEndOffset(), elem.getEndOffset());
        if (start < end) {
            if (segment == null) {
                segment = new Segment();
            }
            getDocument().getText(start, end - start, segment);
            newlineOutputed = false;
            if (segment.count > 0) {
                if (segment.array[segment.offset + segment.count - 1] == '\n') {
                    newlineOutputed = true;
                }
                if (inPre && end == preEndOffset) {
                    if (segment.count > 1) {
                        segment.count--;
                    } else {
                        return;
                    }
                }
                replaceEntities = true;
                setCanWrapLines(!inPre);
                write(segment.array, segment.offset, segment.count);
                setCanWrapLines(false);
                replaceEntities = false;
            }
        }
    }

    /**
     * Writes the options of a SELECT.
     */
    protected void selectContent(AttributeSet attr) throws IOException {
        Object model = attr.getAttribute(StyleConstants.ModelAttribute);
        incrIndent();
        if (model instanceof ListModel) {
            ListModel<?> listModel = (ListModel<?>) model;
            for (int i = 0; i < listModel.getSize(); i++) {
                writeOption((Option) listModel.getElementAt(i));
            }
        }
        decrIndent();
    }

    protected void writeOption(Option option) throws IOException {
        indentSmart();
        write('<');
        write("option");
        Object value = option.getAttributes().getAttribute(HTML.Attribute.VALUE);
        if (value != null) {
            write(" value=" + value);
        }
        if (option.isSelected()) {
            write(" selected");
        }
        write('>');
        if (option.getLabel() != null) {
            write(option.getLabel());
        }
        writeLineSeparator();
    }

    /**
     * Writes the end tag of an element (none for a synthesized one).
     */
    protected void endTag(Element elem) throws IOException {
        if (synthesizedElement(elem)) {
            return;
        }

        closeOutUnwantedEmbeddedTags(elem.getAttributes());
        if (inContent) {
            if (!newlineOutputed && !inPre) {
                writeLineSeparator();
            }
            newlineOutputed = false;
            inContent = false;
        }
        if (!inPre) {
            indentSmart();
        }
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.PRE)) {
            inPre = false;
        }
        write('<');
        write('/');
        write(elem.getName());
        write('>');
        writeLineSeparator();
    }

    protected void comment(Element elem) throws BadLocationException, IOException {
        AttributeSet as = elem.getAttributes();
        if (matchNameAttribute(as, HTML.Tag.COMMENT)) {
            Object comment = as.getAttribute(HTML.Attribute.COMMENT);
            writeComment(comment instanceof String ? (String) comment : null);
        }
    }

    void writeComment(String string) throws IOException {
        write("<!--");
        if (string != null) {
            write(string);
        }
        write("-->");
        writeLineSeparator();
        indentSmart();
    }

    /**
     * Writes the comments kept outside of the body, under the document property
     * HTMLDocument uses for them.
     */
    void writeAdditionalComments() throws IOException {
        Object comments = getDocument().getProperty("AdditionalComments");
        if (comments instanceof Vector) {
            Vector<?> v = (Vector<?>) comments;
            for (int counter = 0; counter < v.size(); counter++) {
                writeComment(v.elementAt(counter).toString());
            }
        }
    }

    /** Whether the element was made up by the reader (an implied paragraph). */
    protected boolean synthesizedElement(Element elem) {
        return matchNameAttribute(elem.getAttributes(), HTML.Tag.IMPLIED);
    }

    protected boolean matchNameAttribute(AttributeSet attr, HTML.Tag tag) {
        return attr.getAttribute(StyleConstants.NameAttribute) == tag;
    }

    /**
     * Writes the start tags of the character level tags in the attributes that are not open
     * yet, and remembers them so their end tags can be written.
     */
    protected void writeEmbeddedTags(AttributeSet attr) throws IOException {
        attr = convertToHTML(attr, converter.tempAttributes);

        Enumeration<?> names = attr.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (name instanceof HTML.Tag) {
                HTML.Tag tag = (HTML.Tag) name;
                if (tag == HTML.Tag.FORM || tags.contains(tag)) {
                    continue;
                }
                write('<');
                write(tag.toString());
                Object o = attr.getAttribute(tag);
                if (o instanceof AttributeSet) {
                    writeAttributes((AttributeSet) o);
                }
                write('>');
                tags.addElement(tag);
                tagValues.addElement(o);
            }
        }
    }

    private boolean noMatchForTagInAttributes(AttributeSet attr, HTML.Tag t, Object tagValue) {
        if (attr != null && attr.isDefined(t)) {
            Object newValue = attr.getAttribute(t);
            if ((tagValue == null) ? (newValue == null) : (newValue != null && tagValue.equals(newValue))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the end tags of the open character level tags that the attributes no longer
     * hold (all of them for null), reopening those that were closed on the way.
     */
    protected void closeOutUnwantedEmbeddedTags(AttributeSet attr) throws IOException {
        tagsToRemove.removeAllElements();

        attr = convertToHTML(attr, null);

        HTML.Tag t;
        Object tValue;
        int firstIndex = -1;
        int size = tags.size();
        for (int i = size - 1; i >= 0; i--) {
            t = tags.elementAt(i);
            tValue = tagValues.elementAt(i);
            if ((attr == null) || noMatchForTagInAttributes(attr, t, tValue)) {
                firstIndex = i;
                tagsToRemove.addElement(t);
            }
        }
        if (firstIndex != -1) {
            boolean removeAll = ((size - firstIndex) == tagsToRemove.size());
            for (int i = size - 1; i >= firstIndex; i--) {
                t = tags.elementAt(i);
                if (removeAll || tagsToRemove.contains(t)) {
                    tags.removeElementAt(i);
                    tagValues.removeElementAt(i);
                }
                write('<');
                write('/');
                write(t.toString());
                write('>');
            }
            size = tags.size();
            for (int i = firstIndex; i < size; i++) {
                t = tags.elementAt(i);
                write('<');
                write(t.toString());
                Object o = tagValues.elementAt(i);
                if (o instanceof AttributeSet) {
                    writeAttributes((AttributeSet) o);
                }
                write('>');
            }
        }
    }

    private boolean isFormElementWithContent(AttributeSet attr) {
        return matchNameAttribute(attr, HTML.Tag.TEXTAREA) || matchNameAttribute(attr, HTML.Tag.SELECT);
    }

    private boolean isPreTagWithParagraphTag(AttributeSet attr) {
        return inPre && matchNameAttribute(attr, HTML.Tag.P);
    }

    // next is indented when it is a child of current; the children of a synthesized element are
    private boolean indentNeedsIncrementing(Element current, Element next) {
        if ((next.getParentElement() == current) && !inPre) {
            if (indentNext) {
                indentNext = false;
                return true;
            } else if (synthesizedElement(next)) {
                indentNext = true;
            } else if (!synthesizedElement(current)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the rules of the style sheet in a style element.
     */
    void writeStyles(StyleSheet sheet) throws IOException {
        if (sheet != null) {
            Enumeration<?> styles = sheet.getStyleNames();
            if (styles != null) {
                boolean outputStyle = false;
                while (styles.hasMoreElements()) {
                    String name = (String) styles.nextElement();
                    if (!StyleContext.DEFAULT_STYLE.equals(name) && writeStyle(name, sheet.getStyle(name), outputStyle)) {
                        outputStyle = true;
                    }
                }
                if (outputStyle) {
                    writeStyleEndTag();
                }
            }
        }
    }

    boolean writeStyle(String name, Style style, boolean outputStyle) throws IOException {
        boolean didOutputStyle = false;
        Enumeration<?> attributes = style.getAttributeNames();
        if (attributes != null) {
            while (attributes.hasMoreElements()) {
                Object attribute = attributes.nextElement();
                if (attribute instanceof CSS.Attribute) {
                    String value = style.getAttribute(attribute).toString();
                    if (value != null) {
                        if (!outputStyle) {
                            writeStyleStartTag();
                            outputStyle = true;
                        }
                        if (!didOutputStyle) {
                            didOutputStyle = true;
                            indentSmart();
                            write(name);
                            write(" {");
                        } else {
                            write(";");
                        }
                        write(' ');
                        write(attribute.toString());
                        write(": ");
                        write(value);
                    }
                }
            }
        }
        if (didOutputStyle) {
            write(" }");
            writeLineSeparator();
        }
        return didOutputStyle;
    }

    void writeStyleStartTag() throws IOException {
        indentSmart();
        write("<style type=\"text/css\">");
        incrIndent();
        writeLineSeparator();
        indentSmart();
        write("<!--");
        incrIndent();
        writeLineSeparator();
    }

    void writeStyleEndTag() throws IOException {
        decrIndent();
        indentSmart();
        write("-->");
        writeLineSeparator();
        decrIndent();
        indentSmart();
        write("</style>");
        writeLineSeparator();
        indentSmart();
    }

    /**
     * The attributes turned into HTML by the converter; into its default set when to is null.
     */
    AttributeSet convertToHTML(AttributeSet from, MutableAttributeSet to) {
        return converter.convert(from, to);
    }

    /**
     * Writes the line separator without replacing it by an entity.
     */
    protected void writeLineSeparator() throws IOException {
        boolean oldReplace = replaceEntities;
        replaceEntities = false;
        super.writeLineSeparator();
        replaceEntities = oldReplace;
        indented = false;
    }

    /**
     * Writes the characters, replacing &lt;, &gt;, &amp;, &quot; and the characters outside ASCII
     * by entities while text is written.
     */
    protected void output(char[] chars, int start, int length) throws IOException {
        if (!replaceEntities) {
            super.output(chars, start, length);
            return;
        }
        int last = start;
        length += start;
        for (int counter = start; counter < length; counter++) {
            String entity;
            switch (chars[counter]) {
            case '<':
                entity = "&lt;";
                break;
            case '>':
                entity = "&gt;";
                break;
            case '&':
                entity = "&amp;";
                break;
            case '"':
                entity = "&quot;";
                break;
            case '\n':
            case '\t':
            case '\r':
                continue;
            default:
                if (chars[counter] >= ' ' && chars[counter] <= 127) {
                    continue;
                }
                entity = "&#" + (int) chars[counter] + ";";
            }
            if (counter > last) {
                super.output(chars, last, counter - last);
            }
            last = counter + 1;
            output(entity);
        }
        if (last < length) {
            super.output(chars, last, length - last);
        }
    }

    private void output(String string) throws IOException {
        int length = string.length();
        if (tempChars == null || tempChars.length < length) {
            tempChars = new char[length];
        }
        string.getChars(0, length, tempChars, 0);
        super.output(tempChars, 0, length);
    }

    // writes the indent once per line
    private void indentSmart() throws IOException {
        if (!indented) {
            indent();
            indented = true;
        }
    }
}
