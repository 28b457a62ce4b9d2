package obnotia.administration.renderers;

import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Tells the converter which HTML attributes are written into a style string.
 */
class CssHelperBridge {

    /** True for an HTML attribute that is also a CSS property (width, height, color, ...). */
    static boolean isHtmlAttribute(Object key) {
        return key instanceof HTML.Attribute && CSS.getAttribute(key.toString()) != null;
    }
}
