/*
 * Finds the names of tags used in an HTML string and records each one in CustomTagRegistry, along
 * with whether it stands without an end tag. The constructor runs scan at once, so creating a
 * scanner is enough. The registry is static, so results from every scan accumulate, and a later
 * scan replaces the flag of a name already seen. scan splits the text on marker characters, keeps
 * only the tokens seen while a marker has opened a tag, cuts each one down to its name, drops
 * names that isKeyword accepts, and registers the rest.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

public class CustomTagScanner {

    /**
     * isKeyword compares a trimmed candidate against these names, ignoring case; a name that
     * matches is never registered.
     */
    String[] keywords = {
            decodeLiteral(""),
            "",
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            "",
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            "",
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            "",
            decodeLiteral(""),
            decodeLiteral(""),
            "",
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            decodeLiteral(""),
            "",
            decodeLiteral(""),
            decodeLiteral("")
    };

    /**
     * The scan runs here only for its effect on the registry, so callers need not keep the object.
     */
    public CustomTagScanner(String html) {
        scan(html);
    }

    public void scan(String html) {
        StringTokenizer tokenizer;

        // The delimiters come back as tokens of their own, which is what lets the loop below see
        // the markers that open and close a tag.
        tokenizer = new StringTokenizer(html, decodeLiteral(""), true);

        // An opening marker token sets this and a closing one clears it; only tokens that arrive
        // while it is set are candidates.
        boolean inQuote = false;

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            boolean isQuote = token.equals("");

            if (isQuote) {
                inQuote = true;
            } else {
                isQuote = token.equals("");
                if (isQuote) {
                    inQuote = false;
                }
            }

            // Any exception while handling a token, such as an index out of range, drops just that
            // token, and the loop carries on with the next.
            try {
                if (!inQuote || token.equals("") || token.equals("")
                        || token.trim().equals("")) {
                    continue;
                }

                // These positions, and at_end, come from the token before any chopping below, and
                // token_right comes from its trimmed length.
                int space_idx = token.indexOf(" ");

                int last_idx = token.lastIndexOf("");
                boolean at_end = (last_idx == token.length() - 1);

                int newline_idx = token.indexOf("\n");
                int token_right = token.trim().length();

                // Chopping
                if (newline_idx != -1 && newline_idx < token_right) {
                    token = token.substring(0, newline_idx);
                }

                // A space ends the name, which cuts off any attributes after it; without one, a
                // marker sitting right at the trimmed end is cut off instead.
                if (space_idx != -1 && space_idx < token_right) {
                    token = token.substring(0, space_idx);
                } else if (last_idx != -1 && last_idx == token_right - 1) {
                    token = token.substring(0, last_idx);
                }

                if (isKeyword(token.toLowerCase())) {
                    continue;
                }

                // A marker at the very end of the unchopped token means the tag has no end tag.
                if (last_idx != -1 && at_end) {
                    CustomTagRegistry.register(token.toLowerCase(), true);
                    continue;
                }

                // Otherwise the tag counts as having an end tag only if a closing form built from
                // the name, in the case written in the token, appears anywhere in the whole text;
                // the registered key is always lower case.
                if (html.indexOf(decodeLiteral("") + token + "") != -1) {
                    CustomTagRegistry.register(token.toLowerCase(), false);
                } else {
                    CustomTagRegistry.register(token.toLowerCase(), true);
                }
            } catch (Throwable e) {
                // tokens that cannot be processed are skipped
            }
        }
    }

    /**
     * Returns true for a name that starts with either prefix, for a blank name, and for a name
     * equal to a keyword ignoring case; otherwise returns false.
     */
    boolean isKeyword(String testWord) {
        if (testWord.startsWith("") || testWord.startsWith(decodeLiteral("")))
            return true;

        if (!testWord.trim().equals("")) {
            for (int n = 0; n < keywords.length; ++n) {

                if (keywords[n].equalsIgnoreCase(testWord.trim())) {
                    return true;
                }

            }

            return false;
        }

        return true;
    }

    /**
     * XORs each character with a mask chosen by its position modulo 5; for example, index 7 gives
     * 7 % 5 = 2 and so mask 56. Applying it twice gives back the input.
     */
    private static String decodeLiteral(String literal) {
        char[] c = literal.toCharArray();
        for (int i = 0; i < c.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 56;
                    break;
                case 3:
                    mask = 74;
                    break;
                default:
                    mask = 36;
                    break;
            }
            c[i] = (char) (c[i] ^ mask);
        }
        return new String(c);
    }

}
