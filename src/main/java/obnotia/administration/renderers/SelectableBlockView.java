package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Block view of a table cell that paints its CSS background, a dashed outline
 * and a selection highlight.
 */
public class SelectableBlockView extends CssBlockView {
    AttributeSet viewAttributes;
    StyleSheet styleSheet; //cached style sheet so getStyleSheet() is only called once
    AttributeSet elementAttributes;
    AttributeSet parentAttributes;
    boolean showOutline = true;
    Rectangle cachedBounds;
    CssBackgroundPainter backgroundPainter;
    static float[] dashArray = {2f};
    static BasicStroke dashStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dashArray, 0.0f);
    static int highlightRed = SystemColor.textHighlight.getRed();
    static int highlightGreen = SystemColor.textHighlight.getGreen();
    static int highlightBlue = SystemColor.textHighlight.getBlue();

    static Color highlightColor = new Color(highlightRed, highlightGreen, highlightBlue, 125);

    public short getLeftInset() {
        return (short) ((short) computeLeftInset() + (short) computeLeftMargin());
    }

    public short getRightInset() {
        return (short) computeRightInset();
    }

    public short getTopInset() {
        return (short) computeTopInset();
    }

    public short getBottomInset() {
        return (short) computeBottomInset();
    }

    public void layout(int width, int height) {
        super.layout(width, height);
    }

    public AttributeSet getAttributes() {
        //the view attributes are cached until the element or its grandparent's attributes change
        if (styleSheet == null) {
            styleSheet = getStyleSheet();
        }
        if (viewAttributes == null || !elementAttributes.equals(getElement().getAttributes()) ||
                !parentAttributes.equals(getElement().getParentElement().getParentElement().getAttributes())) {
            viewAttributes = styleSheet.getViewAttributes(this);
            elementAttributes = getElement().getAttributes().copyAttributes();
        } else {
            return viewAttributes;
        }
        parentAttributes = getElement().getParentElement().getParentElement().getAttributes().copyAttributes();
        return viewAttributes;
    }


    /**
     * Paints the background, the children, the dashed cell outline, the border
     * and, if the element is selected, a highlight over the cell.
     *
     * @param g     the rendering surface to use
     * @param shape the allocated region to render into
     */
    public void paint(Graphics g, Shape shape) {
        Graphics graphics = g;
        Shape clip = graphics.getClip();
        Rectangle shapeRect = (Rectangle) shape;
        AffineTransform saveTransform = (AffineTransform) ((Graphics2D) g).getTransform().clone(); //save the current transform
        applyRotation(g, shapeRect);

        if (cachedBounds == null) {
            cachedBounds = new Rectangle(shapeRect.x, shapeRect.y, shapeRect.width, shapeRect.height);
        }
        cachedBounds.x = shapeRect.x;
        cachedBounds.y = shapeRect.y;
        cachedBounds.width = shapeRect.width;
        cachedBounds.height = shapeRect.height;

        boolean topFormattingCell = false; //true if the attribute matches on the table's element
        boolean parentFormattingCell = false;  //true if the attribute matches on the table view's attributes
        AttributeSet tableElementAttributes = getParent().getParent().getElement().getAttributes();
        AttributeSet tableAttributes = getParent().getParent().getAttributes();
        //first grab the style from the element, then from the attributes
        if (tableElementAttributes.getAttribute(decodeString("")) != null) {
            topFormattingCell = tableElementAttributes.getAttribute(decodeString("")).toString().equals(decodeString(""));
        }
        if (topFormattingCell) {
            CssUtils.inheritTableStyle(getAttributes(), getElement());
        } else {
            if (tableAttributes.getAttribute(decodeString("")) != null && tableAttributes.getAttribute(decodeString("")).toString().equals(decodeString(""))) {
                parentFormattingCell = true;
                CssUtils.inheritTableStyle(getAttributes(), getElement());
            } else {
                shapeRect = new Rectangle(
                        shapeRect.x + computeLeftMargin(),
                        shapeRect.y + computeTopMargin(),
                        shapeRect.width - computeLeftMargin() - computeRightMargin(),
                        shapeRect.height - computeTopMargin() - computeBottomMargin()
                );
            }
        }

        //draw the background
        if (backgroundPainter == null || !backgroundPainter.attributes.equals(getAttributes())) {
            backgroundPainter = new CssBackgroundPainter(getAttributes(), getStyleSheet(), this);
        }
        if (topFormattingCell || parentFormattingCell) {
            backgroundPainter.paintBackground(g, shapeRect.x, shapeRect.y, shapeRect.width, shapeRect.height, this);
        } else {
            backgroundPainter.paintBackground(g, shapeRect.x, shapeRect.y, shapeRect.width, shapeRect.height, this);
        }

        int nViews = getViewCount();
        try {
            for (int i = 0; i < nViews; i++) {
                View v = getView(i);
                v.paint(g, getChildAllocation(i, shape));
            }
        } catch (Throwable t) {
        }

        if (getContainer() == null || !((EditorPane) getContainer()).isViewMode()) { //Don't show table cell outlines if we're in view mode
            if (showOutline) {
                graphics.setColor(Color.lightGray);
                Stroke saveStroke = ((Graphics2D) g).getStroke();

                ((Graphics2D) g).setStroke(dashStroke);
                graphics.drawRect(shapeRect.x, shapeRect.y, shapeRect.width - 1, shapeRect.height - 1);
                ((Graphics2D) g).setStroke(saveStroke);
            }


        }
        try {
            if (topFormattingCell || parentFormattingCell) { //outline the cell including the border offsets
                CssUtils.paintBorders(this, new Rectangle(shapeRect.x - CssUtils.getLeftBorderWidth(getAttributes(), getElement()), shapeRect.y - CssUtils.getTopBorderWidth(getAttributes(), getElement()), shapeRect.width + CssUtils.getLeftBorderWidth(getAttributes(), getElement()), shapeRect.height + CssUtils.getTopBorderWidth(getAttributes(), getElement())), graphics);
            } else {
                CssUtils.paintBorders(this, shapeRect, graphics);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (((RenderFlags) getDocument()).selectedElements.contains(getElement())) {
            g.setColor(highlightColor);
            g.fillRect(shapeRect.x, shapeRect.y, shapeRect.width, shapeRect.height);
            g.setPaintMode();
        }
        ((Graphics2D) g).setTransform(saveTransform); //restore the transform
        g.setClip(clip);

    }

    public SelectableBlockView(Element elem) {
        super(elem, Y_AXIS);
    }


    /**
     * Shifts the children along the major axis according to the vertical alignment
     * of the cell, its row or its CSS vertical-align.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        if (offsets == null || offsets.length == 0) {
            return;
        }
        int max = 0;
        int n = spans.length;
        for (int i = 0; i < n; i++) {
            if ((offsets[i] + spans[i]) > max) {
                max = offsets[i] + spans[i];
            }
        }

        int shift = 0;
        if (max < targetSpan) {

            String alignment = (String) getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
            if (alignment == null) {
                alignment = (String) getElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
                if (alignment == null) {
                    Object obj = getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
                    if (obj != null) {
                        alignment = obj.toString();
                    }
                }
            }
            if (alignment == null || alignment.equals(decodeString(""))) {
                shift = (targetSpan - max) / 2;
            } else if (alignment.equals(decodeString(""))) {
                shift = targetSpan - max;
            } else if (alignment.equals(decodeString(""))) {
                shift = 0;
                offsets[0] = 0;
            }
        }
        if (shift > 0) {
            for (int i = 0; i < n; i++) {
                offsets[i] = offsets[i] + shift;
            }
        }
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMajorAxisRequirements(axis, r);
        r.maximum = Integer.MAX_VALUE;
        if (axis == Y_AXIS && StyleDefaults.layoutMode.startsWith(decodeString(""))
                ) {
            int sum = 0;
            for (int i = 0; i < getViewCount(); i++) {
                sum += getView(i).getMinimumSpan(axis);
            }

            r.minimum = sum;
        }

        return r;
    }

    public float getMaximumSpan(int axis) {
        return computeMaximumSpan(axis);
    }

    /**
     * Horizontally, a cell with a matching attribute spans its content width plus
     * the insets; vertically, the span is kept at least the minimum span in the
     * matching layout mode.
     */
    public float computeMaximumSpan(int axis) {
        float maxSpan;
        if (axis == X_AXIS) {
            if (getElement().getAttributes().getAttribute(decodeString("")) != null && getElement().getAttributes().getAttribute(decodeString("")).equals(decodeString(""))
                    || getAttributes().getAttribute(decodeString("")) != null && getAttributes().getAttribute(decodeString("")).equals(decodeString(""))) {
                maxSpan = computeContentWidth();
                if (maxSpan != -1) {
                    maxSpan = maxSpan + computeLeftInset() + computeRightInset();
                    if (maxSpan != -1) {
                        return maxSpan;
                    }
                }
            }
        }
        maxSpan = super.getMaximumSpan(axis);
        if (axis == Y_AXIS && StyleDefaults.layoutMode.startsWith(decodeString(""))) {
            float minSpan = getMinimumSpan(axis);
            if (maxSpan < minSpan) {
                maxSpan = minSpan;
            }
        }
        return maxSpan;
    }


    /**
     * Determines the preferred span for this view along an axis.
     *
     * @param axis may be either <code>View.X_AXIS</code> or
     *             <code>View.Y_AXIS</code>
     * @return the preferred span
     * @see View#getPreferredSpan
     */

    public float getPreferredSpan(int axis) {
        return computePreferredSpan(axis);
    }

    /**
     * Horizontally, a cell with a matching attribute spans its content width plus
     * the insets; vertically, the span is the children's total span plus the
     * top and bottom margins.
     */
    public float computePreferredSpan(int axis) {
        float prefSpan;
        if (axis == X_AXIS) {
            if (getElement().getAttributes().getAttribute(decodeString("")) != null && getElement().getAttributes().getAttribute(decodeString("")).equals(decodeString(""))
                    || getAttributes().getAttribute(decodeString("")) != null && getAttributes().getAttribute(decodeString("")).equals(decodeString(""))) {
                prefSpan = computeContentWidth();
                if (prefSpan != -1) {
                    prefSpan = prefSpan + computeLeftInset() + computeRightInset();
                    if (prefSpan != -1) {
                        return prefSpan;
                    }
                }
            }
        }
        prefSpan = super.getPreferredSpan(axis);
        if (axis == Y_AXIS && StyleDefaults.layoutMode.startsWith(decodeString(""))) {
            float min = getMinimumSpan(axis);
            if (prefSpan < min) {
                prefSpan = min;
            }
        }
        if (axis == Y_AXIS) {
            return getContentHeight(0, getViewCount(), majorOffsets, majorSpans) + computeTopMargin() + computeBottomMargin();
        }
        return prefSpan;
    }

    public float getMinimumSpan(int axis) {
        return computeMinimumSpan(axis);
    }

    /**
     * Horizontally, a cell with a matching attribute spans its content width plus
     * the insets; vertically, in the matching layout mode the span is the sum of
     * the children's minimum spans.
     */
    public float computeMinimumSpan(int axis) {
        if (axis == X_AXIS) {
            if (getElement().getAttributes().getAttribute(decodeString("")) != null && getElement().getAttributes().getAttribute(decodeString("")).equals(decodeString(""))
                    || getAttributes().getAttribute(decodeString("")) != null && getAttributes().getAttribute(decodeString("")).equals(decodeString(""))) {
                float minSpan = computeContentWidth();
                if (minSpan != -1) {
                    minSpan = minSpan + computeLeftInset() + computeRightInset();
                    if (minSpan != -1) {
                        return minSpan;
                    }
                }
            }
        }
        if (axis == Y_AXIS && StyleDefaults.layoutMode.startsWith(decodeString(""))) {
            float minSpan = 0f;
            for (int i = 0; i < getViewCount(); i++) {
                minSpan += getView(i).getMinimumSpan(axis);
            }
            return minSpan;
        }
        return super.getMinimumSpan(axis);
    }

    /**
     * Limits the minimum of the minor axis requirements to the largest
     * minimum span of the children.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {

        r = super.calculateMinorAxisRequirements(axis, r);
        int nViews = getViewCount();
        int min = 0;
        for (int i = 0; i < nViews; i++) {
            min = Math.max((int) getView(i).getMinimumSpan(axis), min);
        }
        r.minimum = Math.min(r.minimum, min);

        return r;
    }

    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        //each character is XORed with a five-value repeating key
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;

                case 1:
                    key = 97;
                    break;

                case 2:
                    key = 26;
                    break;

                case 3:
                    key = 91;
                    break;

                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

}
