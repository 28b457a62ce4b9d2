package obnotia.administration.renderers;

import java.util.Hashtable;

/**
 * The custom tags that CustomTagScanner finds in a document, read by the reader (to register actions for them)
 * and by the view factory.
 */
class CustomTagRegistry {
    /** Tag name to Boolean: true when the tag has no end tag. */
    private static final Hashtable knownTags = new Hashtable();
    /** Tag name to the kind of tag it is mapped to. */
    private static final Hashtable tagMap = new Hashtable();

    static void register(String name, boolean noEndTag) {
        knownTags.put(name, Boolean.valueOf(noEndTag));
    }

    static Hashtable getKnownTags() {
        return knownTags;
    }

    static Hashtable getTagMap() {
        return tagMap;
    }

    /** Whether custom tags may be read as blocks (see isBlockTag) rather than by their mapped kind. */
    static boolean allowsUnknown() {
        return true;
    }

    /** A custom tag with an end tag encloses its content as a block. */
    static boolean isBlockTag(String name) {
        return Boolean.FALSE.equals(knownTags.get(name));
    }
}
