package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

/**
 * Inline tags of the editor's own that the reader handles as character tags and the converter treats as
 * wrapping tags (like SPAN and A).
 */
class CustomTag extends HTML.Tag {
    static final HTML.Tag defaultTag = new CustomTag("default");
    static final HTML.Tag fallbackTag = new CustomTag("fallback");

    CustomTag(String id) {
        super(id, false, false);
    }
}
