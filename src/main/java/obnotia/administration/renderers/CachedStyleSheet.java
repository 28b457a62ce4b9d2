package obnotia.administration.renderers;

import java.util.HashMap;

/**
 * The editor document's style sheet, with per-element caches (keyed by the element's hash code) that the
 * views drop when their element changes.
 */
public class CachedStyleSheet extends HtmlCssStyleSheet {
    HashMap elementRuleCache = new HashMap();
    HashMap elementAttributeCache = new HashMap();
    HashMap elementStyleCache = new HashMap();
}
