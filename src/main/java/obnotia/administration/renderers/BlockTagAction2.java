/*
 * Handles block-level tags while a StyledHtmlReader parses HTML. On an opening tag, start asks
 * CssUtils.matchesStyle whether the tag and its attributes match the owner's style sheet. When
 * there is no match, it opens a real block through the reader and counts it in openBlocks. When
 * there is a match, it instead adds a content element carrying the tag's attributes to the
 * reader's parse buffer. end reads the same counter: it closes a block while any are open, and
 * otherwise emits a content element marked as an end tag, followed by space content.
 */
package obnotia.administration.renderers;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class BlockTagAction2 extends HTMLDocument.HTMLReader.TagAction {

    /**
     * Number of blocks opened by start and not yet closed by end. end decrements it only while it
     * is positive, so it never goes below zero.
     */
    int openBlocks = 0;
    private final StyledHtmlReader reader;

    BlockTagAction2(StyledHtmlReader reader) {
        reader.super();
        this.reader = reader;
    }

    public void start(HTML.Tag tag, MutableAttributeSet attr) {
        // A start call whose attributes carry ENDTAG is a closing tag. Nothing is added in that
        // case; the character style is popped and the tag is removed from the character
        // attributes.
        if (attr.getAttribute(HTML.Attribute.ENDTAG) == null) {
            SimpleAttributeSet b = new SimpleAttributeSet();
            b.addAttribute(StyleConstants.NameAttribute, new HTML.UnknownTag(lookupText("")));
            b.addAttributes(attr);
            // The copy is named after the tag so the style check sees the element as it would sit
            // in the document, while attr itself stays unchanged for the reader.
            MutableAttributeSet a = (MutableAttributeSet) attr.copyAttributes();
            a.addAttribute(StyleConstants.NameAttribute, tag);
            if (!CssUtils.matchesStyle(a, StyledHtmlReader.getOwner(this.reader).getStyleSheet())) {
                this.reader.blockOpen(tag, attr);
                this.openBlocks += 1;
                attr.addAttribute(lookupText(""), lookupText(""));
                return;
            }
            StyledHtmlReader.getParseBuffer(this.reader).addElement(new DefaultStyledDocument.ElementSpec(b, DefaultStyledDocument.ElementSpec.ContentType));
            attr.addAttribute(lookupText(""), lookupText(""));
            return;
        }
        StyledHtmlReader.popCharStyle(this.reader);
        StyledHtmlReader.getCharAttr(this.reader).removeAttribute(tag);
    }

    public void end(HTML.Tag tag) {
        // A positive count means start opened a block for this kind of tag, so the block is closed
        // and one is taken off the count; otherwise the tag went in as content and gets a matching
        // end-tag element.
        if (this.openBlocks > 0) {
            this.reader.blockClose(tag);
            this.openBlocks -= 1;
            return;
        }
        MutableAttributeSet a = new SimpleAttributeSet();
        a.addAttribute(StyleConstants.NameAttribute, new HTML.UnknownTag(lookupText("")));
        a.addAttribute(HTML.Attribute.ENDTAG, lookupText(""));
        StyledHtmlReader.getParseBuffer(this.reader).addElement(new DefaultStyledDocument.ElementSpec(a.copyAttributes(), DefaultStyledDocument.ElementSpec.ContentType));
        this.reader.addSpaceContent();
    }

    // Decodes an obfuscated string constant
    private static String lookupText(String src) {
        // Each character is XORed with a key chosen by its position modulo 5, so a given input
        // always yields the same output, and applying the method twice returns the input.
        char[] ret = src.toCharArray();
        int i = 0;
        while (i < ret.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 63;
                    break;
            }
            ret[i] = (char) (ret[i] ^ key);
            i++;
        }
        return new String(ret);
    }
}
