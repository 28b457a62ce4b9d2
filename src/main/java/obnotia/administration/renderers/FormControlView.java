/*
 * Renders an HTML form control as a Swing component whose font, colours, alignment, size,
 * background and borders come from the document's CSS. createComponent builds a FixedSizeButton,
 * FormView's own component, or a transparent AlignedPanel driven by a renderer kept on the
 * element, and applyStyles styles it and sets needsLayout. The span methods add cached margin,
 * padding, border and extra sums to explicit CSS or attribute lengths, and report 0 when this view
 * or an ancestor is not displayed. changedUpdate must clear those caches and the style sheet's
 * per-element caches before delegating. The document must be an HTMLDocument implementing
 * RenderFlags.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.HashMap;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.controls.BaseRenderer;
import obnotia.administration.renderers.controls.ButtonRenderer;

public class FormControlView extends FormView implements StyleAware {
    /**
     * Checks the element's own attributes first. If the attribute is present, defined locally and
     * equal to the decoded value, the answer is true at once. Otherwise the view's resolved style
     * attributes decide: false when that attribute is missing, and true only when it equals the
     * decoded value.
     */
    public boolean isChecked() {
        Object t = getElement().getAttributes().getAttribute(decodeKey(""));

        if (t != null) {

            if (getElement().getAttributes().isDefined(decodeKey(""))) {

                t = getElement().getAttributes().getAttribute(decodeKey(""));

                if (t.equals(decodeKey(""))) {
                    return true;
                }

                t = getAttributes().getAttribute(decodeKey(""));

            } else {

                t = getAttributes().getAttribute(decodeKey(""));
            }

        } else {

            t = getAttributes().getAttribute(decodeKey(""));
        }

        if (t == null) {
            return false;
        }

        // Re-reads from the resolved attributes so the comparison below uses the view-level value,
        // whichever branch ran above.
        t = getAttributes().getAttribute(decodeKey(""));

        return t.equals(decodeKey(""));
    }

    /**
     * Follows the same two-stage lookup as isChecked: a locally defined element attribute with the
     * decoded value wins, and otherwise the view's resolved attributes decide.
     */
    public boolean isSelected() {
        Object t = getElement().getAttributes().getAttribute(decodeKey(""));

        if (t != null) {

            if (getElement().getAttributes().isDefined(decodeKey(""))) {

                t = getElement().getAttributes().getAttribute(decodeKey(""));

                if (t.equals(decodeKey(""))) {
                    return true;
                }

                t = getAttributes().getAttribute(decodeKey(""));

            } else {

                t = getAttributes().getAttribute(decodeKey(""));
            }

        } else {

            t = getAttributes().getAttribute(decodeKey(""));
        }

        if (t == null) {
            return false;
        }

        t = getAttributes().getAttribute(decodeKey(""));

        return t.equals(decodeKey(""));
    }

    /**
     * Each inset and width getter hands this view to CssUtils, which derives the value from its
     * CSS; getPreferredSpan and getMaximumSpan add the left and right insets to horizontal spans.
     */
    public int getLeftInset() {
        return CssUtils.leftInset(this);
    }

    public int getTopInset() {
        return CssUtils.topInset(this);
    }

    public int getRightInset() {
        return CssUtils.rightInset(this);
    }

    public int getBottomInset() {
        return CssUtils.bottomInset(this);
    }

    public int getPaddingWidth() {
        return CssUtils.paddingWidth(this);
    }

    public int getBorderWidth() {
        return CssUtils.borderWidth(this);
    }

    /**
     * The control and all cached sizes start empty; createComponent fills control, and applyStyles
     * sets needsLayout.
     */
    public FormControlView(Element element) {
        super(element);
    }

    /**
     * Resolves the view attributes through the style sheet's getViewAttributes once and reuses
     * them until changedUpdate sets attributesStale; the document must implement RenderFlags or
     * the cast fails.
     */
    public AttributeSet getAttributes() {
        if (cachedAttributes == null || attributesStale) {
            cachedAttributes = ((RenderFlags)getElement().getDocument()).getStyleSheet()
                    .getViewAttributes(this);
            attributesStale = false;
        }

        return cachedAttributes;
    }

    /**
     * Delegates to FormView's submission and rethrows anything it throws, checked or not, wrapped
     * in a RuntimeException.
     */
    protected void submitData(String text) {
        try {

            super.submitData(text);

        } catch (Throwable th) {
            // a failed submission reaches the caller
            throw new RuntimeException(th);
        }
    }

    /**
     * Walks from this view up through every ancestor and returns true as soon as CssUtils reports
     * one as not displayed; ancestors whose attributes are null are not tested but are still
     * climbed past. createComponent uses the result to hide the control, and paint uses it to skip
     * painting.
     */
    boolean isInsideForm() {
        View site = this;

        if (CssUtils.isNotDisplayed(site, getStyleSheet())) {
            return true;
        }

        site = getParent();

        while (site != null) {

            if (site != null && site.getAttributes() != null) {

                if (CssUtils.isNotDisplayed(site, getStyleSheet())) {
                    return true;
                }

                site = site.getParent();
            } else {

                site = site.getParent();
            }
        }

        return false;
    }

    /**
     * Paints nothing until the control has been added to a parent that is itself inside a
     * container.
     */
    public void paint(Graphics g, Shape a) {

        if (control == null) {
            return;
        }

        Container panel = control.getParent();

        if (panel == null) {
            return;
        }

        panel = control.getParent().getParent();

        if (panel == null) {
            return;
        }

        // A control under a not-displayed view gets no background, component or border painting at
        // all.
        if (isInsideForm()) {
            control.getParent();
        } else {

            // The background painter is rebuilt only when the cached style attributes differ from
            // the ones it was made for, so repeated paints reuse it.
            if (backgroundPainter == null || !backgroundPainter.attributes.equals(cachedAttributes)) {
                backgroundPainter = new CssBackgroundPainter(cachedAttributes, getStyleSheet(), this);
            }

            // Background goes first, then FormView paints the component, then CSS borders go on
            // top; each cast here expects the allocation to be a Rectangle.
            backgroundPainter.paintBackground(g, ((Rectangle)a).x, ((Rectangle)a).y, ((Rectangle)a).width, ((Rectangle)a).height, this);

            super.paint(g, a);

            CssUtils.paintBorders(this, new Rectangle((Rectangle)a), g);
        }
    }

    /**
     * Moves the control's parent, not the control itself, to the allocation, using the bounding
     * box of a non-rectangular shape; the control must already exist.
     */
    public void updateComponentBounds(Graphics g, Shape a) {

        Component target = control.getParent();

        if (target != null) {

            Rectangle bounds = a instanceof Rectangle?(Rectangle)a:a.getBounds();

            target.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * Tries the CSS width for the X axis or the CSS height for the Y axis first, where -1 from
     * CssUtils means none is set; then returns 0 when this view or its parent is not displayed.
     */
    public float getTypedMaximumSpan(int axis) {

        StyleSheet sheet = ((RenderFlags)getElement().getDocument()).getStyleSheet();

        if (axis == View.X_AXIS) {

            float width = CssUtils.cssWidth(sheet, this);

            if (width != -1.0f) {
                return width;
            }
        }

        if (axis == View.Y_AXIS) {

            float height = CssUtils.cssHeight(sheet, this);

            if (height != -1.0f) {
                return height;
            }
        }

        if (getParent() != null && CssUtils.isNotDisplayed(getParent(),
                ((HTMLDocument)getElement().getDocument()).getStyleSheet())
            || CssUtils.isNotDisplayed(this, ((HTMLDocument)getElement().getDocument()).getStyleSheet())) {

            return 0;
        }

        String type = (String)getElement().getAttributes().getAttribute(HTML.Attribute.TYPE);

        // For the three decoded input types, or a fixed-size control, the maximum is pinned to the
        // preferred span so the layout cannot grow the control past its preferred size.
        if (type != null && (type.toLowerCase().equals(decodeKey("")) || type.toLowerCase()
                .equals(decodeKey("")) || type.toLowerCase().equals(decodeKey(""))) || fixedSize) {

            super.getMaximumSpan(axis);
            return getPreferredSpan(axis);

        } else {
            return super.getMaximumSpan(axis);
        }
    }

    /**
     * Same CSS-first and not-displayed rules as getTypedMaximumSpan; a fixed-size control then
     * takes its Swing preferred width as the X-axis minimum, while the Y axis and other controls
     * use FormView's minimum.
     */
    public float getTypedMinimumSpan(int axis) {

        StyleSheet sheet = ((RenderFlags)getElement().getDocument()).getStyleSheet();

        if (axis == View.X_AXIS) {

            float width = CssUtils.cssWidth(sheet, this);

            if (width != -1f) {
                return width;
            }
        }

        if (axis == View.Y_AXIS) {

            float height = CssUtils.cssHeight(sheet, this);

            if (height != -1f) {
                return height;
            }
        }

        if (getParent() != null && CssUtils.isNotDisplayed(getParent(), ((HTMLDocument)getElement().getDocument()).getStyleSheet())
            || CssUtils.isNotDisplayed(this, ((HTMLDocument)getElement().getDocument()).getStyleSheet())) {

            return 0;
        }

        if (fixedSize && control != null && axis == View.X_AXIS) {

            return control.getPreferredSize().width;

        } else {
            return super.getMinimumSpan(axis);
        }
    }

    /**
     * Builds the preferred span in stages. On the X axis an explicit width wins, plus padding and
     * margin only; with needsLayout and no explicit width, a positive width of the grandparent
     * BoxView is taken whole. Otherwise FormView's span is padded: Y adds border and extra sums, X
     * adds padding, margin and both insets. Example: FormView gives 100 on X with padding 4,
     * margin 6 and insets 2 and 2, so the result is 114.
     */
    public float getPreferredSpan(int axis) {

        if (CssUtils.isNotDisplayed(this, getStyleSheet())) {
            return 0f;
        }

        if (axis == View.X_AXIS) {

            float xOffset = -1;
            float width = getExplicitWidth();

            if (width != xOffset) {
                xOffset = width + getPaddingSum() + getMarginSum();

                if (xOffset != -1) {
                    return xOffset;
                }
            }
        }

        if (axis == View.X_AXIS && needsLayout) {

            float width = getExplicitWidth();

            if (width != -1) {
                return width + getPaddingSum() + getMarginSum() + getLeftInset() + getRightInset();
            }

            if (getParent() != null && getParent().getParent() != null) {

                if (getParent().getParent() instanceof BoxView) {

                    int layoutWidth = ((BoxView)getParent().getParent()).getWidth();

                    if (layoutWidth > 0) {
                        return ((BoxView)getParent().getParent()).getWidth();
                    }
                }
            }
        }

        float span;

        // With needsLayout an explicit height counts, plus border and extra sums; for example
        // height 30, border 2 and extra 4 return 36.
        if (axis == View.Y_AXIS && needsLayout) {

            span = getExplicitHeight();

            if (span != -1) {
                return span + getBorderSum() + getExtraSum();
            }

            span = super.getPreferredSpan(axis);

        } else {
            span = super.getPreferredSpan(axis);
        }

        if (axis == View.Y_AXIS) {
            span += getBorderSum() + getExtraSum();
        }

        if (axis == View.X_AXIS) {
            span += getPaddingSum() + getMarginSum() + getLeftInset() + getRightInset();
        }

        return span;
    }

    /**
     * Same CSS-first order as the other typed span methods; a fixed-size control reports its Swing
     * preferred width on the X axis, and everything else falls back to FormView's preferred span
     * without the CSS sums that getPreferredSpan adds.
     */
    public float getTypedPreferredSpan(int axis) {

        StyleSheet sheet = ((RenderFlags)getElement().getDocument()).getStyleSheet();

        if (axis == View.X_AXIS) {

            float width = CssUtils.cssWidth(sheet, this);

            if (width != -1) {
                return width;
            }
        }

        if (axis == View.Y_AXIS) {

            float height = CssUtils.cssHeight(sheet, this);

            if (height != -1) {
                return height;
            }
        }

        if (getParent() != null && CssUtils.isNotDisplayed(getParent(), ((HTMLDocument)getElement().getDocument()).getStyleSheet())
                || CssUtils.isNotDisplayed(this, ((HTMLDocument)getElement().getDocument()).getStyleSheet())) {

            return 0;
        }

        if (fixedSize && control != null && axis == View.X_AXIS) {

            return control.getPreferredSize().width;

        } else {
            return super.getPreferredSpan(axis);
        }
    }

    boolean hidden = false;

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Set to true whenever getExplicitWidth or getExplicitHeight scales a font size to produce a
     * length.
     */
    boolean fontSizeUsed = false;

    /**
     * Resolved view attributes from getAttributes, refreshed on the next call after
     * attributesStale is set.
     */
    AttributeSet cachedAttributes;
    /**
     * Reused across paints while its attributes equal cachedAttributes.
     */
    CssBackgroundPainter backgroundPainter;

    /**
     * True once createComponent wraps the control in an AlignedPanel; it pins the maximum to the
     * preferred span, takes the X-axis minimum and typed preferred span from the control, and
     * makes getAlignment defer to FormView on Y.
     */
    boolean fixedSize = false;
    /**
     * Set by changedUpdate so the next getAttributes call re-resolves the style.
     */
    boolean attributesStale = false;

    /**
     * The component createComponent returned, which may be a wrapper panel rather than the form
     * control itself; null until then.
     */
    Component control;

    /**
     * Invalidation must come before the call to FormView, so anything it recomputes sees fresh
     * attributes and sums. The three style-sheet caches are keyed by the element's hash code as a
     * decimal string, and the casts require the style sheet to be a CachedStyleSheet.
     */
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        attributesStale = true;
        marginCached = paddingCached = borderCached = extraCached = false;

        HashMap cache = ((CachedStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).elementRuleCache;
        HashMap sizeCache = ((CachedStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).elementAttributeCache;

        ((CachedStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).elementStyleCache.remove(getElement().hashCode() + "");

        sizeCache.remove(getElement().hashCode() + "");
        cache.remove(getElement().hashCode() + "");

        super.changedUpdate(e, a, f);
    }

    /**
     * Y-axis alignment used when the control is not fixed-size; applyStyles sets it from
     * vertical-align, and it stays 0 until then.
     */
    float alignmentValue = 0.0F;

    /**
     * A type matching the decoded key gets a FixedSizeButton labelled with the value attribute, or
     * with empty text when that is absent, and shares any ButtonModel stored on the element; this
     * path returns early, so fixedSize stays false for it.
     */
    protected Component createComponent() {

        AttributeSet attr = getElement().getAttributes();
        String type = (String)attr.getAttribute(HTML.Attribute.TYPE);

        Object model = attr.getAttribute(StyleConstants.ModelAttribute);

        if (type != null && type.toLowerCase().equals(decodeKey(""))) {
            String value = (String)attr.getAttribute(HTML.Attribute.VALUE);

            if (value == null) value = "";

            Component button = new FixedSizeButton(this, value);

            if (model != null) {
                ((JButton)button).setModel((ButtonModel)model);
            }

            control = button;

            applyStyles(button);

            if (isInsideForm()) {
                control.setVisible(false);
            }

            return control;
        }

        // Every other type starts from FormView's component, which the wrapping branch below may
        // replace.
        Component result = super.createComponent();

        Element element = getElement();

        String cssClass = (String)element.getAttributes().getAttribute(HTML.Attribute.CLASS);
        String value_1 = (String)element.getAttributes().getAttribute(HTML.Attribute.VALUE);
        String transport = (String)element.getAttributes().getAttribute(decodeKey(""));

        // Only when the class and the other attribute both match decoded values does the control
        // become fixed-size and get wrapped.
        if (cssClass != null && cssClass.equals(decodeKey(""))
            && transport != null && transport.equals(decodeKey(""))) {

            fixedSize = true;

            Component dummy = result;
            BaseRenderer renderer = null;
            RenderFlags document = (RenderFlags)element.getDocument();
            MutableAttributeSet set = (MutableAttributeSet)element.getAttributes();

            try {
                // The panel is transparent and has a centered FlowLayout with no gaps, so whatever
                // it holds is centered without extra spacing.
                result = new AlignedPanel(this);
                ((JPanel)result).setOpaque(false);
                ((JPanel)result).setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                Object attr_ = set.getAttribute(decodeKey(""));

                // A fresh ButtonRenderer is made only when the element holds no renderer yet; its
                // label comes from Environment.labels, looked up by the value attribute.
                if (attr_ == null) {
                    renderer = new ButtonRenderer();
                    renderer.setText((String)Environment.labels
                            .get((String)set.getAttribute(HTML.Attribute.VALUE)));
                    renderer.setElement(element);

                    // controls in a read-only pane are disabled
                    if (getContainer() != null && getContainer() instanceof JEditorPane
                            && !((JEditorPane)getContainer()).isEditable()) {
                        renderer.setEnabled(false);
                    }

                    renderer.setComponent(result);

                } else {

                    // Otherwise the renderer stored on the element is reused and attached to the
                    // new panel; the stored object must be a ButtonRenderer, or the cast sends
                    // control to the fallback below.
                    attr_ = set.getAttribute(decodeKey(""));
                    renderer = (ButtonRenderer)attr_;

                    renderer.attachComponent(result);
                }

            } catch (Throwable th) {
                // On any failure FormView's component, cast to JButton, loses its margin, border
                // and filled content area and is driven by a plain BaseRenderer instead.
                th.printStackTrace();

                // fall back to the plain button from the form view
                if (dummy != null) {
                    ((JButton)dummy).setHorizontalTextPosition(JButton.CENTER);
                    ((JButton)dummy).setVerticalTextPosition(JButton.BOTTOM);
                    ((JButton)dummy).setMargin(new Insets(0, 0, 0, 0));

                    ((JButton)dummy).setBorderPainted(false);
                    ((JButton)dummy).setContentAreaFilled(false);

                    ((JButton)dummy).setBorder(null);

                    renderer = new BaseRenderer();
                    renderer.setText((String)Environment.labels
                            .get((String)set.getAttribute(HTML.Attribute.VALUE)));

                    renderer.setElement(element);

                    result = dummy;
                    renderer.setComponent(result);

                    ((JButton)result).setText(decodeKey(""));
                }
            }

            // Whichever renderer was set up is stored in the element's own attribute set inside
            // document update calls; a failure here is printed, and the control is still returned.
            if (renderer != null) {
                try {
                    document.endUpdate();
                    document.beginUpdate();
                    set.addAttribute(decodeKey(""), renderer);
                    document.endUpdate();

                } catch (Throwable jg) {
                    jg.printStackTrace();
                }
            }
        }

        // Both the wrapper and FormView's plain component are styled here, and control is set
        // before isInsideForm decides whether to hide it.
        applyStyles(result);

        control = result;

        if (isInsideForm()) {
            if (control != null) {
                control.setVisible(false);
            }
        }

        return result;
    }

    /**
     * On the Y axis a control that is not fixed-size returns the value applyStyles derived from
     * vertical-align; with no break, a fixed-size control falls through to FormView's alignment,
     * as does the X axis.
     */
    public float getAlignment(int axis) {
        switch (axis) {
            case View.Y_AXIS:
                if (!fixedSize) {
                    return alignmentValue;
                }
            default:
                return super.getAlignment(axis);
        }
    }

    /**
     * Copies font and foreground from the resolved style, sets the Y alignment, clears the
     * background and makes the component transparent in every branch, then forces an explicit
     * width or height into the preferred size. Any exception, such as from a component that is not
     * a JComponent, silently abandons the rest of the styling, but needsLayout is still computed
     * afterwards.
     */
    void applyStyles(Component component) {

        try {
            ((RenderFlags)getElement().getDocument()).getStyleSheet();

            AttributeSet set = getAttributes();

            if (set != null) {

                component.setFont(getStyleSheet().getFont(set));

                if (getStyleSheet().getForeground(set) != null) {
                    component.setForeground(getStyleSheet().getForeground(set));
                }

                Color background = getStyleSheet().getBackground(set);

                // Alignment becomes 1.0 once a style exists; one group of vertical-align values
                // lowers it to 0 and another to 0.5.
                alignmentValue = 1.0F;

                Object value = set.getAttribute(CSS.Attribute.VERTICAL_ALIGN);

                if (value != null) {

                    String verticalAlign = value.toString();

                    if (decodeKey("").equals(verticalAlign) || decodeKey("").equals(verticalAlign)
                            || decodeKey("").equals(verticalAlign)) {
                        alignmentValue = 0.0F;
                    } else if (decodeKey("").equals(verticalAlign)) {
                        alignmentValue = 0.5f;
                    }

                    component.setBackground(null);
                    ((JComponent)component).setOpaque(false);

                } else {
                    component.setBackground(null);
                    ((JComponent)component).setOpaque(false);
                }

            } else {
                component.setBackground(null);
                ((JComponent)component).setOpaque(false);
            }

            float width = getExplicitWidth();
            float height = getExplicitHeight();

            // Width and height are applied separately, each keeping the other dimension of the
            // current preferred size; for example width 80 on a 60 by 22 button gives 80 by 22.
            if (width > 0) {
                ((JComponent)component).setPreferredSize(new Dimension((int)width, component.getPreferredSize().height));
            }

            if (height > 0) {
                ((JComponent)component).setPreferredSize(new Dimension(component.getPreferredSize().width, (int)height));
            }

        } catch (Throwable th) {
            // styling failures leave the component as it is
        }

        // needsLayout lets the span methods size the control from explicit lengths or the
        // enclosing box; it is dropped for checked controls and for floating or block elements.
        needsLayout = CssUtils.computeNeedsLayout(this, getStyleSheet());

        if (needsLayout) {

            if (isChecked()) {

                needsLayout = false;
            }

            if (CssUtils.isFloatingBlock(this, getStyleSheet())) {

                needsLayout = false;

            } else if (CssUtils.isBlockElement(this, getStyleSheet())) {
                needsLayout = false;
            }
        }
    }

    /**
     * True when the element's type attribute matches the decoded value, ignoring case; a missing
     * type gives false.
     */
    public boolean isButtonType() {

        Object type = getElement().getAttributes().getAttribute(HTML.Attribute.TYPE);

        if (type == null) {
            return false;
        } else {
            type = getElement().getAttributes().getAttribute(HTML.Attribute.TYPE);
            return type.toString().equalsIgnoreCase(decodeKey(""));
        }
    }

    /**
     * Draws the control and its children into an off-screen image of the control's current size;
     * the control must be displayable, as Component.createImage returns null otherwise, and the
     * Graphics is disposed even if painting throws.
     */
    public Image getSnapshot() {

        if(control == null) {
            return null;
        } else {

            int w = control.getSize().width;
            int h = control.getSize().height;
            Image bi = control.createImage(w, h);
            Graphics g = bi.getGraphics();
            try {
                control.paintAll(g);
            } finally {
                g.dispose();
            }

            return bi;
        }
    }

    /**
     * Casts to HTMLDocument, while other methods cast the same document to RenderFlags for its
     * style sheet.
     */
    protected StyleSheet getStyleSheet() {
        return ((HTMLDocument)getDocument()).getStyleSheet();
    }

    /**
     * Mirrors getPreferredSpan for explicit widths and for the grandparent BoxView width, but with
     * needsLayout an explicit height is returned without border or extra sums.
     */
    public float getMaximumSpan(int axis) {

        if (CssUtils.isNotDisplayed(this, getStyleSheet())) {
            return 0f;
        }

        if (axis == View.X_AXIS) {

            float width = getExplicitWidth();

            if (width != -1) {
                width = width + getPaddingSum() + getMarginSum();

                if (width != -1) {
                    return width;
                }
            }
        }

        if (axis == View.X_AXIS && needsLayout) {

            float width = getExplicitWidth();

            if (width != -1) {
                return width + getPaddingSum() + getMarginSum() + getLeftInset() + getRightInset();
            }

            if (getParent() != null && getParent().getParent() != null) {

                if (getParent().getParent() instanceof BoxView) {

                    int layoutWidth = ((BoxView)getParent().getParent()).getWidth();

                    if (layoutWidth > 0) {
                        return ((BoxView)getParent().getParent()).getWidth();
                    }
                }
            }
        }

        if (axis == View.Y_AXIS && needsLayout) {
            float height = getExplicitHeight();

            if (height != -1) {
                return height;
            }
        }

        // An inline, non-floating control whose great-grandparent is a CssBlockView takes the span
        // that its block ancestor's parent allots to that ancestor; the condition assumes the
        // parent chain is at least three views deep.
        if (axis == View.X_AXIS && needsLayout
                && !CssUtils.isFloatingBlock(this, ((RenderFlags)getElement().getDocument()).getStyleSheet())
                && !CssUtils.isBlockElement(this, ((RenderFlags)getElement().getDocument()).getStyleSheet())
                && getParent().getParent().getParent() instanceof CssBlockView) {

            // take the span that the enclosing block gives to this control's block
            View blockParent = CssUtils.findBlockParent(this);

            if (blockParent != null && blockParent.getParent() != null) {
                return ((CssBlockView)blockParent.getParent()).getSpan(View.X_AXIS, CssUtils.indexInParent(blockParent));
            }
        }

        // Fallback: FormView's maximum plus the same per-axis sums that getPreferredSpan adds.
        float span = super.getMaximumSpan(axis);

        if (axis == View.Y_AXIS) {
            span += getBorderSum() + getExtraSum();
        }

        if (axis == View.X_AXIS) {
            span += getPaddingSum() + getMarginSum() + getLeftInset() + getRightInset();
        }

        return span;
    }

    /**
     * Returns a height in pixels, or -1 when none can be worked out. A CSS height from the
     * resolved attributes wins; otherwise the length text is looked up on the element attributes,
     * then the view attributes, under a decoded key, and then under CssProperty.HEIGHT on each.
     */
    public float getExplicitHeight() {
        AttributeSet attr = getAttributes();

        float height = -1;

        if (CssUtils.getCssValue(attr, CSS.Attribute.HEIGHT) != null) {
            height = CssUtils.parseLength(CssUtils.getCssValue(attr, CSS.Attribute.HEIGHT).toString());

            if (height != -1) {
                return height;
            }
        }

        AttributeSet doc = getElement().getAttributes();

        String cssLength = (String)doc.getAttribute(decodeKey(""));

        if (cssLength == null) {
            cssLength = (String)attr.getAttribute(decodeKey(""));
        }

        if (cssLength == null) {
            cssLength = (String)doc.getAttribute(CssProperty.HEIGHT);
        }

        if (cssLength == null) {
            cssLength = (String)attr.getAttribute(CssProperty.HEIGHT);
        }

        // && binds tighter than ||, so CssProperty.HEIGHT defined on either set makes the value
        // valid even when cssLength is null; the null checks below then return -1.
        boolean valid = cssLength != null && doc.isDefined(decodeKey(""))
                || attr.isDefined(CssProperty.HEIGHT)
                || doc.isDefined(CssProperty.HEIGHT);

        if (valid) {

            // relative to the element's own font
            if (cssLength != null && cssLength.indexOf(decodeKey("")) != -1 && cssLength.indexOf(decodeKey("")) == -1) {
                float factor = CssUtils.parseEmRatio(cssLength);

                if (factor != -1) {
                    int result = (int)(getStyleSheet().getFont(attr).getSize() * factor);
                    fontSizeUsed = true;

                    return result;
                }

                return -1;
            }

            // relative to the root view's font
            if (cssLength != null && cssLength.indexOf(decodeKey("")) != -1) {
                float factor = CssUtils.parseEmRatio(cssLength);

                if (factor != -1 && getContainer() != null) {
                    View rootView = ((JEditorPane)getContainer()).getUI().getRootView((JEditorPane)getContainer());
                    int result = (int)(getStyleSheet().getFont(rootView.getAttributes()).getSize() * factor);
                    fontSizeUsed = true;

                    return result;
                }

                return -1;
            }

            if (cssLength == null) {
                return -1;
            } else if (cssLength.indexOf("") == -1) {
                return -1;
            }

            String value;

            try {
                // The text before the unit marker is parsed as a number and treated as a
                // percentage.
                value = cssLength.substring(0, cssLength.indexOf(""));
            } catch (Throwable th) {
                return -1;
            }

            try {
                final float fValue = Float.parseFloat(value);

                if (fValue == -1) {
                    return -1;
                }

                int result = 0;

                // percentage of the height of the grandparent box
                if (getParent().getParent() instanceof BoxView) {
                    result = (int)(((BoxView)getParent().getParent()).getHeight() * fValue / 100);
                } else {
                    return -1;
                }

                return result;
            } catch (Throwable th) {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Like getExplicitHeight but for width, starting from CssUtils.cssWidth; the lookup order is
     * element attributes, then view attributes, then CssProperty.WIDTH on the element and on the
     * view, and validity needs both a value and one of those keys defined.
     */
    public float getExplicitWidth() {

        float width = CssUtils.cssWidth(getStyleSheet(), this);

        if (width != -1) {

            return width;
        }

        AttributeSet attr = getElement().getAttributes();

        String cssLength = (String)attr.getAttribute(decodeKey(""));

        AttributeSet doc = getAttributes();

        if (cssLength == null) {
            cssLength = (String)doc.getAttribute(decodeKey(""));
        }

        if (cssLength == null) {
            cssLength = (String)attr.getAttribute(CssProperty.WIDTH);
        }

        if (cssLength == null) {
            cssLength = (String)doc.getAttribute(CssProperty.WIDTH);
        }

        boolean valid = cssLength != null;

        valid &= (attr.isDefined(decodeKey("")) || doc.isDefined(decodeKey(""))
                || doc.isDefined(CssProperty.WIDTH) || attr.isDefined(CssProperty.WIDTH));

        if (valid) {

            // relative to the element's own font
            if (cssLength != null && cssLength.indexOf(decodeKey("")) != -1 && cssLength.indexOf(decodeKey("")) == -1) {
                float factor = CssUtils.parseEmRatio(cssLength);

                if (factor != -1) {
                    int result = (int)(getStyleSheet().getFont(getAttributes()).getSize() * factor);
                    fontSizeUsed = true;

                    return result;
                }

                return -1;
            }

            // relative to the root view's font
            if (cssLength != null && cssLength.indexOf(decodeKey("")) != -1) {
                float factor = CssUtils.parseEmRatio(cssLength);

                if (factor != -1 && getContainer() != null) {

                    View rootView = ((JEditorPane)getContainer()).getUI().getRootView((JEditorPane)getContainer());

                    int result = (int)(getStyleSheet().getFont(rootView.getAttributes()).getSize() * factor);
                    fontSizeUsed = true;

                    return result;
                }

                return -1;
            }

            if (cssLength == null) {
                return -1;
            } else if (cssLength.indexOf("") == -1) {
                return -1;
            }

            String w;

            try {
                w = cssLength.substring(0, cssLength.indexOf(""));
            } catch (Throwable th) {
                return -1;
            }

            try {
                final float fValue = Float.parseFloat(w);

                if (fValue == -1) {
                    return -1;
                }

                int result = 0;

                // percentage of the enclosing block, less this view's and the block's insets
                if (getParent() instanceof CssBlockView) {
                    result = (int)(((CssBlockView)getParent()).getCachedWidth() * fValue / 100);

                    return result - getPaddingSum() - getMarginSum() - getLeftInset() - getRightInset()
                            - ((CssBlockView)getParent()).computeLeftInset() - ((CssBlockView)getParent()).computeRightInset();

                } else if (getParent().getParent() instanceof CollapsibleHeaderView) {
                    final CollapsibleHeaderView header = ((CollapsibleHeaderView)getParent().getParent());

                    result = (int)(header.getWidth() * fValue / 100);

                    return result - getPaddingSum() - getMarginSum() - getLeftInset() - getRightInset()
                            - header.getLeftInset() - header.getRightInset() - 2;

                } else {
                    return -1;
                }

            } catch (Throwable th) {
                return -1;
            }
        }

        return -1;
    }

    /**
     * The control cannot be split, so a break is good only when the offered length holds the whole
     * preferred span; otherwise the weight is 0, which is View.BadBreakWeight.
     */
    public int getBreakWeight(int axis, float pos, float len) {

        if (len >= getPreferredSpan(axis)) {
            return View.GoodBreakWeight;
        } else {
            return 0;
        }
    }

    /**
     * A weight of 1 on both axes tells box layouts this view may be resized.
     */
    public int getResizeWeight(int axis) {
        return 1;
    }

    boolean needsLayout = false;

    int spanCacheA = 0;
    int spanCacheB = 0;
    int spanCacheC = 0;
    int spanCacheD = 0;
    int marginCache = 0;
    int paddingCache = 0;
    int borderCache = 0;
    int extraCache = 0;

    boolean marginCached;
    boolean paddingCached;
    boolean borderCached;
    boolean extraCached = false;
    boolean pendingLayout;
    boolean pendingPaint;
    boolean pendingUpdate;

    boolean childFlag = false;

    /**
     * Margin, padding, border and extra sums each add a CSS part to an attribute part, computed
     * once and kept until changedUpdate clears the matching flag.
     */
    public int getMarginSum() {

        if (marginCached) {

        } else {
            marginCache = CssUtils.marginFromCss(this)
                    + CssUtils.marginFromAttributes(getAttributes(), getElement());

            marginCached = true;
        }

        return marginCache;
    }

    public int getPaddingSum() {

        if (paddingCached) {

        } else {
            paddingCache = CssUtils.paddingFromCss(this)
                    + CssUtils.paddingFromAttributes(getAttributes(), getElement());
            paddingCached = true;
        }

        return paddingCache;
    }

    public int getBorderSum() {

        if (borderCached) {

        } else {
            borderCache = CssUtils.borderFromCss(this)
                    + CssUtils.borderFromAttributes(getAttributes(), getElement());
            borderCached = true;
        }

        return borderCache;
    }

    public int getExtraSum() {

        if (extraCached) {

        } else {
            extraCache = CssUtils.extraFromCss(this)
                    + CssUtils.extraFromAttributes(getAttributes(), getElement());
            extraCached = true;
        }

        return extraCache;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeKey(String g) {

        // Each character is XORed with one of five keys chosen by its index modulo 5, so the
        // pattern repeats every five characters; for example, index 7 uses the key of index 2.
        // Applying the method twice returns the input.
        char[] chars = g.toCharArray();

        for (int index = 0; index < chars.length; index++) {
            int key;

            switch (index % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 108;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars);
    }

}
