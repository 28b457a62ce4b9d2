package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

/**
 * A custom tag (found by CustomTagScanner) under which the reader registers an action. It equals the parser's
 * HTML.UnknownTag of the same name, so the reader finds the action for the tags it reads.
 */
class ReaderUnknownTag extends HTML.UnknownTag {
    private final boolean causesBreak;
    private final boolean block;

    ReaderUnknownTag(StyledHtmlReader reader, String id, boolean causesBreak, boolean isBlock) {
        super(id);
        this.causesBreak = causesBreak;
        this.block = isBlock;
    }

    public boolean breaksFlow() {
        return causesBreak;
    }

    public boolean isBlock() {
        return block;
    }
}
