/*
 * Turns reader events into paragraph and table markup appended to the shared reader's output
 * buffer, leaving text runs, paragraph content and breaks to subclasses through emitText,
 * emitParagraph and onBreak. writeText routes each text chunk: inside a field but outside its
 * instruction the text is dropped, inside the instruction it may record a value, and otherwise a
 * paragraph is opened on demand before the text is emitted. handleTag normalizes line endings,
 * closes paragraphs and tables, and passes other tags to the superclass. The inParagraph, inTable,
 * tableOpen and paragraph-mode flags on the shared reader carry state between these calls, so
 * startParagraph and endParagraph must pair up for the markup to balance.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssUtils;

/**
 * Base renderer capable of tracking paragraph boundaries, line breaks, and
 * table layout bookkeeping. Concrete renderers delegate text emission to their
 * own implementation.
 */
abstract class ParagraphRenderer extends Renderer implements RenderSink {

    /**
     * The reader passed to the superclass, kept here to read and set its paragraph, field and
     * table flags.
     */
    private final RtfReader state;

    public ParagraphRenderer(RtfReader sharedState) {
        super(sharedState);
        this.state = sharedState;
        // Starts outside any paragraph, so the first writeText opens one through startParagraph.
        this.state.inParagraph = false;
    }

    public void setProperties(Dictionary props) {
        super.setProperties(props);
    }

    public void writeText(String value) {
        // Text in a field but outside its instruction part never reaches the output.
        if (state.inField && !state.inFieldInstruction) {
            return;
        }
        if (state.inFieldInstruction) {
            // For a trimmed instruction that starts with the directive prefix and contains a
            // space, everything after the first space is stored in the reader's properties and in
            // lastText, which emitText later wraps around field result text.
            String trimmed = value.trim();
            boolean hasStyleDirective = trimmed.startsWith(decode(""));
            if (hasStyleDirective && value.trim().indexOf(" ") > -1) {
                state.properties.put(decode(""), value.trim().substring(value.trim().indexOf(" ") + 1));
                this.lastText = value.trim().substring(value.trim().indexOf(" ") + 1);
            }
            // Instruction text itself is never written.
            return;
        }

        // The paragraph is opened before the table check, so text in an open table outside a row
        // still starts a paragraph, but the text is dropped.
        if (!state.inParagraph) {
            startParagraph();
        }
        if (state.tableOpen && !state.inTable) {
            return;
        }
        // The two substitutions run in sequence, so the second one sees the result of the first.
        value = CssUtils.replace(CssUtils.replace(value, "", decode("")), "", decode(""));
        emitText(value, attributes());
    }

    abstract void emitText(String value, AttributeSet attributes);

    public void finish() {
        // Closes a paragraph left open at the end of input, so its closing markup is written
        // before the superclass finishes.
        if (state.inParagraph) {
            endParagraph();
        }
        super.finish();
    }

    public boolean handleTag(String tag) {
        String normalized = tag;
        // Carriage return and line feed become one tag before any comparison, so both take the
        // same branch below.
        if (normalized.equals("\r") || normalized.equals("\n")) {
            normalized = decode("");
        }
        // This check does not return, so a matching tag also goes on through the later
        // comparisons.
        if (normalized.equals(decode(""))) {
            state.output.append(decode(""));
        }
        if (normalized.equals(decode(""))) {
            // Marks entry into a table row; while a table is open, text is written only when this
            // is set.
            state.inTable = true;
            return true;
        }
        if (normalized.equals(decode(""))) {
            // The table is closed, its closing markup appended and column spans rewritten only
            // when a table is open and no row is active; the paragraph is ended either way.
            if (!state.inTable && state.tableOpen) {
                state.output.append(decode(""));
                state.tableOpen = false;
                alignColumns();
            }
            endParagraph();
            return true;
        }
        if (normalized.equals(decode(""))) {
            onBreak();
            return true;
        }
        // Tags not handled here go to the superclass under their normalized name.
        return super.handleTag(normalized);
    }

    /**
     * Rewrites the column span placeholders of every row relative to the
     * smallest cell weight.
     */
    void alignColumns() {
        // First pass: peak becomes the largest cell weight over all rows.
        int peak = 0;
        for (int i = 0; i < state.rows.size(); i++) {
            Vector row = (Vector) state.rows.elementAt(i);
            for (int j = 0; j < row.size(); j++) {
                int weight = ((Integer) row.elementAt(j)).intValue();
                if (weight > peak) {
                    peak = weight;
                }
            }
        }

        // Second pass picks the first row with the most cells; a later row of equal length does
        // not replace it.
        Vector longestRow = null;
        int longestLen = 0;
        for (int i = 0; i < state.rows.size(); i++) {
            Vector row = (Vector) state.rows.elementAt(i);
            if (row.size() > longestLen) {
                longestLen = row.size();
                longestRow = (Vector) state.rows.elementAt(i);
            }
        }

        // Third pass finds the smallest weight; since 0 doubles as unset, any later weight
        // replaces a zero minimum.
        int minimum = 0;
        for (int i = 0; i < state.rows.size(); i++) {
            Vector row = (Vector) state.rows.elementAt(i);
            for (int j = 0; j < row.size(); j++) {
                int weight = ((Integer) row.elementAt(j)).intValue();
                if (minimum == 0 || weight < minimum) {
                    minimum = weight;
                }
            }
        }

        // Ratio of largest to smallest weight, rounded; e.g. weights 1000 and 3000 give a scale of
        // 3.
        int scale = Math.round((float) peak / minimum);

        for (int i = 0; i < state.rows.size(); i++) {
            Vector row = (Vector) state.rows.elementAt(i);
            for (int j = 0; j < row.size(); j++) {
                int colSpan = 1;
                int cellWeight = ((Integer) row.elementAt(j)).intValue();
                int referenceWeight = ((Integer) longestRow.elementAt(j)).intValue();
                if (scale != 0) {
                    // Span is the weight divided by scale, at least 1; with scale 3, weight 3000
                    // gives 1000 and weight 1000 gives 333. When scale is 1 the span equals the
                    // weight and falls back to 1.
                    colSpan = Math.max(1, Math.round((float) cellWeight / scale));
                    if (colSpan == cellWeight) {
                        colSpan = 1;
                    }
                }
                // The placeholder built from row index i and cell index j is replaced throughout
                // the whole output with the span, rebuilding the buffer once per cell.
                state.output = new StringBuffer(CssUtils.replace(state.output.toString(),
                        decode("") + i + "" + j + "", decode("") + colSpan + ""));
            }
        }
    }

    protected void startParagraph() {
        // In paragraph mode with paragraphs switched off, nothing is written and inParagraph stays
        // as it was.
        if (state.paragraphMode && !state.paragraphsOn) {
            return;
        }
        state.inParagraph = true;
        AttributeSet paraAttributes = currentParagraphAttributes();

        String align = decode("");
        // Alignment values other than the four checked keep the default set just above.
        int alignment = StyleConstants.getAlignment(paraAttributes);
        if (alignment == StyleConstants.ALIGN_LEFT) {
            align = decode("");
        } else if (alignment == StyleConstants.ALIGN_RIGHT) {
            align = decode("");
        } else if (alignment == StyleConstants.ALIGN_CENTER) {
            align = decode("");
        } else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
            align = decode("");
        }

        float left = 0;
        // Left indent is scaled by 1.33, so an indent of 30 becomes about 39.9.
        left = (float) (StyleConstants.getLeftIndent(paraAttributes) * 1.33);
        String leftOffset = decode("") + left + decode("");

        float bottom = 0;
        // Space below is used only when defined on these attributes; otherwise 0 is written.
        if (paraAttributes.isDefined(StyleConstants.SpaceBelow)
                && paraAttributes.containsAttribute(StyleConstants.SpaceBelow,
                        paraAttributes.getAttribute(StyleConstants.SpaceBelow))) {
            bottom = (float) (StyleConstants.getSpaceBelow(paraAttributes) * 1.33);
        }
        String spaceBelow = decode("") + bottom + decode("");

        // Opening markup carries spacing, then indent, then alignment.
        state.output.append(decode("") + spaceBelow + leftOffset + decode("") + align + decode(""));
    }

    protected void endParagraph() {
        // Same guard as startParagraph, so in that mode neither end writes anything.
        if (state.paragraphMode && !state.paragraphsOn) {
            return;
        }
        // Subclass paragraph output comes before the closing markup and before inParagraph is
        // cleared.
        emitParagraph(currentParagraphAttributes(), attributes());
        // When no paragraph was open, extra markup is written ahead of the closing markup.
        if (!state.inParagraph) {
            state.output.append(decode(""));
        }
        state.inParagraph = false;
        state.output.append(decode(""));
    }

    abstract void emitParagraph(AttributeSet paragraphAttrs, AttributeSet textAttrs);

    abstract void onBreak();

    /**
     * Unmasks an encoded literal with a repeating five-value XOR key.
     */
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        int i = 0;
        while (i < cs.length) {
            int key;
            // Each char is XORed with a key picked by its index modulo 5; the length never changes
            // and applying the method twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 5;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        }
        return new String(cs);
    }

}
