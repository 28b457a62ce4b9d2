/*
 * Writes a range of an HTMLDocument through HtmlWriterBase, changing how attribute sets, line
 * breaks and indentation come out. Each overriding method reads the static RenderFlags.enabled at
 * entry and picks its path from it, so writeAttributes and moveCssToStyle take their paths from
 * the same global switch. When the flag is off and forced CSS generation is on, writeAttributes
 * sends each set through moveCssToStyle, which folds the CSS entries into one style attribute, and
 * writes the result itself instead of passing it to the base writer.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class CssHtmlWriter
extends HtmlWriterBase {

    /**
     * Hands the output writer, the document and the start position and length to the base
     * constructor unchanged.
     */
    public CssHtmlWriter(Writer writer, HTMLDocument document, int pos, int len) {
        super(writer, document, pos, len);
    }

    /**
     * Only one of two outputs happens per call: the locally written converted set, or the base
     * writer's output.
     */
    @Override
    public void writeAttributes(AttributeSet attributes) throws IOException {
        // Read once so every branch in this call sees the same flag value.
        boolean enabled = RenderFlags.enabled;
        AttributeSet converted = attributes;
        // Outside this branch the caller's set goes to the base writer untouched, and no copy is
        // made.
        if (!enabled && this.isForcedCSSGeneration) {
            converted = new SimpleAttributeSet();
            CssHtmlWriter.moveCssToStyle(attributes, (MutableAttributeSet) converted);
            Enumeration names = converted.getAttributeNames();
            while (names.hasMoreElements()) {
                Object name = names.nextElement();
                // HTML.Tag keys are skipped because they name a tag, not an attribute to print.
                if (name instanceof HTML.Tag) continue;
                if (!enabled && name instanceof StyleConstants) continue;
                if (name == HTML.Attribute.ENDTAG && !enabled) continue;
                // Each surviving attribute is written as a leading space, the name, a separator
                // and the value.
                this.write(" " + name + decodeString("") + converted.getAttribute(name) + "");
                if (enabled) break;
            }
            // Returning here keeps super.writeAttributes from writing the same attributes a second
            // time.
            if (!enabled) return;
        }
        super.writeAttributes(converted);
    }

    @Override
    protected void writeLineSeparator() throws IOException {
        // With the flag off and newlinesEnabled false, no line separators are written at all.
        if (RenderFlags.enabled || this.newlinesEnabled) {
            super.writeLineSeparator();
        }
    }

    /**
     * Writes nothing, so no element gets leading whitespace, whatever its nesting depth.
     */
    @Override
    protected void indent() throws IOException {
    }

    /**
     * Copies non-CSS attributes to the target and gathers the CSS attributes
     * into a single style attribute.
     */
    private static void moveCssToStyle(AttributeSet attributes, MutableAttributeSet target) {
        // With the flag off, for {align=center, text-align=center, color=red}: align is copied,
        // text-align is dropped because align exists, and color goes into the style text; with the
        // flag on, only the first name is handled before the loop stops.
        boolean enabled = RenderFlags.enabled;
        Enumeration names = attributes.getAttributeNames();
        String style = "";
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (!enabled) {
                if (!(name instanceof CSS.Attribute)) {
                    target.addAttribute(name, attributes.getAttribute(name));
                    continue;
                }
                // a CSS text-align is left out when an HTML align attribute is present
                if (name == CSS.Attribute.TEXT_ALIGN && attributes.getAttribute(HTML.Attribute.ALIGN) != null) continue;
            }
            style = style + name + "" + attributes.getAttribute(name) + "";
            if (enabled) {
                target.addAttribute(name, attributes.getAttribute(name));
                break;
            }
        }
        // A set with no CSS entries gets no style attribute, rather than an empty one.
        if (style.length() > 0) {
            target.addAttribute(HTML.Attribute.STYLE, style);
        }
    }

    /**
     * Gathers CSS attributes into a style attribute and maps legacy HTML
     * attributes (size, face, border, cellspacing) to their CSS counterparts.
     */
    private void convertLegacyAttributes(AttributeSet attributes, MutableAttributeSet target) {
        // value starts out as the name itself and is only replaced by the real value on the
        // flag-off path.
        boolean enabled = RenderFlags.enabled;
        Enumeration names = attributes.getAttributeNames();
        String style = "";
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object value = name;
            if (!enabled) {
                if (name instanceof CSS.Attribute) {
                    style = style + " " + name + "" + attributes.getAttribute(name) + "";
                    continue;
                }
                value = attributes.getAttribute(name);
                // The size value is turned into a point size by the document's style sheet, and
                // any earlier font-size is removed first so the new one replaces it; the original
                // size attribute is kept too.
                if (name == HTML.Attribute.SIZE) {
                    target.removeAttribute(CSS.Attribute.FONT_SIZE);
                    target.addAttribute(CSS.Attribute.FONT_SIZE, ((HTMLDocument)this.getDocument()).getStyleSheet().getPointSize("" + value) + decodeString(""));
                    target.addAttribute(name, value);
                    continue;
                }
                // face becomes font-family, again removing an earlier value first and keeping the
                // HTML attribute.
                if (name == HTML.Attribute.FACE) {
                    target.removeAttribute(CSS.Attribute.FONT_FAMILY);
                    target.addAttribute(CSS.Attribute.FONT_FAMILY, value);
                    target.addAttribute(name, value);
                    continue;
                }
                if (name == HTML.Attribute.BORDER) {
                    target.removeAttribute(decodeString(""));
                    target.addAttribute(decodeString(""), value);
                    target.addAttribute(name, value);
                    continue;
                }
            }
            // The name matched here is SIZE when the flag is on and CELLSPACING when it is off.
            if (name == (enabled ? HTML.Attribute.SIZE : HTML.Attribute.CELLSPACING)) {
                target.removeAttribute(decodeString(""));
                target.addAttribute(decodeString(""), value);
                target.addAttribute(name, value);
                if (!enabled) continue;
            }
            // Names equal to any of the constants below are not copied to the target.
            boolean skip = name.equals(decodeString(""));
            if (!enabled) {
                if (skip) continue;
                skip = name.equals(decodeString(""));
                if (skip) continue;
                skip = name.equals(decodeString(""));
                if (skip) continue;
                skip = name.equals(decodeString(""));
            }
            if (!skip) {
                target.addAttribute(name, value);
            }
            if (enabled) break;
        }
        // The collected CSS text becomes one style attribute only when it is not empty.
        if (style.length() > 0) {
            target.addAttribute(HTML.Attribute.STYLE, style);
        }
    }

    /**
     * XOR-decodes an obfuscated string constant with a repeating five-value key.
     */
    private static String decodeString(String string) {
        // Each character is XORed with a key chosen by its index mod 5, from 39, 83, 98, 92, 64;
        // index 7 gives 7 % 5 = 2, so key 98, and the string length stays the same.
        char[] chars = string.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 39;
                    break;
                }
                case 1: {
                    key = 83;
                    break;
                }
                case 2: {
                    key = 98;
                    break;
                }
                case 3: {
                    key = 92;
                    break;
                }
                default: {
                    key = 64;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
            ++i;
        }
        return new String(chars);
    }
}
