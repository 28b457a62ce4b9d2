package obnotia.administration.renderers;

import static obnotia.administration.renderers.TableBorderView.decodeString;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Static CSS helpers of the renderer: lengths, box edges, borders, colours, string replacement, tag tests,
 * view lookups and the tiled table layout. Values are read through their text, so they work both for the
 * JDK's parsed CSS values and for the raw strings HtmlCssStyleSheet keeps.
 */
public class CssUtils {
    /** The colour the border helpers give when a border has none; compared by identity. */
    public static final Color NO_COLOR = Color.gray;

    // CSS pixels per unit
    private static final String[] UNITS = {"px", "pt", "pc", "in", "cm", "mm"};
    private static final float[] PIXELS = {1f, 96f / 72f, 16f, 96f, 96f / 2.54f, 96f / 25.4f};

    // ---------------------------------------------------------------- lengths

    /**
     * Parses an absolute CSS length (px, pt, pc, in, cm, mm, or a plain number as pixels) into pixels.
     * Relative lengths (em, ex, %) depend on a font or a box and are left to the caller.
     *
     * @return the length in pixels, or -1 when the text is no absolute length
     */
    public static float parseLength(String value) {
        if (value == null) {
            return -1;
        }
        String s = value.trim().toLowerCase();
        float factor = 1f;
        for (int i = 0; i < UNITS.length; i++) {
            if (s.endsWith(UNITS[i])) {
                s = s.substring(0, s.length() - UNITS[i].length()).trim();
                factor = PIXELS[i];
                break;
            }
        }
        try {
            return Float.parseFloat(s) * factor;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Parses a length relative to a font size ("1.5em", "2rem", "3ex") into its factor.
     *
     * @return the factor, or -1 when the text is no such length
     */
    public static float parseEmRatio(String value) {
        if (value == null) {
            return -1;
        }
        String s = value.trim().toLowerCase();
        int end = s.length();
        while (end > 0 && Character.isLetter(s.charAt(end - 1))) {
            end--;
        }
        if (end == s.length()) {
            return -1;
        }
        try {
            return Float.parseFloat(s.substring(0, end).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- strings

    /** Replaces every occurrence of search (matched exactly) by replacement. */
    public static String replace(String text, String search, String replacement) {
        if (text == null || search == null || search.length() == 0) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /** Replaces every occurrence of search, in any case, by replacement. */
    public static String replaceIgnoreCase(String text, String search, String replacement) {
        return replaceIfFollowedBy(text, search, replacement, null);
    }

    /**
     * Replaces the occurrences of search, in any case, that are followed by one of the given words (in any
     * case); with no words every occurrence is replaced.
     */
    public static String replaceIfFollowedBy(String text, String search, String replacement, String[] followingWords) {
        if (text == null || search == null || search.length() == 0) {
            return text;
        }
        StringBuffer result = new StringBuffer();
        int from = 0;
        int found;
        while ((found = indexOfIgnoreCase(text, search, from)) != -1) {
            int after = found + search.length();
            boolean replace = followingWords == null;
            for (int i = 0; !replace && i < followingWords.length; i++) {
                replace = text.regionMatches(true, after, followingWords[i], 0, followingWords[i].length());
            }
            result.append(text, from, found).append(replace ? replacement : text.substring(found, after));
            from = after;
        }
        return result.append(text.substring(from)).toString();
    }

    private static int indexOfIgnoreCase(String text, String search, int from) {
        for (int i = from; i + search.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, search, 0, search.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether CssInliner works on Strings with the helpers above (which replace every occurrence in one
     * pass) rather than on its buffers.
     */
    public static boolean useStringReplacement() {
        return true;
    }

    /** The address inside url(...) of a CSS value, without quotes; the trimmed value when it has none. */
    public static String extractUrl(String value) {
        String s = value.trim();
        int start = s.toLowerCase().indexOf("url(");
        if (start != -1) {
            int end = s.indexOf(')', start);
            s = s.substring(start + 4, end == -1 ? s.length() : end).trim();
        }
        if (s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0)) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** The CSS form of a colour: #rrggbb. */
    public static String toColorCode(Color color) {
        return "#" + Integer.toHexString(0x1000000 | (color.getRGB() & 0xffffff)).substring(1);
    }

    /** The bytes of the stream, to its end. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** Base64 of the bytes, as a data: URL carries them. */
    public static String encodeBytes(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** The name of the renderer's package. */
    public static String getPackagePrefix() {
        String name = CssUtils.class.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    // ---------------------------------------------------------------- attributes and tags

    /**
     * A CSS value of an element: its own (or, as elements resolve, its parents'), else the one the style
     * sheet's rules give it.
     */
    public static Object getStyleValue(Element element, CSS.Attribute key) {
        Object value = element.getAttributes().getAttribute(key);
        Object tag = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (value == null && tag instanceof HTML.Tag && element.getDocument() instanceof HTMLDocument) {
            value = ((HTMLDocument) element.getDocument()).getStyleSheet().getRule((HTML.Tag) tag, element).getAttribute(key);
        }
        return value;
    }

    /** A CSS value by property name; a name the JDK does not know is looked up as a plain key. */
    public static Object getStyleAttribute(AttributeSet attributes, String name) {
        CSS.Attribute key = CSS.getAttribute(name);
        Object value = key == null ? null : attributes.getAttribute(key);
        return value != null ? value : attributes.getAttribute(name);
    }

    /** The text of a CSS value, or null. */
    public static Object getCssValue(AttributeSet attributes, CSS.Attribute key) {
        Object value = attributes.getAttribute(key);
        return value == null ? null : value.toString();
    }

    /** Whether the attributes are those of an element with the given tag (CONTENT, SCRIPT). */
    public static boolean hasTag(AttributeSet attributes, Object key) {
        return attributes.getAttribute(StyleConstants.NameAttribute) == key;
    }

    /** Whether the style sheet has rules for the tag (and class) of the attributes. */
    public static boolean matchesStyle(AttributeSet attributes, StyleSheet sheet) {
        Object tag = attributes.getAttribute(StyleConstants.NameAttribute);
        Object cls = attributes.getAttribute(HTML.Attribute.CLASS);
        if (tag == null) {
            return false;
        }
        Style rule = sheet.getRule(cls == null ? tag.toString() : tag + "." + cls);
        if (rule == null) {
            return false;
        }
        int count = rule.getAttributeCount();
        if (rule.isDefined(StyleConstants.NameAttribute)) {
            count--;
        }
        return count > 0;
    }

    public static boolean isTag(Element element, HTML.Tag tag) {
        return element != null && element.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag;
    }

    /** Whether CSS displays the element inline. */
    public static boolean isInlineElement(Element element) {
        return is(getStyleValue(element, CSS.Attribute.DISPLAY), "inline");
    }

    private static boolean is(Object value, String text) {
        return value != null && value.toString().trim().equalsIgnoreCase(text);
    }

    // ---------------------------------------------------------------- box edges

    // a box edge in pixels: the CSS value, else the value HtmlCssStyleSheet keeps under its own key
    private static int edge(AttributeSet attributes, Object key, Object ownKey) {
        Object value = key == null ? null : attributes.getAttribute(key);
        if (value == null && ownKey != null) {
            value = attributes.getAttribute(ownKey);
        }
        float length = value == null ? -1 : parseLength(value.toString());
        return length > 0 ? Math.round(length) : 0;
    }

    // an edge kept under HtmlCssStyleSheet's own key, in the attributes or else in the element
    private static int ownEdge(AttributeSet attributes, Element element, Object ownKey) {
        int length = edge(attributes, null, ownKey);
        return length != 0 ? length : edge(element.getAttributes(), null, ownKey);
    }

    public static int marginLeft(View view) {
        return edge(view.getAttributes(), CSS.Attribute.MARGIN_LEFT, CssProperty.MARGIN_LEFT);
    }

    public static int marginRight(View view) {
        return edge(view.getAttributes(), CSS.Attribute.MARGIN_RIGHT, CssProperty.MARGIN_RIGHT);
    }

    public static int marginTop(View view) {
        return edge(view.getAttributes(), CSS.Attribute.MARGIN_TOP, CssProperty.MARGIN_TOP);
    }

    public static int marginBottom(View view) {
        return edge(view.getAttributes(), CSS.Attribute.MARGIN_BOTTOM, CssProperty.MARGIN_BOTTOM);
    }

    /** The top inset of a CSS box: margin, border and padding, as the JDK's box painter counts it. */
    public static int topInset(AttributeSet a, Element element) {
        return edge(a, CSS.Attribute.MARGIN_TOP, CssProperty.MARGIN_TOP) + getTopBorderWidth(a, element)
                + edge(a, CSS.Attribute.PADDING_TOP, CssProperty.PADDING_TOP);
    }

    public static int bottomInset(AttributeSet a, Element element) {
        return edge(a, CSS.Attribute.MARGIN_BOTTOM, CssProperty.MARGIN_BOTTOM) + getBottomBorderWidth(a, element)
                + edge(a, CSS.Attribute.PADDING_BOTTOM, CssProperty.PADDING_BOTTOM);
    }

    public static int leftInset(AttributeSet a, Element element) {
        return edge(a, CSS.Attribute.MARGIN_LEFT, CssProperty.MARGIN_LEFT) + getLeftBorderWidth(a, element)
                + edge(a, CSS.Attribute.PADDING_LEFT, CssProperty.PADDING_LEFT);
    }

    public static int rightInset(AttributeSet a, Element element) {
        return edge(a, CSS.Attribute.MARGIN_RIGHT, CssProperty.MARGIN_RIGHT) + getRightBorderWidth(a, element)
                + edge(a, CSS.Attribute.PADDING_RIGHT, CssProperty.PADDING_RIGHT);
    }

    public static int topInset(View view) {
        return topInset(view.getAttributes(), view.getElement());
    }

    public static int bottomInset(View view) {
        return bottomInset(view.getAttributes(), view.getElement());
    }

    public static int leftInset(View view) {
        return leftInset(view.getAttributes(), view.getElement());
    }

    public static int rightInset(View view) {
        return rightInset(view.getAttributes(), view.getElement());
    }

    /** Left and right insets together. */
    public static int horizontalExtent(View view) {
        return leftInset(view) + rightInset(view);
    }

    /** Top and bottom insets together. */
    public static int verticalExtent(View view) {
        return topInset(view) + bottomInset(view);
    }

    /** Left and right padding. */
    public static int paddingWidth(View view) {
        AttributeSet a = view.getAttributes();
        return edge(a, CSS.Attribute.PADDING_LEFT, CssProperty.PADDING_LEFT)
                + edge(a, CSS.Attribute.PADDING_RIGHT, CssProperty.PADDING_RIGHT);
    }

    /** Left and right border widths. */
    public static int borderWidth(View view) {
        return getLeftBorderWidth(view.getAttributes(), view.getElement())
                + getRightBorderWidth(view.getAttributes(), view.getElement());
    }

    /** Left and right margins as the JDK's CSS gives them. */
    public static int marginFromCss(View view) {
        return edge(view.getAttributes(), CSS.Attribute.MARGIN_LEFT, null)
                + edge(view.getAttributes(), CSS.Attribute.MARGIN_RIGHT, null);
    }

    /** Left and right margins that HtmlCssStyleSheet keeps under its own keys. */
    public static int marginFromAttributes(AttributeSet a, Element element) {
        return ownEdge(a, element, CssProperty.MARGIN_LEFT) + ownEdge(a, element, CssProperty.MARGIN_RIGHT);
    }

    /** Left and right padding as the JDK's CSS gives them. */
    public static int paddingFromCss(View view) {
        return edge(view.getAttributes(), CSS.Attribute.PADDING_LEFT, null)
                + edge(view.getAttributes(), CSS.Attribute.PADDING_RIGHT, null);
    }

    /** Left and right padding that HtmlCssStyleSheet keeps under its own keys. */
    public static int paddingFromAttributes(AttributeSet a, Element element) {
        return ownEdge(a, element, CssProperty.PADDING_LEFT) + ownEdge(a, element, CssProperty.PADDING_RIGHT);
    }

    /** Top and bottom border widths from CSS. */
    public static int borderFromCss(View view) {
        return edge(view.getAttributes(), CSS.Attribute.BORDER_TOP_WIDTH, null)
                + edge(view.getAttributes(), CSS.Attribute.BORDER_BOTTOM_WIDTH, null);
    }

    /** Top and bottom border widths from the element's HTML border attribute. */
    public static int borderFromAttributes(AttributeSet a, Element element) {
        return 2 * edge(element.getAttributes(), HTML.Attribute.BORDER, null);
    }

    /** Top and bottom padding and margins as the JDK's CSS gives them. */
    public static int extraFromCss(View view) {
        AttributeSet a = view.getAttributes();
        return edge(a, CSS.Attribute.PADDING_TOP, null) + edge(a, CSS.Attribute.PADDING_BOTTOM, null)
                + edge(a, CSS.Attribute.MARGIN_TOP, null) + edge(a, CSS.Attribute.MARGIN_BOTTOM, null);
    }

    /** Top and bottom padding and margins that HtmlCssStyleSheet keeps under its own keys. */
    public static int extraFromAttributes(AttributeSet a, Element element) {
        return ownEdge(a, element, CssProperty.PADDING_TOP) + ownEdge(a, element, CssProperty.PADDING_BOTTOM)
                + ownEdge(a, element, CssProperty.MARGIN_TOP) + ownEdge(a, element, CssProperty.MARGIN_BOTTOM);
    }

    /** The CSS width of the view in pixels (em by the sheet's font for the view), or -1. */
    public static float cssWidth(StyleSheet sheet, View view) {
        return cssSize(sheet, view, CSS.Attribute.WIDTH);
    }

    /** The CSS height of the view in pixels (em by the sheet's font for the view), or -1. */
    public static float cssHeight(StyleSheet sheet, View view) {
        return cssSize(sheet, view, CSS.Attribute.HEIGHT);
    }

    private static float cssSize(StyleSheet sheet, View view, CSS.Attribute key) {
        Object value = view.getAttributes().getAttribute(key);
        if (value == null) {
            return -1;
        }
        float size = parseLength(value.toString());
        if (size == -1 && value.toString().trim().toLowerCase().endsWith("em")) {
            float factor = parseEmRatio(value.toString());
            size = factor == -1 ? -1 : factor * sheet.getFont(view.getAttributes()).getSize();
        }
        return size;
    }

    // ---------------------------------------------------------------- borders

    /**
     * Paints the four CSS borders of the view inside the rectangle; a border without colour is black, as in
     * the JDK.
     */
    public static void paintBorders(View view, Rectangle r, Graphics g) {
        AttributeSet a = view.getAttributes();
        Element e = view.getElement();
        Color old = g.getColor();
        int top = getTopBorderWidth(a, e);
        int bottom = getBottomBorderWidth(a, e);
        int left = getLeftBorderWidth(a, e);
        int right = getRightBorderWidth(a, e);
        if (top > 0) {
            g.setColor(drawn(getTopBorderColor(e, a)));
            g.fillRect(r.x, r.y, r.width, top);
        }
        if (bottom > 0) {
            g.setColor(drawn(getBottomBorderColor(e, a)));
            g.fillRect(r.x, r.y + r.height - bottom, r.width, bottom);
        }
        if (left > 0) {
            g.setColor(drawn(getLeftBorderColor(e, a)));
            g.fillRect(r.x, r.y, left, r.height);
        }
        if (right > 0) {
            g.setColor(drawn(getRightBorderColor(e, a)));
            g.fillRect(r.x + r.width - right, r.y, right, r.height);
        }
        g.setColor(old);
    }

    private static Color drawn(Color color) {
        return color == NO_COLOR ? Color.black : color;
    }

    /** The colour of the whole border, or null when none is given. */
    public static Object getBorderColor(Element element, AttributeSet as) {
        Color color = getWholeBorderColor(element, as);
        return color == NO_COLOR ? null : color;
    }

    /**
     * Gives a table cell the border its table declares, where the cell's own attributes can take it and do not
     * declare one themselves.
     */
    public static void inheritTableStyle(AttributeSet cellAttributes, Element cell) {
        Element table = cell;
        while (table != null && !isTag(table, HTML.Tag.TABLE)) {
            table = table.getParentElement();
        }
        if (table == null || !(cellAttributes instanceof MutableAttributeSet)) {
            return;
        }
        CSS.Attribute[] keys = {CSS.Attribute.BORDER, CSS.Attribute.BORDER_COLOR, CSS.Attribute.BORDER_STYLE,
                CSS.Attribute.BORDER_WIDTH};
        for (int i = 0; i < keys.length; i++) {
            Object value = getStyleValue(table, keys[i]);
            if (value != null && !cellAttributes.isDefined(keys[i])) {
                ((MutableAttributeSet) cellAttributes).addAttribute(keys[i], value);
            }
        }
    }

    // ---------------------------------------------------------------- view tests

    /** Whether CSS does not display the view (display: none): the form controls in it are hidden and take no room. */
    public static boolean isNotDisplayed(View view, StyleSheet sheet) {
        return is(view.getAttributes().getAttribute(CSS.Attribute.DISPLAY), "none");
    }

    /** Whether the view's CSS width or height is a share (%) of the enclosing box, so it follows its layout. */
    public static boolean computeNeedsLayout(View view, StyleSheet sheet) {
        AttributeSet a = view.getAttributes();
        Object[] keys = {CSS.Attribute.WIDTH, CssProperty.WIDTH, CSS.Attribute.HEIGHT, CssProperty.HEIGHT};
        for (int i = 0; i < keys.length; i++) {
            Object value = a.getAttribute(keys[i]);
            if (value != null && value.toString().trim().endsWith("%")) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view floats left or right. */
    public static boolean isFloatingBlock(View view, StyleSheet sheet) {
        Object value = view.getAttributes().getAttribute(CSS.Attribute.FLOAT);
        return is(value, "left") || is(value, "right");
    }

    /** Whether CSS displays the view as a block. */
    public static boolean isBlockElement(View view, StyleSheet sheet) {
        return is(view.getAttributes().getAttribute(CSS.Attribute.DISPLAY), "block");
    }

    /** Whether the view is taken out of the flow (position absolute or fixed). */
    public static boolean isPositioned(View view) {
        Object value = getStyleAttribute(view.getAttributes(), "position");
        return is(value, "absolute") || is(value, "fixed");
    }

    /** Whether the view's text is aligned right. */
    public static boolean isRightAligned(View view) {
        return is(view.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN), "right")
                || is(view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN), "right");
    }

    /** Whether the view's element, or one enclosing it, runs right to left. */
    public static boolean isRightToLeft(View view) {
        for (Element e = view.getElement(); e != null; e = e.getParentElement()) {
            Object dir = e.getAttributes().getAttribute(HTML.Attribute.DIR);
            if (dir != null) {
                return is(dir, "rtl");
            }
        }
        return is(getStyleAttribute(view.getAttributes(), "direction"), "rtl");
    }

    /** Whether an image floats beside the text (align or float left or right). */
    public static boolean isFloatingImage(View view) {
        Object align = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
        Object value = view.getAttributes().getAttribute(CSS.Attribute.FLOAT);
        return is(align, "left") || is(align, "right") || is(value, "left") || is(value, "right");
    }

    /** Whether an image in the line has an alignment of its own (align, or vertical-align). */
    public static boolean isAlignedImage(View view) {
        return view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null
                || view.getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN) != null;
    }

    // ---------------------------------------------------------------- view tree

    /** The view's ancestor (or the view) whose parent is a CssBlockView, or null. */
    public static View findBlockParent(View view) {
        View v = view;
        while (v.getParent() != null && !(v.getParent() instanceof CssBlockView)) {
            v = v.getParent();
        }
        return v.getParent() == null ? null : v;
    }

    /** The index of the view among its parent's children, or -1. */
    public static int indexInParent(View view) {
        View parent = view.getParent();
        for (int i = 0; parent != null && i < parent.getViewCount(); i++) {
            if (parent.getView(i) == view) {
                return i;
            }
        }
        return -1;
    }

    /** The view that renders the element in the pane, or null. */
    public static View findView(Element element, JEditorPane pane) {
        View v = pane.getUI().getRootView(pane);
        while (v != null && v.getElement() != element) {
            int i = v.getViewIndex(element.getStartOffset(), Position.Bias.Forward);
            v = i < 0 ? null : v.getView(i);
        }
        return v;
    }

    // ---------------------------------------------------------------- table layout

    static ViewSpanAxis createMajorLayout(HtmlTableView table) {
        return new ViewSpanAxis(table);
    }

    static CssTableAxis createMinorLayout(HtmlTableView table) {
        return new CssTableAxis(table);
    }

    /**
     * The requirements of the entries of the axis laid end to end, with the spacing between them (the larger
     * of two neighbouring margins) and around them.
     */
    static SizeRequirements calculateRequirements(LayoutAxis axis, SizeRequirements r) {
        long minimum = 0;
        long preferred = 0;
        long maximum = 0;
        int lastMargin = 0;
        int spacing = 0;
        int n = axis.getCount();
        for (int i = 0; i < n; i++) {
            axis.setIndex(i);
            spacing += Math.max(lastMargin, (int) axis.getMargin());
            preferred += (int) axis.getPreferred(0);
            minimum += (long) axis.getMinimum(0);
            maximum += (long) axis.getMaximum(0);
            lastMargin = (int) axis.getMargin();
        }
        spacing += lastMargin + 2 * (int) axis.getSpacing();
        if (r == null) {
            r = new SizeRequirements();
        }
        r.minimum = (int) Math.min(minimum + spacing, Integer.MAX_VALUE);
        r.preferred = (int) Math.min(preferred + spacing, Integer.MAX_VALUE);
        r.maximum = (int) Math.min(maximum + spacing, Integer.MAX_VALUE);
        return r;
    }

    /**
     * Lays the entries of the axis end to end in the target span: each starts at its preferred span, then the
     * entries grow towards their maximum or shrink towards their minimum to fill the span, those of the lowest
     * assigned weight first (an entry with a width of its own, weight LayoutAxis.DEFAULT, last). Offsets go to
     * the primary values, spans to the secondary ones.
     */
    static void calculateLayout(LayoutAxis axis, int targetSpan) {
        int weights = LayoutAxis.DEFAULT + 1;
        long[] gain = new long[weights];
        long[] loss = new long[weights];
        long preferred = 0;
        int lastMargin = 0;
        int spacing = 0;
        int n = axis.getCount();
        for (int i = 0; i < n; i++) {
            axis.setIndex(i);
            axis.setPrimary(Math.max(lastMargin, (int) axis.getMargin()));
            spacing += axis.getPrimary();
            long span = (long) axis.getPreferred(targetSpan);
            axis.setSecondary((int) span);
            preferred += span;
            gain[axis.getAssigned()] += (long) axis.getMaximum(targetSpan) - span;
            loss[axis.getAssigned()] += span - (long) axis.getMinimum(targetSpan);
            lastMargin = (int) axis.getMargin();
        }
        spacing += lastMargin + 2 * (int) axis.getSpacing();
        for (int i = 1; i < weights; i++) {
            gain[i] += gain[i - 1];
            loss[i] += loss[i - 1];
        }

        // the weight up to which entries change, and the share of their room they give at that weight
        int allocated = targetSpan - spacing;
        boolean grow = allocated > preferred;
        long[] room = grow ? gain : loss;
        long wanted = Math.abs(allocated - preferred);
        int level = 0;
        while (level < weights && room[level] < wanted) {
            level++;
        }
        float factor = 0f;
        if (level < weights) {
            long below = level > 0 ? room[level - 1] : 0;
            if (wanted - below != 0) {
                factor = (float) (wanted - below) / (room[level] - below);
            }
        }
        int offset = (int) axis.getSpacing();
        for (int i = 0; i < n; i++) {
            axis.setIndex(i);
            axis.setPrimary(axis.getPrimary() + offset);
            if (axis.getAssigned() < level) {
                axis.setSecondary((int) (grow ? Math.floor(axis.getMaximum(targetSpan)) : Math.ceil(axis.getMinimum(targetSpan))));
            } else if (axis.getAssigned() == level) {
                int available = grow ? (int) axis.getMaximum(targetSpan) - axis.getSecondary()
                        : axis.getSecondary() - (int) axis.getMinimum(targetSpan);
                int change = (int) Math.floor(factor * available);
                axis.setSecondary(axis.getSecondary() + (grow ? change : -change));
            }
            offset = (int) Math.min((long) axis.getPrimary() + axis.getSecondary(), Integer.MAX_VALUE);
        }

        // give the pixels lost in rounding, one per entry, to the entries that have room
        int error = targetSpan - offset - (int) axis.getMargin() - (int) axis.getSpacing();
        int step = error > 0 ? 1 : -1;
        error *= step;
        boolean changed = true;
        while (error > 0 && changed) {
            changed = false;
            int shift = 0;
            for (int i = 0; i < n; i++) {
                axis.setIndex(i);
                axis.setPrimary(axis.getPrimary() + shift);
                int span = axis.getSecondary();
                int free = step > 0 ? (int) Math.floor(axis.getMaximum(targetSpan)) - span
                        : span - (int) Math.ceil(axis.getMinimum(targetSpan));
                if (error > 0 && free >= 1) {
                    changed = true;
                    axis.setSecondary(span + step);
                    shift += step;
                    error--;
                }
            }
        }
    }

    /**
     * @param element   element whose document gives the style sheet
     * @param as        AttributeSet object to extract info
     * @return Color of the whole border, NO_COLOR when none is given
     */
    public static Color getWholeBorderColor(Element element, AttributeSet as) {
        Object attr = null;

        if (as.getAttribute(CSS.Attribute.BORDER_COLOR) != null) {
            if (!as.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
                return resolveColor(element, as, CSS.Attribute.BORDER_COLOR);
            }
            attr = as.getAttribute(CSS.Attribute.BORDER);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER);
        }
        if (attr != null) {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        } else {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        }
    }

    /**
     * @param element   element whose document gives the style sheet
     * @param as        AttributeSet object to extract info
     * @return Color of the border side, NO_COLOR when none is given
     */
    public static Color getTopBorderColor(Element element, AttributeSet as) {
        Object attr = null;

        if (as.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
            Color result = resolveColor(element, as, CSS.Attribute.BORDER_TOP);
            if (result != NO_COLOR) {
                return result;
            }
            attr = as.getAttribute(CSS.Attribute.BORDER_COLOR);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER_COLOR);
        }
        if (attr != null) {
            if (!as.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
                return resolveColor(element, as, CSS.Attribute.BORDER_COLOR);
            }
            attr = as.getAttribute(CSS.Attribute.BORDER);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER);
        }
        if (attr != null) {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        } else {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        }
    }

    /**
     * @param element   element whose document gives the style sheet
     * @param as        AttributeSet object to extract info
     * @return Color of the border side, NO_COLOR when none is given
     */
    public static Color getBottomBorderColor(Element element, AttributeSet as) {
        Object attr = null;

        if (as.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
            Color result = resolveColor(element, as, CSS.Attribute.BORDER_BOTTOM);
            if (result != NO_COLOR) {
                return result;
            }
            attr = as.getAttribute(CSS.Attribute.BORDER_COLOR);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER_COLOR);
        }
        if (attr != null) {
            if (!as.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
                return resolveColor(element, as, CSS.Attribute.BORDER_COLOR);
            }
            attr = as.getAttribute(CSS.Attribute.BORDER);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER);
        }
        if (attr != null) {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        } else {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        }
    }

    /**
     * @param element   element whose document gives the style sheet
     * @param as        AttributeSet object to extract info
     * @return Color of the border side, NO_COLOR when none is given
     */
    public static Color getRightBorderColor(Element element, AttributeSet as) {
        Object attr = null;

        if (as.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
            Color result = resolveColor(element, as, CSS.Attribute.BORDER_RIGHT);
            if (result != NO_COLOR) {
                return result;
            }
            attr = as.getAttribute(CSS.Attribute.BORDER_COLOR);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER_COLOR);
        }
        if (attr != null) {
            if (!as.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
                return resolveColor(element, as, CSS.Attribute.BORDER_COLOR);
            }
            attr = as.getAttribute(CSS.Attribute.BORDER);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER);
        }
        if (attr != null) {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        } else {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        }
    }

    /**
     * @param element   element whose document gives the style sheet
     * @param as        AttributeSet object to extract info
     * @return Color of the border side, NO_COLOR when none is given
     */
    public static Color getLeftBorderColor(Element element, AttributeSet as) {
        Object attr = null;

        if (as.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
            Color result = resolveColor(element, as, CSS.Attribute.BORDER_LEFT);
            if (result != NO_COLOR) {
                return result;
            }
            attr = as.getAttribute(CSS.Attribute.BORDER_COLOR);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER_COLOR);
        }
        if (attr != null) {
            if (!as.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
                return resolveColor(element, as, CSS.Attribute.BORDER_COLOR);
            }
            attr = as.getAttribute(CSS.Attribute.BORDER);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER);
        }
        if (attr != null) {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        } else {
            return resolveColor(element, as, CSS.Attribute.BORDER);
        }
    }

    /**
     * @param element           element whose document gives the style sheet
     * @param as                AttributeSet object to extract info
     * @param borderAttribute   attribute that we look for
     * @return Color object, NO_COLOR when none is found
     */
    static Color resolveColor(Element element, AttributeSet as, Object borderAttribute) {
        if (as.getAttribute(borderAttribute) != null) {
            String colorStr = as.getAttribute(borderAttribute).toString();
            if (borderAttribute == CSS.Attribute.BORDER_COLOR) {
                return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(colorStr);
            }
            int c_start = colorStr.indexOf(decodeString(""));
            if (c_start == -1) {
                StringTokenizer info = new StringTokenizer(colorStr, decodeString(""));
                while (info.hasMoreTokens()) {
                    String nextToken = info.nextToken();
                    if (nextToken.startsWith("")) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(nextToken);

                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {
                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if ((nextToken.equalsIgnoreCase(decodeString("")))) {

                        return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    }
                }
                return NO_COLOR;
            }
            c_start = colorStr.indexOf(decodeString(""));
            int c_end = colorStr.indexOf("", c_start);
            colorStr = colorStr.substring(c_start, c_end + 1);
            return ((HTMLDocument) element.getDocument()).getStyleSheet().stringToColor(colorStr);
        }
        return NO_COLOR;
    }

    /**
     * @param as    AttributeSet object to extract info
     * @return String with a specific style attribute
     */
    public static String getTopBorderStyle(AttributeSet as) {
        Object attr = null;

        if (as.getAttribute(decodeString("")) != null) {
            return resolveStyle(as, decodeString(""));
        }
        if (as.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
            return resolveStyle(as, CSS.Attribute.BORDER_TOP);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER_TOP);
        }
        if (attr != null) {
            return resolveStyle(as, CSS.Attribute.BORDER_TOP);
        } else {
            return resolveStyle(as, CSS.Attribute.BORDER);
        }
    }

    /**
     * @param as    AttributeSet object to extract info
     * @return String with a specific style attribute
     */
    public static String getBottomBorderStyle(AttributeSet as) {
        Object attr = null;

        if (as.getAttribute(decodeString("")) != null) {
            return resolveStyle(as, decodeString(""));
        }
        if (as.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
            return resolveStyle(as, CSS.Attribute.BORDER_BOTTOM);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER_BOTTOM);
        }
        if (attr != null) {
            return resolveStyle(as, CSS.Attribute.BORDER_BOTTOM);
        } else {
            return resolveStyle(as, CSS.Attribute.BORDER);
        }
    }

    /**
     * @param as    AttributeSet object to extract info
     * @return String with a specific style attribute
     */
    public static String getLeftBorderStyle(AttributeSet as) {
        Object attr = null;

        if (as.getAttribute(decodeString("")) != null) {
            return resolveStyle(as, decodeString(""));
        }
        if (as.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
            return resolveStyle(as, CSS.Attribute.BORDER_LEFT);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER_LEFT);
        }
        if (attr != null) {
            return resolveStyle(as, CSS.Attribute.BORDER_LEFT);
        } else {
            return resolveStyle(as, CSS.Attribute.BORDER);
        }
    }

    /**
     * @param as    AttributeSet object to extract info
     * @return String with a specific style attribute
     */
    public static String getRightBorderStyle(AttributeSet as) {
        Object attr = null;

        if (as.getAttribute(decodeString("")) != null) {
            return resolveStyle(as, decodeString(""));
        }
        if (as.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
            return resolveStyle(as, CSS.Attribute.BORDER_RIGHT);
        } else {
            attr = as.getAttribute(CSS.Attribute.BORDER_RIGHT);
        }
        if (attr != null) {
            return resolveStyle(as, CSS.Attribute.BORDER_RIGHT);
        } else {
            return resolveStyle(as, CSS.Attribute.BORDER);
        }
    }

    /**
     * @param as           AttributeSet object to extract info
     * @param borderType   border Style
     * @return String representative for corresponded style
     */
    static String resolveStyle(AttributeSet as, Object borderType) {
        if (as.getAttribute(borderType) != null) {
            String style = as.getAttribute(borderType).toString();
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            }
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            }
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            }
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            }
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            }
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            }
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            }
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            }
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            }
            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else {
                return decodeString("");
            }
        } else {
            return decodeString("");
        }
    }

    /**
     * @param as        AttributeSet object to extract info
     * @param element   element to extract info
     * @return border width integer value
     */
    public static int getTopBorderWidth(AttributeSet as, Element element) {
        Object attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_TOP_WIDTH);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_TOP_WIDTH, element);
        }
        attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_TOP);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_TOP, element);
        }
        attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_RIGHT_WIDTH);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_WIDTH, element);
        } else {
            return resolveWidth(as, CSS.Attribute.BORDER, element);
        }
    }

    /**
     * @param as        AttributeSet object to extract info
     * @param element   element to extract info
     * @return border width integer value
     */
    public static int getRightBorderWidth(AttributeSet as, Element element) {
        Object attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_RIGHT_WIDTH);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_RIGHT_WIDTH, element);
        }
        attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_RIGHT);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_RIGHT, element);
        }
        attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_WIDTH);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_WIDTH, element);
        } else {
            return resolveWidth(as, CSS.Attribute.BORDER, element);
        }
    }

    /**
     * @param as        AttributeSet object to extract info
     * @param element   element to extract info
     * @return border width integer value
     */
    public static int getLeftBorderWidth(AttributeSet as, Element element) {
        Object attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_LEFT_WIDTH);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_LEFT_WIDTH, element);
        }
        attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_LEFT);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_LEFT, element);
        }
        attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_WIDTH);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_WIDTH, element);
        } else {
            return resolveWidth(as, CSS.Attribute.BORDER, element);
        }
    }

    /**
     * @param as                AttributeSet object to extract info
     * @param borderWidthType   appropriate attribute from AttributeSet object
     * @param element           element to extract info
     * @return border width integer value
     */
    static int resolveWidth(AttributeSet as, Object borderWidthType, Element element) {
        Object widthValue = CssUtils.getStyleValue(element, (CSS.Attribute) borderWidthType);
        if (widthValue != null) {
            String widthStr = widthValue.toString();
            if (widthStr.indexOf(decodeString("")) != -1) {
                widthStr = widthStr.substring(0, widthStr.indexOf(decodeString(""))).trim();
                int c = widthStr.indexOf(" ");
                if (c != -1) {
                    widthStr = widthStr.substring(widthStr.lastIndexOf(" ")).trim();
                }
                try {
                    return Integer.parseInt(widthStr);
                } catch (Throwable t) {
                    return 0;
                }
            }
            if (widthStr.indexOf(decodeString("")) != -1) {
                widthStr = widthStr.substring(0, widthStr.indexOf(decodeString(""))).trim();
                int c = widthStr.indexOf(" ");
                if (c != -1) {
                    widthStr = widthStr.substring(widthStr.lastIndexOf(" ")).trim();
                }
                try {
                    return Integer.parseInt(widthStr);
                } catch (Throwable t) {
                    return 0;
                }
            }
            if (widthStr.indexOf(decodeString("")) != -1) {
                return 2;
            }
            if (widthStr.indexOf(decodeString("")) != -1) {
                return 5;
            }
            if (widthStr.indexOf(decodeString("")) != -1) {
                return 10;
            }
            if (widthStr.indexOf(decodeString("")) != -1) {
                return 4;
            }
            int value = 0;
            try {
                value = Integer.parseInt(widthStr);
            } catch (Throwable t) {
                return 0;
            }
            return value;
        }
        return 0;
    }

    /**
     * @param as        AttributeSet object to extract info
     * @param element   element to extract info
     * @return border width integer value
     */
    public static int getBottomBorderWidth(AttributeSet as, Element element) {
        Object attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_BOTTOM_WIDTH);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_BOTTOM_WIDTH, element);
        }
        attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_BOTTOM);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_BOTTOM, element);
        }
        attr = CssUtils.getStyleValue(element, CSS.Attribute.BORDER_WIDTH);
        if (attr != null) {
            return resolveWidth(as, CSS.Attribute.BORDER_WIDTH, element);
        } else {
            return resolveWidth(as, CSS.Attribute.BORDER, element);
        }
    }

}
