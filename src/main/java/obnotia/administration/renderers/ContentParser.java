/*
 * Filters a string into the text field by tokenizing it, dropping tokens recognized as tag starts
 * along with some of the tokens around them, and keeping the rest. Delimiters come back as tokens,
 * so the loop tracks across iterations whether a marker token has been seen, whether a tag is open
 * and whether the previous token closed one. startsWithKnownTag decides what counts as a tag using
 * prefix groups chosen by enabled and strictMode. Those flags must therefore be set before parse
 * runs, as the three-argument constructor does.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

public class ContentParser {
    /**
     * Holds the result of the most recent parse; each call replaces it.
     */
    String text;
    boolean strictMode = false;
    boolean enabled = true;

    /**
     * Parses with the field defaults, strictMode false and enabled true.
     */
    public ContentParser(String text) {
        parse(text);
    }

    /**
     * The flags are set first because startsWithKnownTag reads them during parsing; changing them
     * later has no effect until parse is called again.
     */
    public ContentParser(String text, boolean strictMode, boolean enabled) {
        setStrictMode(strictMode);
        setEnabled(enabled);

        parse(text);
    }

    /**
     * With RenderFlags.stop set, returns at the first token and leaves text unchanged; input that
     * yields no tokens gives an empty text.
     */
    public void parse(String input) {
        boolean stop = RenderFlags.stop;
        StringBuffer buffer = new StringBuffer();
        // returnDelims true makes each delimiter character come back as a one-character token,
        // which the equality tests below rely on.
        StringTokenizer tokens = new StringTokenizer(input, decrypt(""), true);

        boolean lastBlank = false;
        boolean inTag = false;
        boolean inTagLastPass = false;
        String strayBlanks = "";

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();

            if (stop) {
                return;
            }

            boolean checkTag;
            if (token.equals(decrypt(""))) {
                lastBlank = true;
                checkTag = true;
            } else {
                if (token.equals(decrypt(""))) {
                    // marks the end of a recognized tag
                    if (inTag) {
                        inTagLastPass = true;
                        inTag = false;
                    }
                    lastBlank = false;
                }
                // lastBlank stays true across later tokens until the closing token clears it, so
                // several tokens in a row can be tested as tag starts.
                checkTag = lastBlank;
            }

            boolean skip;
            if (checkTag) {
                // A matching token is consumed, and inTag stays set until the closing token
                // arrives; that closing token then sets inTagLastPass and is withheld from the
                // buffer below.
                if (startsWithKnownTag(token.toLowerCase())) {
                    inTag = true;
                    strayBlanks = "";

                    continue;
                }
                skip = token.equals(decrypt(""));
            } else {
                skip = token.equals(decrypt(""));
            }

            // A token matching the skip literal is dropped entirely instead of being copied into
            // the output.
            if (skip) {
                strayBlanks = "";

                continue;
            }

            // Only the token right after a tag close is withheld, and the flag is cleared for
            // every token that reaches this point.
            if (!inTagLastPass) {
                buffer.append(strayBlanks + token);
                strayBlanks = "";
            }

            inTagLastPass = false;
        }

        text = buffer.toString();
    }

    public String getText() {
        return text;
    }

    /**
     * Expects lowercased text, since parse lowercases before calling. enabled chooses between a
     * group of nine prefixes and a single alternative prefix; either way the twenty-two shared
     * prefixes are tried next, and strictMode adds two more. With RenderFlags.stop set, the answer
     * is simply enabled.
     */
    boolean startsWithKnownTag(String text) {
        boolean stop = RenderFlags.stop;

        if (stop) {
            return enabled;
        }

        if (enabled) {
            if (text.startsWith(decrypt(""))
                    || text.startsWith(decrypt(""))
                    || text.startsWith(decrypt(""))
                    || text.startsWith(decrypt(""))
                    || text.startsWith(decrypt(""))
                    || text.startsWith(decrypt(""))
                    || text.startsWith(decrypt(""))
                    || text.startsWith(decrypt(""))
                    || text.startsWith(decrypt(""))) {
                return true;
            }
        } else if (text.startsWith(decrypt(""))) {
            return true;
        }

        if (text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))
                || text.startsWith(decrypt(""))) {
            return true;
        }

        if (strictMode && (text.startsWith(decrypt("")) || text.startsWith(decrypt("")))) {
            return true;
        }

        return false;
    }

    /**
     * Selects which set of leading prefixes startsWithKnownTag checks first.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Enables two additional prefix checks in startsWithKnownTag.
     */
    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    /**
     * XORs each char of a copy of str with a key taken from a five-entry cycle on its index;
     * applying it twice restores the input.
     */
    private static String decrypt(String str) {
        char[] chars = str.toCharArray();
        int     total = chars.length;
        int     offset = 0;
        boolean checkEnd = true;
        while (true) {
            if (checkEnd) {
                if (offset >= total) {
                    return new String(chars);
                }
                checkEnd = false;
                continue;
            }
            char c = chars[offset];
            switch (offset % 5) {
                case 0:
                    c ^= '\n';
                    break;
                case 1:
                    c ^= 'p';
                    break;
                case 2:
                    c ^= '(';
                    break;
                case 3:
                    c ^= 'c';
                    break;
                default:
                    c ^= 'v';
                    break;
            }
            chars[offset++] = c;
            if (total != 0) {
                checkEnd = true;
            }
        }
    }
}
