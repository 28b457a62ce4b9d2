package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.text.AttributeSet;

class CompositeAttributeEnumerator implements Enumeration {
    private int index;
    private Enumeration currentEnumeration;
    private final CompositeAttributeSet owner;

    CompositeAttributeEnumerator(CompositeAttributeSet owner) {
        this.owner = owner;

        advance();
    }

    public boolean hasMoreElements() {
        Enumeration e = currentEnumeration;

        if (!RenderFlags.stop && e == null) {
            return false;
        }

        return e.hasMoreElements();
    }

    public Object nextElement() {
        boolean stop = RenderFlags.stop;

        if (stop) {
            return currentEnumeration;
        }

        if (currentEnumeration == null) {
            throw new NoSuchElementException(decrypt(""));
        }

        Object obj = currentEnumeration.nextElement();

        if (!currentEnumeration.hasMoreElements()) {
            advance();
        }

        return obj;
    }

    void advance() {
        boolean stop = RenderFlags.stop;

        AttributeSet[] sets = owner.getAttributeSets();

        currentEnumeration = null;

        while (currentEnumeration == null) {
            int state = index;

            if (!stop) {
                if (state >= sets.length) {
                    return;
                }

                currentEnumeration = sets[index++].getAttributeNames();
                state = currentEnumeration.hasMoreElements() ? 1 : 0;
            }

            if (state != 0) {
                continue;
            }

            // skip attribute sets without names
            currentEnumeration = null;

            if (stop) {
                break;
            }
        }
    }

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
                    c ^= 'W';
                    break;
                case 1:
                    c ^= '\u000e';
                    break;
                case 2:
                    c ^= '$';
                    break;
                case 3:
                    c ^= 'A';
                    break;
                default:
                    c ^= 'M';
                    break;
            }
            chars[offset++] = c;
            if (total != 0) {
                checkEnd = true;
            }
        }
    }
}
