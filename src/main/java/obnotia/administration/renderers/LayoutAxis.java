/*
 * Abstract contract for one table axis: a caller selects an entry with setIndex, then reads its
 * size limits, spacing and assigned flag, and reads or writes its primary and secondary values.
 */
package obnotia.administration.renderers;

// internal class for managing table layout on an axis
abstract class LayoutAxis {
    public static final int DEFAULT = 1;

    abstract void setPrimary(int amount);
    abstract int getPrimary();
    abstract void setSecondary(int amount);
    abstract int getSecondary();
    abstract int getCount();
    abstract void setIndex(int entry);
    abstract float getMinimum(float preferredSize);
    abstract float getPreferred(float preferredSize);
    abstract float getMaximum(float preferredSize);
    abstract int getAssigned();
    abstract float getSpacing();
    abstract float getMargin();

}
