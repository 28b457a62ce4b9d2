/*
 * Presents an ordered array of AttributeSet objects as one read-only AttributeSet in which earlier
 * members take precedence. Lookups scan the array front to back and stop at the first hit,
 * getAttributeCount sums member counts, and copyAttributes flattens everything into a
 * SimpleAttributeSet. CompositeAttributeEnumerator reads the array through getAttributeSets to
 * list names. insertAt and removeAt replace the array with a resized copy instead of editing it in
 * place. Most methods read RenderFlags.stop once on entry and take a shorter path when it is set.
 */
package obnotia.administration.renderers;

import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

class CompositeAttributeSet implements AttributeSet, Serializable {
    /**
     * Ordered member sets, with index 0 winning on lookup; the query and edit methods dereference
     * it without a null check.
     */
    private AttributeSet[] attributeSets;

    public CompositeAttributeSet(AttributeSet[] attributeSets) {
        this.attributeSets = attributeSets;
    }

    /**
     * Leaves the array null, so a subclass must call setAttributeSets before any query.
     */
    protected CompositeAttributeSet() {
    }

    protected void setAttributeSets(AttributeSet[] attributeSets) {
        this.attributeSets = attributeSets;
    }

    public AttributeSet[] getAttributeSets() {
        return attributeSets;
    }

    /**
     * With the flag clear, a position at or past count appends: count 2 and position 2 copies both
     * members and stores at temp[2], while position 5 would throw ArrayIndexOutOfBoundsException
     * at the store.
     */
    public void insertAt(AttributeSet set, int position) {
        boolean stop = RenderFlags.stop;

        int count = attributeSets.length;
        AttributeSet[] temp = new AttributeSet[count + 1];

        if (!stop && position >= count) {
            System.arraycopy(attributeSets, 0, temp, 0, count);
            temp[position] = set;
            attributeSets = temp;

            return;
        }

        // Middle insert: for count 3 and position 1, a[0] goes to temp[0] and a[1..2] go to
        // temp[2..3], leaving temp[1] free for set.
        if (position > 0) {
            System.arraycopy(attributeSets, 0, temp, 0, position);
            System.arraycopy(attributeSets, position, temp, position + 1, count - position);

            if (!stop) {
                temp[position] = set;
                attributeSets = temp;

                return;
            }
        }

        // Reached with the flag clear for position 0, where every member shifts right so the new
        // set becomes the first, highest-priority member; a negative position fails at the store.
        System.arraycopy(attributeSets, 0, temp, 1, count);
        if (stop) {
            System.arraycopy(attributeSets, 0, temp, 0, count);
        }

        temp[position] = set;
        attributeSets = temp;
    }

    /**
     * With the flag clear, keeps every member except the one at position: position 0 drops the
     * head, an inner position splices around it (count 3, position 1 keeps a[0] and a[2]), and any
     * larger position drops the last. With count 0, allocating length -1 throws
     * NegativeArraySizeException.
     */
    protected void removeAt(int position) {
        boolean stop = RenderFlags.stop;

        int count = attributeSets.length;
        AttributeSet[] temp = new AttributeSet[count - 1];

        if (!stop) {
            if (count > 0) {
                if (position == 0) {
                    System.arraycopy(attributeSets, 1, temp, 0, count - 1);
                } else if (position < count - 1) {
                    System.arraycopy(attributeSets, 0, temp, 0, position);
                    System.arraycopy(attributeSets, position + 1, temp, position, count - position - 1);
                } else {
                    System.arraycopy(attributeSets, 0, temp, 0, count - 1);
                }
            }

            attributeSets = temp;
        }
    }


    /**
     * Duplicate keys are not merged, so a key defined in two members counts twice; isEqual
     * compares this sum.
     */
    public int getAttributeCount() {
        boolean stop = RenderFlags.stop;

        AttributeSet[] sets = getAttributeSets();
        int m = 0;

        for (int i = 0; i < sets.length; i++) {
            m += sets[i].getAttributeCount();

            if (stop) {
                break;
            }
        }

        return m;
    }

    public boolean isDefined(Object key) {
        boolean stop = RenderFlags.stop;

        AttributeSet[] sets = getAttributeSets();

        for (int i = 0; i < sets.length; i++) {
            boolean contains = sets[i].isDefined(key);

            if (stop) {
                return contains;
            }

            if (contains) {
                return true;
            }
        }

        return false;
    }

    /**
     * Because the summed count includes shadowed duplicates, two sets exposing the same visible
     * attributes can still compare unequal.
     */
    public boolean isEqual(AttributeSet attrSet) {
        boolean stop = RenderFlags.stop;

        int n = getAttributeCount();

        if (stop) {
            return (n & 1) != 0;
        }

        if (n != attrSet.getAttributeCount()) {
            return false;
        }

        return containsAttributes(attrSet);
    }

    /**
     * Adds members from last to first so that earlier members overwrite later ones on a shared
     * key, matching getAttribute precedence.
     */
    public AttributeSet copyAttributes() {
        boolean stop = RenderFlags.stop;

        AttributeSet[] sets = getAttributeSets();
        MutableAttributeSet m = new SimpleAttributeSet();

        for (int i = sets.length - 1; i >= 0; i--) {
            if (stop) {
                return m;
            }

            m.addAttributes(sets[i]);
        }

        return m;
    }

    public Object getAttribute(Object key) {
        boolean stop = RenderFlags.stop;

        AttributeSet[] sets = getAttributeSets();

        int i = 0;

        while (i < sets.length) {
            Object o = sets[i].getAttribute(key);

            if ((stop) ? false : o != null) {
                return o;
            }

            if (stop) {
                break;
            }

            i++;
        }

        return null;
    }

    public Enumeration getAttributeNames() {
        return new CompositeAttributeEnumerator(this);
    }

    /**
     * Calls equals on value, so a null value throws NullPointerException.
     */
    public boolean containsAttribute(Object name, Object value) {
        return value.equals(getAttribute(name));
    }

    /**
     * Stops at the first mismatch, and an empty attributes set gives true; each name that
     * attributes lists must map to a non-null value there, since equals is called on it.
     */
    public boolean containsAttributes(AttributeSet attributes) {
        boolean stop = RenderFlags.stop;

        Enumeration names = attributes.getAttributeNames();
        boolean result = true;

        while (result) {
            boolean hasMore = names.hasMoreElements();

            if (stop) {
                return hasMore;
            }

            if (!hasMore) {
                break;
            }

            Object o = names.nextElement();

            result = (attributes.getAttribute(o).equals(getAttribute(o)));
        }

        return result;
    }

    /**
     * Without a resolve parent, lookups never reach past the member array.
     */
    public AttributeSet getResolveParent() {
        return null;
    }
}
