/*
 * Keeps StyledRenderer's output of text runs but turns paragraph opening and closing, byte data,
 * property updates and paragraph emission into no-ops, so paragraph markup is never written.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;

import javax.swing.text.AttributeSet;

/**
 * Renderer that writes text runs but leaves out paragraph markup and
 * property handling.
 */
class SilentRenderer extends StyledRenderer implements RenderSink {

    private final RtfReader plainState;

    SilentRenderer(RtfReader sharedState) {
        super(sharedState);
        this.plainState = sharedState;
    }

    /**
     * Delegates unchanged, so the parent's field and table filtering still apply before a run is
     * emitted.
     */
    public void writeText(String text) {
        super.writeText(text);
    }

    public void writeBytes(byte bytes[]) {
    }

    protected void startParagraph() {
    }

    protected void endParagraph() {
    }

    public void setProperties(Dictionary properties) {
    }

    public void emitParagraph(AttributeSet set, AttributeSet set1) {
    }

}
