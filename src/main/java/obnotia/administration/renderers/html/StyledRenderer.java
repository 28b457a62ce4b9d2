/*
 * Writes each text run as a markup segment whose header carries font family, size and foreground
 * color, plus optional background, decorations, weight and slant, all taken from the run's
 * attributes, with superscript and subscript wrappers around the text. The parent's writeText
 * calls emitText after its field and table filtering; the paragraph and break hooks write nothing
 * here. When inFieldResult is set, the value the parent stored in lastText while reading a field
 * instruction is wrapped around the run.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.Environment;
import obnotia.administration.renderers.RenderFlags;

/**
 * Renderer that converts styled text flows into CSS-annotated markup segments.
 */
class StyledRenderer extends ParagraphRenderer implements RenderSink {

    /**
     * Shared reader whose output buffer and field-result flag emitText uses.
     */
    private final RtfReader styleState;

    StyledRenderer(RtfReader sharedState) {
        super(sharedState);
        this.styleState = sharedState;
    }

    public void emitText(String fragment, AttributeSet attrs) {
        String bg = "";
        // Background is added only when that attribute is set on the run.
        if (attrs.getAttribute(StyleConstants.Background) != null) {
            bg = decodeStyle("") + CssUtils.toColorCode(StyleConstants.getBackground(attrs));
        }
        String underline = "";
        boolean underlined = StyleConstants.isUnderline(attrs);
        if (underlined) {
            underline = decodeStyle("");
        }
        String strike = "";
        if (StyleConstants.isStrikeThrough(attrs)) {
            // With underline set, both decorations go into the underline slot.
            if (underlined) {
                underline = decodeStyle("");
            } else {
                strike = decodeStyle("");
            }
        }

        // Header order is fixed: family, size, foreground, then background, underline and strike,
        // then weight and slant.
        StringBuffer markup = new StringBuffer(decodeStyle(""));
        markup.append(StyleConstants.getFontFamily(attrs));
        markup.append(decodeStyle(""));
        markup.append(StyleConstants.getFontSize(attrs));
        markup.append(decodeStyle(""));
        markup.append(CssUtils.toColorCode(StyleConstants.getForeground(attrs)));
        markup.append(bg);
        markup.append(underline);
        markup.append(strike);
        markup.append(decodeStyle(""));
        // Bold and italic each pick one of two literals, so the header always states both.
        markup.append(StyleConstants.isBold(attrs) ? decodeStyle("") : decodeStyle(""));
        markup.append(decodeStyle(""));
        markup.append(StyleConstants.isItalic(attrs) ? decodeStyle("") : decodeStyle(""));
        markup.append(decodeStyle(""));
        String header = markup.toString();

        String superscriptStart = "";
        String superscriptEnd = "";
        // Superscript and subscript can both apply; superscript then wraps outermost.
        if (StyleConstants.isSuperscript(attrs)) {
            superscriptStart = decodeStyle("");
            superscriptEnd = decodeStyle("");
        }

        String subscriptStart = "";
        String subscriptEnd = "";
        if (StyleConstants.isSubscript(attrs)) {
            subscriptStart = decodeStyle("");
            subscriptEnd = decodeStyle("");
        }

        // Tabs are replaced first, then a second substitution runs on that result.
        fragment = CssUtils.replace(CssUtils.replace(fragment, "\t", decodeStyle("")), decodeStyle(""), decodeStyle(""));
        // In a field result, the run is wrapped with the value taken from the field instruction.
        if (styleState.inFieldResult && this.lastText != null) {
            fragment = decodeStyle("") + this.lastText + "" + fragment + decodeStyle("");
        }

        styleState.output.append(header + superscriptStart + subscriptStart + fragment + subscriptEnd + superscriptEnd + decodeStyle(""));

        // Each emitted run increments the shared level counter when the environment flag is on.
        if (Environment.enabled) {
            RenderFlags.level++;
        }
    }

    /**
     * Paragraph markup comes only from the parent's startParagraph and endParagraph.
     */
    public void emitParagraph(AttributeSet paragraphAttrs, AttributeSet runAttrs) {
    }

    /**
     * Break tags are consumed by the parent's handleTag but produce no output here.
     */
    public void onBreak() {
    }

    /**
     * Unmasks an encoded literal with a repeating five-value XOR key.
     */
    private static String decodeStyle(String s) {
        char[] cs = s.toCharArray();
        int i = 0;
        while (i < cs.length) {
            int key;
            // Same scheme as the parent's decode with a different five-value key; XOR makes it its
            // own inverse.
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 124;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        }
        return new String(cs);
    }

}
