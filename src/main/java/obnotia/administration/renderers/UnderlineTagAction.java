package obnotia.administration.renderers;

/**
 * Reads &lt;u&gt;: the text inside carries the tag and an underline text decoration,
 * added to the decoration of the enclosing text.
 */
class UnderlineTagAction extends StrikeTagAction {

    UnderlineTagAction(StyledHtmlReader reader) {
        super(reader, "underline");
    }
}
