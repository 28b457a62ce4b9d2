package obnotia.administration.renderers;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Provides conversion functionality between HTML and CSS.
 */
public class CssToHtmlConverter {
    /**
     * Every font-size branch that resolves the size through document.getStyleSheet() needs this
     * field to be non-null, or it throws a NullPointerException; convertToFontTags also casts that
     * stylesheet to HtmlCssStyleSheet.
     */
    HTMLDocument document; //used to resolve font sizes through its stylesheet
    private boolean initialized = false;

    /**
     * convert falls back to this shared set when the caller passes no target and empties it at the
     * start of each such call, so a result that is this set is overwritten by the next call.
     */
    MutableAttributeSet defaultAttributes = new SimpleAttributeSet();
    MutableAttributeSet tempAttributes = new SimpleAttributeSet();

    /**
     * Entry point: it empties the target and then delegates the whole mapping to one strategy
     * method, returning whatever set that method filled.
     */
    public AttributeSet convert(AttributeSet set, MutableAttributeSet attributes) {
        // A null target means the shared defaultAttributes set is reused instead of a fresh one.
        if (attributes == null)
            attributes = defaultAttributes;

        // Passing the set to its own removeAttributes empties it, so no entries from an earlier
        // conversion leak into this one.
        attributes.removeAttributes(attributes);

        // The inline-style flag is checked first and wins over the font-tag flag; convertStyles is
        // the fallback when neither flag is set.
        if (Environment.useInlineStyles()) {
            // Only this path writes into the emptied target itself; the other two paths write into
            // whatever copyAttributes returns.
            attributes = convertInlineStyles(set, attributes);
        } else if (Environment.useFontTags()) {
            // The cast requires copyAttributes on the target to return a MutableAttributeSet, or a
            // ClassCastException is thrown here.
            attributes = convertToFontTags(set, (MutableAttributeSet)attributes.copyAttributes());
        } else {
            attributes = convertStyles(set, (MutableAttributeSet)attributes.copyAttributes());
        }

        // Callers must use this return value, because on the two copy paths it is not the set they
        // passed in.
        return attributes;
    }

    /**
     * Reports whether the element's own value for name also appears, with an equal value, in the
     * nested set of any of three wrapping tags. Example: COLOR red on the element and COLOR red in
     * its SPAN set gives true, while COLOR blue in the SPAN gives false unless another wrapper
     * matches. All three tests always run, and each nested value must be an AttributeSet or the
     * cast throws.
     */
    public static boolean containsInWrappingTag(AttributeSet attrs, Object name) {
        boolean result = false;
        if (attrs.isDefined(HTML.Tag.SPAN) && ((AttributeSet)attrs.getAttribute(HTML.Tag.SPAN)).containsAttribute(name, attrs.getAttribute(name)))
            result = true;
        // The second wrapper is whatever tag CustomTag.defaultTag holds, tested the same way as
        // SPAN and A.
        if (attrs.isDefined(CustomTag.defaultTag) && ((AttributeSet)attrs.getAttribute(CustomTag.defaultTag)).containsAttribute(name, attrs.getAttribute(name)))
            result = true;
        if (attrs.isDefined(HTML.Tag.A) && ((AttributeSet)attrs.getAttribute(HTML.Tag.A)).containsAttribute(name, attrs.getAttribute(name)))
            result = true;
        return result;
    }

    /**
     * A single pass over the source maps weight, style, decoration and vertical alignment to
     * phrase tags in attributes2. Every other CSS entry becomes text in a declaration string,
     * nested FONT sets are rebuilt, and the remaining entries are copied. The tail then places the
     * string as STYLE on the result or in a SPAN.
     */
    public MutableAttributeSet convertStyles(AttributeSet attributes, MutableAttributeSet attributes2) {
        Object key;
        Object cssValue;
        // A null source leaves the target untouched and returns it as is.
        if (attributes == null) {
            return attributes2;
        }
        Enumeration keysEnum = attributes.getAttributeNames();
        // Collects the declarations; every append starts with its own separator, and the final
        // text is trimmed before it is stored.
        String temp = "";
        while (keysEnum.hasMoreElements()) {
            key = keysEnum.nextElement();
            // These keys are skipped before any other test, so they never reach the output in any
            // form.
            if (key instanceof SpecialCssProperty) { // special fake css property
                continue;
            }
            // Besides CSS.Attribute and CssProperty keys, keys the bridge classes as HTML
            // attributes are also treated as style entries and go through the CSS branches below.
            if (key instanceof CSS.Attribute || key instanceof CssProperty || CssHelperBridge.isHtmlAttribute(key)) { // attribute of css stylesheet
                // Font size is handled entirely here and never reaches the generic declaration
                // code further down.
                if (key == CSS.Attribute.FONT_SIZE) {
                    // A size key with no value adds nothing.
                    if (attributes.getAttribute(key) == null)
                        continue;
                    String cssFontSize = attributes.getAttribute(key).toString();
                    // u ends up true only when the value lacks both of the first two suffixes and
                    // also ends with the third; every other value leaves u false.
                    boolean s = !cssFontSize.endsWith(decodeString(""));
                    boolean t = !cssFontSize.endsWith(decodeString(""));
                    boolean u = s & t;
                    if (u) {
                        u = cssFontSize.endsWith(decodeString(""));
                    }
                    // The branch is taken only when u is false, the value matches none of the
                    // further suffixes, and its trimmed form equals none of the seven keywords;
                    // otherwise the literal value is written.
                    if (!u && !cssFontSize.endsWith(decodeString("")) && !cssFontSize.endsWith("")
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))) {
                        // size is taken from the font the stylesheet resolves
                        if (Environment.fontPrefix.startsWith(decodeString(""))) {
                            // The size written here is the integer point size of the java.awt.Font
                            // the stylesheet resolves for the whole element, not the text of the
                            // CSS value; the prefix test only chooses between two formattings.
                            temp = temp + decodeString("") + document.getStyleSheet().getFont(attributes).getSize() + decodeString("") + "";
                        } else {
                            temp = temp + decodeString("") + document.getStyleSheet().getFont(attributes).getSize() + decodeString("") + "";
                        }
                    } else {
                        // Values the tests above single out keep their original text in the
                        // declaration.
                        temp = temp + decodeString("") + cssFontSize + "";
                    }
                    continue;
                }
                // Weight can produce a B tag or a declaration, but never both from one value.
                if (key == CSS.Attribute.FONT_WEIGHT) {
                    cssValue = attributes.getAttribute(CSS.Attribute.FONT_WEIGHT);
                    // For a value other than the first keyword, three case-insensitive keywords
                    // turn into a B tag and anything else becomes a declaration.
                    if (cssValue != null && !cssValue.toString().equals(decodeString(""))) {
                        if (cssValue.toString().equalsIgnoreCase(decodeString(""))
                                || cssValue.toString().equalsIgnoreCase(decodeString(""))
                                || cssValue.toString().equalsIgnoreCase(decodeString(""))) {
                            // Passing SimpleAttributeSet.EMPTY as the value means B is added with
                            // an empty set unless a mutable B set is already there; see
                            // addOrMergeAttributes.
                            addOrMergeAttributes(attributes2, HTML.Tag.B, SimpleAttributeSet.EMPTY);
                        } else {
                            temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                        }
                        continue;
                    }
                    // A value equal to the first keyword is written as a declaration only when the
                    // weight is defined locally on this set rather than inherited through a
                    // resolve parent.
                    if (cssValue != null && cssValue.toString().equals(decodeString("")) && attributes.isDefined(CSS.Attribute.FONT_WEIGHT)) {
                        temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                    }
                    continue;
                }
                // This branch requires a non-null value, since it calls toString on it; a matching
                // substring adds I, and no declaration is written for font style.
                if (key == CSS.Attribute.FONT_STYLE) {
                    if (attributes.getAttribute(key).toString().indexOf(decodeString("")) >= 0)
                        addOrMergeAttributes(attributes2, HTML.Tag.I, SimpleAttributeSet.EMPTY);
                    continue;
                }
                // The three substring tests are independent, so one decoration value can add U and
                // STRIKE and also be written out as a declaration.
                if (key == CSS.Attribute.TEXT_DECORATION) {
                    String decoration = attributes.getAttribute(key).toString();
                    if (decoration.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.U, SimpleAttributeSet.EMPTY);
                    if (decoration.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
                    if (decoration.indexOf(decodeString("")) >= 0) {
                        temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                    }
                    continue;
                }
                // Vertical alignment only ever produces SUP or SUB; a value matching neither
                // substring is dropped entirely.
                if (key == CSS.Attribute.VERTICAL_ALIGN) {
                    String align = attributes.getAttribute(key).toString();
                    if (align.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
                    if (align.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
                    continue;
                }
                // With an HTML ALIGN entry on the source, the CSS text-align value is stored under
                // ALIGN; without one, control falls through and the value is written as a normal
                // declaration.
                if (key == CSS.Attribute.TEXT_ALIGN) {
                    if (attributes.isDefined(HTML.Attribute.ALIGN)) {
                        // addOrMergeAttributes keeps an ALIGN value that is already a string, so
                        // the first ALIGN written to the target is the one that stays.
                        addOrMergeAttributes(attributes2, HTML.Attribute.ALIGN, attributes.getAttribute(key).toString());
                        continue;
                    }
                }
                // Generic path for all remaining style keys: null values and values whose text is
                // empty are skipped.
                cssValue = attributes.getAttribute(key);
                if (cssValue == null || cssValue.toString() == null)
                    continue;
                if (attributes.getAttribute(key).toString().equals(""))
                    continue;
                // Appends a space, the key's CSS name and its value, with the literal separators
                // between them.
                temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                continue;
            }
            // A FONT entry whose value is not an AttributeSet does not match here and is handled
            // as an ordinary key below.
            if (key == HTML.Tag.FONT && attributes.getAttribute(key) != null && attributes.getAttribute(key) instanceof AttributeSet) { // font tag
                AttributeSet fontAttributes = (AttributeSet)attributes.getAttribute(key);
                // The FONT entry is rebuilt in a fresh set so that only the entries kept by the
                // loop below survive into the output.
                SimpleAttributeSet newFontAttributes = new SimpleAttributeSet();

                Enumeration fontAttrKeys = fontAttributes.getAttributeNames();
                while (fontAttrKeys.hasMoreElements()) {
                    Object fontAttrKey = fontAttrKeys.nextElement();

                    if (fontAttrKey instanceof SpecialCssProperty)
                        continue;
                    // CSS entries inside the FONT set join the same declaration string as the
                    // element's own entries.
                    if (fontAttrKey instanceof CSS.Attribute || fontAttrKey instanceof CssProperty) {
                        if (fontAttrKey == CSS.Attribute.FONT_SIZE) {
                            if (fontAttributes.getAttribute(fontAttrKey) == null)
                                continue;
                            String cssFontSize = fontAttributes.getAttribute(fontAttrKey).toString();
                            boolean s = !cssFontSize.endsWith(decodeString(""));
                            boolean t = !cssFontSize.endsWith(decodeString(""));
                            boolean u = s & t;
                            if (u) {
                                u = cssFontSize.endsWith(decodeString(""));
                            }
                            if (!u && !cssFontSize.endsWith("")
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))) {
                                if (Environment.fontPrefix.startsWith(decodeString(""))) {
                                    // Here the size is resolved from the nested FONT set instead
                                    // of the element set, so the stylesheet sees only the FONT
                                    // tag's entries.
                                    temp = temp + decodeString("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decodeString("") + "";
                                } else {
                                    temp = temp + decodeString("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decodeString("") + "";
                                }
                            } else {
                                temp = temp + decodeString("") + cssFontSize + "";
                            }
                            continue;
                        }
                        // Other CSS entries on the FONT set are written without the empty-value
                        // checks the element-level generic path uses.
                        temp = temp+" "+fontAttrKey+""+fontAttributes.getAttribute(fontAttrKey)+"";
                        continue;
                    }
                    // plain html font attributes are dropped, the rest is kept on the font tag
                    if (fontAttrKey == HTML.Attribute.COLOR || fontAttrKey == HTML.Attribute.SIZE || fontAttrKey == HTML.Attribute.FACE)
                        continue;
                    // The marker entry is dropped along with COLOR, SIZE and FACE; every other
                    // non-CSS entry is kept.
                    if (fontAttrKey != RenderFlags.fontMarker)
                        newFontAttributes.addAttribute(fontAttrKey, fontAttributes.getAttribute(fontAttrKey));
                }
                // If nothing survives, no FONT entry is written from this branch, so the source's
                // FONT tag does not appear in the output.
                if (!newFontAttributes.isEmpty())
                    attributes2.addAttribute(HTML.Tag.FONT, newFontAttributes);
                continue;
            }
            if (key != HTML.Tag.B && key != HTML.Tag.I && key != HTML.Tag.U) {
                if (key instanceof CssProperty)
                    continue;
                // Only String keys are compared against the two names, and the comparison ignores
                // case.
                if (key instanceof String && (key.toString().equalsIgnoreCase(decodeString("")) || key.toString().equalsIgnoreCase(decodeString(""))))
                    continue;
                // The source's SPAN set is also copied here; the tail of the method replaces it
                // with a converted copy when any declarations were collected.
                attributes2.addAttribute(key, attributes.getAttribute(key));
                continue;
            }
            if (attributes.getAttribute(key) != null && attributes.getAttribute(key) instanceof AttributeSet) {
                int cnt = ((AttributeSet) attributes.getAttribute(key)).getAttributeCount();
                if (cnt > 0) {
                    attributes2.addAttribute(key, attributes.getAttribute(key));
                }
            }
        }

        // With no declarations, the result holds only the mapped tags and copied entries, and any
        // SPAN stays as copied from the source.
        if (temp.length() <= 0)
            return attributes2;

        // For a non-content element, the collected text goes onto the element itself as STYLE.
        if (!CssUtils.hasTag(attributes, HTML.Tag.CONTENT)) {
            if (attributes.getAttribute(HTML.Tag.SPAN) != null) {
                // The source SPAN set is converted recursively into its own new set, so its
                // declarations stay inside the span and do not merge with the element's; the cast
                // requires that set to be mutable.
                MutableAttributeSet spanAttrs = convertStyles((MutableAttributeSet)attributes.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
                attributes2.addAttribute(HTML.Tag.SPAN, spanAttrs);
                attributes2.addAttribute(HTML.Attribute.STYLE, temp.trim());
                return attributes2;
            }
            // A string made only of separators counts as empty, and no STYLE is written for it.
            if (temp.trim().equals(""))
                return attributes2;
            attributes2.addAttribute(HTML.Attribute.STYLE, temp.trim());
            return attributes2;
        }

        // content elements get the collected style in a span
        SimpleAttributeSet spanAttributes = new SimpleAttributeSet();
        // Content elements carry the collected text on a nested SPAN set instead of on the
        // element.
        spanAttributes.addAttribute(HTML.Attribute.STYLE, temp.trim());
        if (attributes.getAttribute(HTML.Tag.SPAN) != null) {
            MutableAttributeSet spanAttrs = convertStyles((MutableAttributeSet)attributes.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
            // If the converted source span produced no STYLE, its entries are merged as they are
            // and the element's text stays as the span's style.
            if (spanAttrs.getAttribute(HTML.Attribute.STYLE) == null)
                spanAttributes.addAttributes(spanAttrs);
            else {
                // Otherwise the element's declarations come first and the span's own style follows
                // them in a single string.
                String style = temp + "" + ((String)spanAttrs.getAttribute(HTML.Attribute.STYLE));
                spanAttributes.addAttributes(spanAttrs);
                // This is written after addAttributes so that the combined string replaces the
                // span's own STYLE, which was copied in by the merge.
                spanAttributes.addAttribute(HTML.Attribute.STYLE, style.trim());
            }
            attributes2.addAttribute(HTML.Tag.SPAN, spanAttributes);
            return attributes2;
        }
        attributes2.addAttribute(HTML.Tag.SPAN, spanAttributes);
        return attributes2;
    }

    /**
     * Works like convertStyles, but font family and colour become FACE and COLOR on a FONT set,
     * and a resolvable font size becomes a FONT SIZE index. For content elements without a span,
     * the collected declarations also end up on that FONT set.
     */
    public MutableAttributeSet convertToFontTags(AttributeSet attributes, MutableAttributeSet attributes2) {
        Object key;
        Object cssValue;
        if (attributes == null) {
            return attributes2;
        }
        Enumeration keysEnum = attributes.getAttributeNames();
        String temp = "";
        while (keysEnum.hasMoreElements()) {
            key = keysEnum.nextElement();
            if (key instanceof SpecialCssProperty) { // special fake css property
                continue;
            }
            if (key instanceof CSS.Attribute || key instanceof CssProperty || CssHelperBridge.isHtmlAttribute(key)) { // attribute of css stylesheet
                // Font size can end up as a declaration or as a FONT SIZE attribute, depending on
                // the tests below.
                if (key == CSS.Attribute.FONT_SIZE) {
                    if (attributes.getAttribute(key) == null)
                        continue;
                    String cssFontSize = attributes.getAttribute(key).toString();
                    boolean s = !cssFontSize.endsWith(decodeString(""));
                    boolean t = !cssFontSize.endsWith(decodeString(""));
                    boolean u = s & t;
                    // Unlike the other methods, u is not narrowed by a third suffix here; the size
                    // goes into the declaration string only when both first suffixes are absent
                    // and all the remaining tests pass.
                    if (u && !cssFontSize.endsWith(decodeString("")) && !cssFontSize.endsWith(decodeString("")) && !cssFontSize.endsWith("")
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))) {
                        if (Environment.fontPrefix.startsWith(decodeString(""))) {
                            // Needs document and its stylesheet; the value written is the integer
                            // point size of the resolved font.
                            temp = temp + decodeString("") + document.getStyleSheet().getFont(attributes).getSize() + decodeString("") + "";
                        } else {
                            temp = temp + decodeString("") + document.getStyleSheet().getFont(attributes).getSize() + decodeString("") + "";
                        }
                        continue;
                    }

                    // map the resolved font size to a font tag size
                    HtmlCssStyleSheet styleSheet = (HtmlCssStyleSheet)document.getStyleSheet();
                    // The size index lookup below uses the font the stylesheet resolves for the
                    // whole element.
                    Font font = document.getStyleSheet().getFont(attributes);
                    // Divides the point size by 1.33 and truncates the result: 16 gives 12.03, so
                    // the lookup is for 12. A result of -1 means no FONT size index fits.
                    int sizeIdx = HtmlCssStyleSheet.sizeIndexOf((int) (font.getSize() / 1.33f));
                    if (sizeIdx != -1) {
                        //font tag already exists, use this one instead
                        MutableAttributeSet fontAttrs = (MutableAttributeSet) attributes2.getAttribute(HTML.Tag.FONT);
                        if (fontAttrs == null) {
                            fontAttrs = new SimpleAttributeSet();
                        }
                        // The stored SIZE is the ceiling index for the same truncated quotient, as
                        // text, while the lookup above only decides whether one exists.
                        fontAttrs.addAttribute(HTML.Attribute.SIZE, new StringBuffer()
                                .append(HtmlCssStyleSheet.sizeIndexCeil((int) (document.getStyleSheet().getFont(attributes).getSize() / 1.33f)))
                                .append("").toString());
                        // Adding the set again covers the case where it was newly created above.
                        attributes2.addAttribute(HTML.Tag.FONT, fontAttrs);
                    }
                    else {
                        // When no index exists, the original CSS text is kept as a declaration
                        // instead.
                        temp = temp + decodeString("") + cssFontSize + "";
                    }
                    continue;
                }
                if (key == CSS.Attribute.FONT_WEIGHT) {
                    cssValue = attributes.getAttribute(CSS.Attribute.FONT_WEIGHT);
                    if (cssValue != null && !cssValue.toString().equals(decodeString(""))) {
                        if (cssValue.toString().equalsIgnoreCase(decodeString(""))
                                || cssValue.toString().equalsIgnoreCase(decodeString(""))
                                || cssValue.toString().equalsIgnoreCase(decodeString(""))) {
                            addOrMergeAttributes(attributes2, HTML.Tag.B, SimpleAttributeSet.EMPTY);
                        } else {
                            temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                        }
                        continue;
                    }
                    if (cssValue != null && cssValue.toString().equals(decodeString("")) && attributes.isDefined(CSS.Attribute.FONT_WEIGHT)) {
                        temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                    }
                    continue;
                }
                if (key == CSS.Attribute.FONT_STYLE) {
                    if (attributes.getAttribute(key).toString().indexOf(decodeString("")) >= 0)
                        addOrMergeAttributes(attributes2, HTML.Tag.I, SimpleAttributeSet.EMPTY);
                    continue;
                }
                if (key == CSS.Attribute.TEXT_DECORATION) {
                    String decoration = attributes.getAttribute(key).toString();
                    if (decoration.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.U, SimpleAttributeSet.EMPTY);
                    if (decoration.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
                    if (decoration.indexOf(decodeString("")) >= 0) {
                        temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                    }
                    continue;
                }
                if (key == CSS.Attribute.VERTICAL_ALIGN) {
                    String align = attributes.getAttribute(key).toString();
                    if (align.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
                    if (align.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
                    continue;
                }
                if (key == CSS.Attribute.TEXT_ALIGN) {
                    if (attributes.isDefined(HTML.Attribute.ALIGN)) {
                        addOrMergeAttributes(attributes2, HTML.Attribute.ALIGN, attributes.getAttribute(key).toString());
                        continue;
                    }
                }
                // Font family goes to FACE on the FONT set as the value's text, never into the
                // declaration string.
                if (key == CSS.Attribute.FONT_FAMILY) {
                    MutableAttributeSet fontAttrs = (MutableAttributeSet) attributes2.getAttribute(HTML.Tag.FONT);
                    if (fontAttrs == null) {
                        fontAttrs = new SimpleAttributeSet();
                    }
                    fontAttrs.addAttribute(HTML.Attribute.FACE, attributes.getAttribute(key).toString() + "");
                    attributes2.addAttribute(HTML.Tag.FONT, fontAttrs);
                    continue;
                }
                // Colour is handled like family and becomes COLOR on the FONT set.
                if (key == CSS.Attribute.COLOR) {
                    MutableAttributeSet fontAttrs = (MutableAttributeSet) attributes2.getAttribute(HTML.Tag.FONT);
                    if (fontAttrs == null) {
                        fontAttrs = new SimpleAttributeSet();
                    }
                    fontAttrs.addAttribute(HTML.Attribute.COLOR, attributes.getAttribute(key).toString() + "");
                    attributes2.addAttribute(HTML.Tag.FONT, fontAttrs);
                    continue;
                }
                cssValue = attributes.getAttribute(key);
                if (cssValue == null || cssValue.toString() == null)
                    continue;
                if (attributes.getAttribute(key).toString().equals(""))
                    continue;
                temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                continue;
            }
            // When the source FONT set yields surviving entries, this replaces the whole FONT
            // entry in the target, including any FACE, COLOR or SIZE the branches above wrote;
            // which one wins follows the order getAttributeNames yields.
            if (key == HTML.Tag.FONT && attributes.getAttribute(key) != null && attributes.getAttribute(key) instanceof AttributeSet) { // font tag
                AttributeSet fontAttributes = (AttributeSet)attributes.getAttribute(key);
                SimpleAttributeSet newFontAttributes = new SimpleAttributeSet();

                Enumeration fontAttrKeys = fontAttributes.getAttributeNames();
                while (fontAttrKeys.hasMoreElements()) {
                    Object fontAttrKey = fontAttrKeys.nextElement();

                    if (fontAttrKey instanceof SpecialCssProperty)
                        continue;
                    if (fontAttrKey instanceof CSS.Attribute || fontAttrKey instanceof CssProperty) {
                        if (fontAttrKey == CSS.Attribute.FONT_SIZE) {
                            if (fontAttributes.getAttribute(fontAttrKey) == null)
                                continue;
                            String cssFontSize = fontAttributes.getAttribute(fontAttrKey).toString();
                            boolean s = !cssFontSize.endsWith(decodeString(""));
                            boolean t = !cssFontSize.endsWith(decodeString(""));
                            boolean u = s & t;
                            if (u) {
                                u = cssFontSize.endsWith(decodeString(""));
                            }
                            if (!u && !cssFontSize.endsWith("")
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))) {
                                if (Environment.fontPrefix.startsWith(decodeString(""))) {
                                    temp = temp + decodeString("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decodeString("") + "";
                                } else {
                                    temp = temp + decodeString("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decodeString("") + "";
                                }
                            } else {
                                temp = temp + decodeString("") + cssFontSize + "";
                            }
                            continue;
                        }
                        temp = temp+" "+fontAttrKey+""+fontAttributes.getAttribute(fontAttrKey)+"";
                        continue;
                    }
                    // plain html font attributes are dropped, the rest is kept on the font tag
                    if (fontAttrKey == HTML.Attribute.COLOR || fontAttrKey == HTML.Attribute.SIZE || fontAttrKey == HTML.Attribute.FACE)
                        continue;
                    if (fontAttrKey != RenderFlags.fontMarker)
                        newFontAttributes.addAttribute(fontAttrKey, fontAttributes.getAttribute(fontAttrKey));
                }
                if (!newFontAttributes.isEmpty())
                    attributes2.addAttribute(HTML.Tag.FONT, newFontAttributes);
                continue;
            }
            if (key != HTML.Tag.B && key != HTML.Tag.I && key != HTML.Tag.U) {
                if (key instanceof CssProperty)
                    continue;
                if (key instanceof String && (key.toString().equalsIgnoreCase(decodeString("")) || key.toString().equalsIgnoreCase(decodeString(""))))
                    continue;
                attributes2.addAttribute(key, attributes.getAttribute(key));
                continue;
            }
            if (attributes.getAttribute(key) != null && attributes.getAttribute(key) instanceof AttributeSet) {
                int cnt = ((AttributeSet) attributes.getAttribute(key)).getAttributeCount();
                if (cnt > 0) {
                    attributes2.addAttribute(key, attributes.getAttribute(key));
                }
            }
        }

        // As in convertStyles, with no declarations the mapped tags and FONT entries are the whole
        // result.
        if (temp.length() <= 0)
            return attributes2;

        if (!CssUtils.hasTag(attributes, HTML.Tag.CONTENT)) {
            if (attributes.getAttribute(HTML.Tag.SPAN) != null) {
                // For non-content elements the span is converted with convertStyles, not with the
                // font-tag strategy.
                MutableAttributeSet spanAttrs = convertStyles((MutableAttributeSet)attributes.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
                attributes2.addAttribute(HTML.Tag.SPAN, spanAttrs);
                attributes2.addAttribute(HTML.Attribute.STYLE, temp.trim());
                return attributes2;
            }
            if (temp.trim().equals(""))
                return attributes2;
            attributes2.addAttribute(HTML.Attribute.STYLE, temp.trim());
            return attributes2;
        }

        SimpleAttributeSet spanAttributes = new SimpleAttributeSet();
        spanAttributes.addAttribute(HTML.Attribute.STYLE, temp.trim());
        if (attributes.getAttribute(HTML.Tag.SPAN) != null) {
            // For content elements the span is converted recursively with this same font-tag
            // strategy.
            MutableAttributeSet spanAttrs = convertToFontTags((MutableAttributeSet)attributes.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
            if (spanAttrs.getAttribute(HTML.Attribute.STYLE) == null)
                spanAttributes.addAttributes(spanAttrs);
            else {
                String style = temp + "" + ((String)spanAttrs.getAttribute(HTML.Attribute.STYLE));
                spanAttributes.addAttributes(spanAttrs);
                spanAttributes.addAttribute(HTML.Attribute.STYLE, style.trim());
            }
            attributes2.addAttribute(HTML.Tag.SPAN, spanAttributes);
            return attributes2;
        }

        // without a span the collected style goes onto the font tag
        MutableAttributeSet fontAttributes = (MutableAttributeSet) attributes2.getAttribute(HTML.Tag.FONT);
        // A content element without a source span gets its declarations as STYLE on the FONT set,
        // created here if the loop wrote none.
        if (fontAttributes == null) {
            fontAttributes = new SimpleAttributeSet();
        }
        // Only the STYLE entry is merged, and it replaces any STYLE the FONT set already had.
        fontAttributes.addAttributes(spanAttributes);
        attributes2.addAttribute(HTML.Tag.FONT, fontAttributes);

        return attributes2;
    }

    /**
     * Static variant that needs no instance or document. Family, size and colour go to a FONT set
     * through applyFontAttribute, weight, style, decoration and vertical alignment become phrase
     * tags, other CSS entries are joined into a STYLE string, and remaining entries are copied.
     */
    public static MutableAttributeSet copyCharacterAttributes(AttributeSet attributes, MutableAttributeSet attributes2) {
        Object key;
        Object cssValue;
        if (attributes == null) {
            return attributes2;
        }
        Enumeration keysEnum = attributes.getAttributeNames();
        String temp = "";
        while (keysEnum.hasMoreElements()) {
            key = keysEnum.nextElement();

            // Only CSS.Attribute and CssProperty keys count as style here; special properties and
            // HTML attributes are not filtered out and fall through to the copying code below.
            if ( key instanceof CSS.Attribute || key instanceof CssProperty ) {
                if (key == CSS.Attribute.FONT_FAMILY || key == CSS.Attribute.FONT_SIZE || key == CSS.Attribute.COLOR) {
                    // Elements whose name is an HTML.UnknownTag get no family, size or colour at
                    // all.
                    if (attributes == null || attributes.getAttribute(StyleConstants.NameAttribute) instanceof HTML.UnknownTag)
                        continue;
                    // If the value is not repeated in a wrapping tag, or the source has no FONT
                    // set, the property is mapped onto the target's FONT set one entry at a time.
                    if (!containsInWrappingTag(attributes, key) || attributes.getAttribute(HTML.Tag.FONT) == null) {
                        // The cast requires the key to be a CSS.Attribute; a CssProperty key with
                        // one of these identities would fail here.
                        applyFontAttribute((CSS.Attribute) key, attributes, attributes2);
                        continue;
                    }
                    if (attributes.getAttribute(HTML.Tag.FONT) != null) {
                        // Otherwise the source FONT set is taken over whole, and it overwrites any
                        // FONT set applyFontAttribute built for earlier keys.
                        attributes2.addAttribute(HTML.Tag.FONT, attributes.getAttribute(HTML.Tag.FONT));
                        continue;
                    }
                    MutableAttributeSet spanAttributes = (MutableAttributeSet) ((AttributeSet) attributes.getAttribute(HTML.Tag.SPAN)).copyAttributes();
                    spanAttributes.addAttribute(key, attributes.getAttribute(key));

                    if (attributes2.getAttribute(HTML.Tag.SPAN) != null) {
                        spanAttributes.addAttributes((MutableAttributeSet) attributes2.getAttribute(HTML.Tag.SPAN));
                    }
                    attributes2.addAttribute(HTML.Tag.SPAN, spanAttributes);
                    continue;
                }
                // Any weight value other than the first keyword turns into B; unlike the instance
                // methods, no weight is ever written as a declaration.
                if (key == CSS.Attribute.FONT_WEIGHT) {
                    cssValue = attributes.getAttribute(CSS.Attribute.FONT_WEIGHT);
                    if (cssValue != null && !cssValue.toString().equals(decodeString("")))
                        addOrMergeAttributes(attributes2, HTML.Tag.B, SimpleAttributeSet.EMPTY);
                    continue;
                }
                // Requires a non-null value; a matching substring adds I.
                if (key == CSS.Attribute.FONT_STYLE) {
                    if (attributes.getAttribute(key).toString().indexOf(decodeString("")) >= 0)
                        addOrMergeAttributes(attributes2, HTML.Tag.I, SimpleAttributeSet.EMPTY);
                    continue;
                }
                // Only U and STRIKE can result here; no decoration text is written into the style
                // string.
                if (key == CSS.Attribute.TEXT_DECORATION) {
                    String decoration = attributes.getAttribute(key).toString();
                    if (decoration.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.U, SimpleAttributeSet.EMPTY);
                    if (decoration.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
                    continue;
                }
                if (key == CSS.Attribute.VERTICAL_ALIGN) {
                    String align = attributes.getAttribute(key).toString();
                    if (align.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
                    if (align.indexOf(decodeString("")) >= 0) addOrMergeAttributes(attributes2, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
                    continue;
                }
                // As in the other strategies, the value is stored under ALIGN only when the source
                // has an HTML ALIGN entry; otherwise it drops through to the style string below.
                if (key == CSS.Attribute.TEXT_ALIGN) {
                    if (attributes.isDefined(HTML.Attribute.ALIGN)) {
                        addOrMergeAttributes(attributes2, HTML.Attribute.ALIGN, attributes.getAttribute(key).toString());
                        continue;
                    }
                }

                cssValue = attributes.getAttribute(key);
                if (cssValue == null || cssValue.toString() == null)
                    continue;
                // The joining literal is inserted only between entries, so for two entries the
                // string is the first entry, the joiner, then the second, with no leading joiner
                // and no trimming.
                if (temp.length() > 0) temp += decodeString("");
                // Each entry is the key, the key/value literal and the value.
                if (attributes.getAttribute(key) != null) temp += key + decodeString("") + attributes.getAttribute(key);
                continue;
            }
            // A non-CSS key whose name equals this literal, ignoring case, is treated as a style
            // entry too.
            if (key.toString().equalsIgnoreCase(decodeString(""))) {
                if (temp.length() > 0) temp += decodeString("");
                if (attributes.getAttribute(key) != null) temp += key + decodeString("") + attributes.getAttribute(key);
                continue;
            }

            // A FONT set is copied across whole and unfiltered, unless the element is SCRIPT,
            // COMMENT or an unknown tag.
            if (key instanceof HTML.Tag && attributes.getAttribute(key) instanceof AttributeSet && key == HTML.Tag.FONT) {
                cssValue = attributes.getAttribute(StyleConstants.NameAttribute);
                if ((cssValue == HTML.Tag.SCRIPT) || (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.COMMENT) ||
                        attributes == null || (attributes.getAttribute(StyleConstants.NameAttribute) instanceof HTML.UnknownTag)) { // do not add attributes of UnknownTags
                    continue;
                }
                attributes2.addAttribute(HTML.Tag.FONT, attributes.getAttribute(key));
                continue;
            }
            // Any other key with a non-null value is copied as it is.
            cssValue = attributes.getAttribute(key);
            if (cssValue == null)
                continue;
            if (attributes.getAttribute(key).toString() != null)
                attributes2.addAttribute(key, attributes.getAttribute(key));
        }
        // Without style entries, the target gets no STYLE attribute.
        if (temp.length() <= 0)
            return attributes2;
        // Script elements never receive a STYLE attribute, even when style entries were collected.
        if (CssUtils.hasTag(attributes, HTML.Tag.SCRIPT))
            return attributes2;

        // STYLE is set on the element in every remaining case, even when a span also receives it
        // below.
        attributes2.addAttribute(HTML.Attribute.STYLE, temp);
        if (attributes2.getAttribute(HTML.Tag.SPAN) != null) {
            // A mutable SPAN set in the target gets the same text, and the method stops here.
            if (attributes2.getAttribute(HTML.Tag.SPAN) instanceof MutableAttributeSet) {
                ((MutableAttributeSet)attributes2.getAttribute(HTML.Tag.SPAN)).addAttribute(HTML.Attribute.STYLE, temp);
                return attributes2;
            }
        }
        // The CONTENT test here reads the target, not the source; a content target without a span
        // gets a new SPAN carrying the style.
        if (attributes2.getAttribute(HTML.Tag.SPAN) == null && CssUtils.hasTag(attributes2, HTML.Tag.CONTENT)) {
            SimpleAttributeSet spanAttributes = new SimpleAttributeSet();
            spanAttributes.addAttribute(HTML.Attribute.STYLE, temp);
            attributes2.addAttribute(HTML.Tag.SPAN, spanAttributes);
        }

        return attributes2;
    }

    /**
     *	Analyze CSS styles and apply the appropriate HTML attributes.
     */
    private static void applyFontAttribute(CSS.Attribute key, AttributeSet attributes, MutableAttributeSet attributes2) {
        // Creates the FONT set on demand and adds it to the target at once, so every later change
        // through fontAttrs is visible in the target.
        MutableAttributeSet fontAttrs = (MutableAttributeSet)attributes2.getAttribute(HTML.Tag.FONT);
        if (fontAttrs == null) {
            fontAttrs = new SimpleAttributeSet();
            attributes2.addAttribute(HTML.Tag.FONT, fontAttrs);
        }
        // The caller's key must have a non-null value, since toString is called on it.
        String cssValue = attributes.getAttribute(key).toString();
        if (key == CSS.Attribute.FONT_FAMILY) {
            fontAttrs.addAttribute(HTML.Attribute.FACE, cssValue);
        }
        else if (key == CSS.Attribute.FONT_SIZE) {
            // The suffix tests follow the same pattern as in the converters: a value that passes
            // them is parsed as a number, and any other value is stored as style text.
            boolean s = !cssValue.endsWith(decodeString(""));
            boolean t = !cssValue.endsWith(decodeString(""));
            boolean u = s & t;
            if (u) {
                u = cssValue.endsWith(decodeString(""));
            }
            if (!u && !cssValue.endsWith("")
                    && !cssValue.trim().equals(decodeString(""))
                    && !cssValue.trim().equals(decodeString(""))
                    && !cssValue.trim().equals(decodeString(""))
                    && !cssValue.trim().equals(decodeString(""))
                    && !cssValue.trim().equals(decodeString(""))
                    && !cssValue.trim().equals(decodeString(""))
                    && !cssValue.trim().equals(decodeString(""))) {
                // Any failure in parsing or in the size-index lookup is swallowed, so that key
                // adds nothing to the FONT set.
                try {
                    float floatSize = Float.parseFloat(cssValue);
                    // Parsed sizes below 8 become a SIZE attribute, for example 5 gives either
                    // sizeIndexFloor(5.0) or the text 5, depending on the prefix test. 8 and above
                    // become style text instead.
                    if (floatSize < 8f) {
                        if (Environment.fontPrefix.startsWith(decodeString("")))
                            fontAttrs.addAttribute(HTML.Attribute.SIZE, new StringBuffer().append(HtmlCssStyleSheet.sizeIndexFloor(Float.parseFloat(cssValue))).append("").toString());
                        else
                            fontAttrs.addAttribute(HTML.Attribute.SIZE, cssValue);
                    }
                    else if (fontAttrs.getAttribute(HTML.Attribute.STYLE) != null && fontAttrs.isDefined(HTML.Attribute.STYLE)) {
                        // With a STYLE already present, the size is appended to it; the ending
                        // test chooses which pair of separators wraps the value.
                        String style = fontAttrs.getAttribute(HTML.Attribute.STYLE).toString();
                        String add;
                        if (style.trim().endsWith("")) {
                            add = new StringBuffer().append(style).append(decodeString("")).append(cssValue).append(decodeString("")).toString();
                        }
                        else {
                            add = new StringBuffer().append(style).append(decodeString("")).append(cssValue).append(decodeString("")).toString();
                        }
                        fontAttrs.addAttribute(HTML.Attribute.STYLE, add);
                    }
                    else {
                        // Without an existing STYLE, a new one holding only this size is written.
                        fontAttrs.addAttribute(HTML.Attribute.STYLE, new StringBuffer().append(decodeString("")).append(cssValue).append(decodeString("")).toString());
                    }
                }
                catch (Throwable e) { }
            }
            else if (fontAttrs.getAttribute(HTML.Attribute.STYLE) != null && fontAttrs.isDefined(HTML.Attribute.STYLE)) {
                // For values that are not parsed, the size is appended to an existing STYLE only
                // if that exact prefix-and-value text is not already in it, so repeated calls do
                // not duplicate it.
                String style = fontAttrs.getAttribute(HTML.Attribute.STYLE).toString();
                if (style.indexOf(new StringBuffer().append(decodeString("")).append(cssValue).toString()) == -1) {
                    fontAttrs.addAttribute(HTML.Attribute.STYLE, style.trim().endsWith("") ? new StringBuffer().append(style).append(decodeString("")).append(cssValue).toString() : new StringBuffer().append(style).append(decodeString("")).append(cssValue).toString());
                }
            }
            else {
                // Otherwise the value starts a new STYLE.
                fontAttrs.addAttribute(HTML.Attribute.STYLE, new StringBuffer().append(decodeString("")).append(cssValue).toString());
            }
        }
        else if (key == CSS.Attribute.COLOR) {
            // Colour keeps its text and goes to COLOR on the FONT set.
            fontAttrs.addAttribute(HTML.Attribute.COLOR, cssValue);
        }
        else if (key == CSS.Attribute.BACKGROUND_COLOR) {
            fontAttrs.addAttribute(CSS.Attribute.BACKGROUND_COLOR, cssValue);
        }

        // The marker below is copied only when the source has a FONT set of its own.
        if (attributes.getAttribute(HTML.Tag.FONT) == null)
            return;

        //copy also the marker attribute of the original font tag
        if (((AttributeSet)attributes.getAttribute(HTML.Tag.FONT)).getAttribute(RenderFlags.fontMarker) != null)
            fontAttrs.addAttribute(RenderFlags.fontMarker, ((AttributeSet)attributes.getAttribute(HTML.Tag.FONT)).getAttribute(RenderFlags.fontMarker));
    }

    //handle styles as inline styles
    public MutableAttributeSet convertInlineStyles(AttributeSet attributes, MutableAttributeSet attributes2) {
        // Unlike convertStyles, no CSS entry is turned into a phrase tag: every style key other
        // than font size goes straight into the declaration string, which is placed as in
        // convertStyles.
        Object key;
        Object cssValue;
        if (attributes == null) {
            return attributes2;
        }
        Enumeration keysEnum = attributes.getAttributeNames();
        String temp = "";
        while (keysEnum.hasMoreElements()) {
            key = keysEnum.nextElement();
            if (key instanceof SpecialCssProperty) { // special fake css property
                continue;
            }
            // Weight, font style, decoration, vertical alignment and text alignment all reach the
            // generic path below, so values such as bold stay as CSS text.
            if (key instanceof CSS.Attribute || key instanceof CssProperty || CssHelperBridge.isHtmlAttribute(key)) {
                // Font size gets the same tests and resolution as in convertStyles, and this path
                // also needs document.
                if (key == CSS.Attribute.FONT_SIZE) {
                    if (attributes.getAttribute(key) == null)
                        continue;
                    String cssFontSize = attributes.getAttribute(key).toString();
                    boolean s = !cssFontSize.endsWith(decodeString(""));
                    boolean t = !cssFontSize.endsWith(decodeString(""));
                    boolean u = s & t;
                    if (u) {
                        u = cssFontSize.endsWith(decodeString(""));
                    }
                    if (!u && !cssFontSize.endsWith(decodeString("")) && !cssFontSize.endsWith("")
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))) {
                        if (Environment.fontPrefix.startsWith(decodeString(""))) {
                            temp = temp + decodeString("") + document.getStyleSheet().getFont(attributes).getSize() + decodeString("") + "";
                        } else {
                            temp = temp + decodeString("") + document.getStyleSheet().getFont(attributes).getSize() + decodeString("") + "";
                        }
                    } else {
                        temp = temp + decodeString("") + cssFontSize + "";
                    }
                    continue;
                }
                // Null values and values with empty text are skipped; every other value is
                // appended as a declaration.
                cssValue = attributes.getAttribute(key);
                if (cssValue == null || cssValue.toString() == null)
                    continue;
                if (attributes.getAttribute(key).toString().equals(""))
                    continue;
                temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                continue;
            }
            // A nested FONT set is rebuilt the same way as in convertStyles: its CSS entries join
            // the string, HTML font attributes and the marker are dropped, and the rest is kept.
            if (key == HTML.Tag.FONT && attributes.getAttribute(key) != null && attributes.getAttribute(key) instanceof AttributeSet) { // font tag
                AttributeSet fontAttributes = (AttributeSet)attributes.getAttribute(key);
                SimpleAttributeSet newFontAttributes = new SimpleAttributeSet();

                Enumeration fontAttrKeys = fontAttributes.getAttributeNames();
                while (fontAttrKeys.hasMoreElements()) {
                    Object fontAttrKey = fontAttrKeys.nextElement();

                    if (fontAttrKey instanceof SpecialCssProperty)
                        continue;
                    if (fontAttrKey instanceof CSS.Attribute || fontAttrKey instanceof CssProperty) {
                        if (fontAttrKey == CSS.Attribute.FONT_SIZE) {
                            if (fontAttributes.getAttribute(fontAttrKey) == null)
                                continue;
                            String cssFontSize = fontAttributes.getAttribute(fontAttrKey).toString();
                            boolean s = !cssFontSize.endsWith(decodeString(""));
                            boolean t = !cssFontSize.endsWith(decodeString(""));
                            boolean u = s & t;
                            if (u) {
                                u = cssFontSize.endsWith(decodeString(""));
                            }
                            if (!u && !cssFontSize.endsWith("")
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))
                                    && !cssFontSize.trim().equals(decodeString(""))) {
                                if (Environment.fontPrefix.startsWith(decodeString(""))) {
                                    temp = temp + decodeString("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decodeString("") + "";
                                } else {
                                    temp = temp + decodeString("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decodeString("") + "";
                                }
                            } else {
                                temp = temp + decodeString("") + cssFontSize + "";
                            }
                            continue;
                        }
                        temp = temp+" "+fontAttrKey+""+fontAttributes.getAttribute(fontAttrKey)+"";
                        continue;
                    }
                    // plain html font attributes are dropped, the rest is kept on the font tag
                    if (fontAttrKey == HTML.Attribute.COLOR || fontAttrKey == HTML.Attribute.SIZE || fontAttrKey == HTML.Attribute.FACE)
                        continue;
                    if (fontAttrKey != RenderFlags.fontMarker)
                        newFontAttributes.addAttribute(fontAttrKey, fontAttributes.getAttribute(fontAttrKey));
                }
                if (!newFontAttributes.isEmpty())
                    attributes2.addAttribute(HTML.Tag.FONT, newFontAttributes);
                continue;
            }
            if (key != HTML.Tag.B && key != HTML.Tag.I && key != HTML.Tag.U) {
                if (key instanceof CssProperty)
                    continue;
                if (key instanceof String && (key.toString().equalsIgnoreCase(decodeString("")) || key.toString().equalsIgnoreCase(decodeString(""))))
                    continue;
                attributes2.addAttribute(key, attributes.getAttribute(key));
                continue;
            }
            if (attributes.getAttribute(key) != null && attributes.getAttribute(key) instanceof AttributeSet) {
                int cnt = ((AttributeSet) attributes.getAttribute(key)).getAttributeCount();
                if (cnt > 0) {
                    attributes2.addAttribute(key, attributes.getAttribute(key));
                }
            }
        }

        // With no declarations, the source SPAN stays as copied and no STYLE is added.
        if (temp.length() <= 0)
            return attributes2;

        if (!CssUtils.hasTag(attributes, HTML.Tag.CONTENT)) {
            if (attributes.getAttribute(HTML.Tag.SPAN) != null) {
                // The nested span is converted with convertStyles, so phrase tags can still appear
                // inside it even on the inline path.
                MutableAttributeSet spanAttrs = convertStyles((MutableAttributeSet)attributes.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
                attributes2.addAttribute(HTML.Tag.SPAN, spanAttrs);
                attributes2.addAttribute(HTML.Attribute.STYLE, temp.trim());
                return attributes2;
            }
            if (temp.trim().equals("")) {
                return attributes2;
            }
            attributes2.addAttribute(HTML.Attribute.STYLE, temp.trim());
            return attributes2;
        }

        //add span for content
        SimpleAttributeSet spanAttributes = new SimpleAttributeSet();
        // Content elements get their declarations on a SPAN instead of the element itself.
        spanAttributes.addAttribute(HTML.Attribute.STYLE, temp.trim());
        if (attributes.getAttribute(HTML.Tag.SPAN) != null) {
            // The span's converted style, if any, follows the element's declarations in one
            // combined string.
            MutableAttributeSet spanAttrs = convertStyles((MutableAttributeSet)attributes.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
            if (spanAttrs.getAttribute(HTML.Attribute.STYLE) == null)
                spanAttributes.addAttributes(spanAttrs);
            else {
                String style = temp + "" + ((String)spanAttrs.getAttribute(HTML.Attribute.STYLE));
                spanAttributes.addAttributes(spanAttrs);
                spanAttributes.addAttribute(HTML.Attribute.STYLE, style.trim());
            }
            attributes2.addAttribute(HTML.Tag.SPAN, spanAttributes);
            return attributes2;
        }

        attributes2.addAttribute(HTML.Tag.SPAN, spanAttributes);
        return attributes2;
    }

    /**
     * Gathers the element's CSS.Attribute entries and any CSS entries inside its FONT set into a
     * SPAN set in attributes2. Other entries are copied without the filtering the converters use,
     * and the source FONT set is not copied at all.
     */
    private void addStyleSpan(AttributeSet attributes, MutableAttributeSet attributes2) {
        Object key;
        Object cssValue;
        if (attributes == null) {
            return;
        }
        Enumeration keysEnum = attributes.getAttributeNames();
        String temp = "";
        while (keysEnum.hasMoreElements()) {
            key = keysEnum.nextElement();

            // Only CSS.Attribute keys count here; CssProperty, special properties and HTML
            // attributes fall through to being copied as ordinary entries.
            if (key instanceof CSS.Attribute) {
                if (key == CSS.Attribute.FONT_SIZE) {
                    if (attributes.getAttribute(key) == null)
                        continue;
                    String cssFontSize = attributes.getAttribute(key).toString();
                    boolean s = !cssFontSize.endsWith(decodeString(""));
                    boolean t = !cssFontSize.endsWith(decodeString(""));
                    boolean u = s & t;
                    if (u) {
                        u = cssFontSize.endsWith(decodeString(""));
                    }
                    if (!u && !cssFontSize.endsWith(decodeString("")) && !cssFontSize.endsWith("")
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))
                            && !cssFontSize.trim().equals(decodeString(""))) {
                        if (Environment.fontPrefix.startsWith(decodeString(""))) {
                            // Resolving through the stylesheet needs document to be set, as in the
                            // converters.
                            temp = temp + decodeString("") + document.getStyleSheet().getFont(attributes).getSize() + decodeString("") + "";
                        } else {
                            temp = temp + decodeString("") + document.getStyleSheet().getFont(attributes).getSize() + decodeString("") + "";
                        }
                    } else {
                        temp = temp + decodeString("") + cssFontSize + "";
                    }
                    continue;
                }
                cssValue = attributes.getAttribute(key);
                if (cssValue == null || cssValue.toString() == null)
                    continue;
                if (attributes.getAttribute(key).toString().equals(""))
                    continue;
                temp = temp+" "+key+""+attributes.getAttribute(key)+"";
                continue;
            }

            // Only the CSS entries of the FONT set are read; the FONT entry itself is never put
            // into the target.
            if (key == HTML.Tag.FONT && attributes.getAttribute(key) != null && attributes.getAttribute(key) instanceof AttributeSet) {
                AttributeSet fontAttributes = (AttributeSet)attributes.getAttribute(key);
                Enumeration fontAttrKeys = fontAttributes.getAttributeNames();
                while (fontAttrKeys.hasMoreElements()) {
                    Object fontAttrKey = fontAttrKeys.nextElement();
                    // Non-CSS entries of the FONT set are ignored here rather than kept.
                    if (!(fontAttrKey instanceof CSS.Attribute))
                        continue;
                    if (fontAttrKey == CSS.Attribute.FONT_SIZE) {
                        if (fontAttributes.getAttribute(fontAttrKey) == null)
                            continue;
                        String cssFontSize = fontAttributes.getAttribute(fontAttrKey).toString();
                        boolean s = !cssFontSize.endsWith(decodeString(""));
                        boolean t = !cssFontSize.endsWith(decodeString(""));
                        boolean u = s & t;
                        if (u) {
                            u = cssFontSize.endsWith(decodeString(""));
                        }
                        if (!u && !cssFontSize.endsWith("")
                                && !cssFontSize.trim().equals(decodeString(""))
                                && !cssFontSize.trim().equals(decodeString(""))
                                && !cssFontSize.trim().equals(decodeString(""))
                                && !cssFontSize.trim().equals(decodeString(""))
                                && !cssFontSize.trim().equals(decodeString(""))
                                && !cssFontSize.trim().equals(decodeString(""))
                                && !cssFontSize.trim().equals(decodeString(""))) {
                            if (Environment.fontPrefix.startsWith(decodeString(""))) {
                                temp = temp + decodeString("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decodeString("") + "";
                            } else {
                                temp = temp + decodeString("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decodeString("") + "";
                            }
                        } else {
                            temp = temp + decodeString("") + cssFontSize + "";
                        }
                        continue;
                    }
                    temp = temp+" "+fontAttrKey+""+fontAttributes.getAttribute(fontAttrKey)+"";
                }
                continue;
            }

            if (key != HTML.Tag.B && key != HTML.Tag.I && key != HTML.Tag.U) {
                attributes2.addAttribute(key, attributes.getAttribute(key));
                continue;
            }
            if (attributes.getAttribute(key) != null && attributes.getAttribute(key) instanceof AttributeSet) {
                int cnt = ((AttributeSet) attributes.getAttribute(key)).getAttributeCount();
                if (cnt > 0) {
                    attributes2.addAttribute(key, attributes.getAttribute(key));
                }
            }
        }

        // The collected text is stored untrimmed, and only inside a SPAN, never on the element
        // itself.
        if (temp.length() > 0) {
            SimpleAttributeSet spanAttributes = new SimpleAttributeSet();
            spanAttributes.addAttribute(HTML.Attribute.STYLE, temp);
            if (attributes.getAttribute(HTML.Tag.SPAN) != null) {
                // The source span's entries are merged after STYLE is set, so a STYLE in that span
                // replaces the collected text.
                spanAttributes.addAttributes(((MutableAttributeSet)attributes.getAttribute(HTML.Tag.SPAN)).copyAttributes());
                attributes2.addAttribute(HTML.Tag.SPAN, spanAttributes);
                return;
            }

            attributes2.addAttribute(HTML.Tag.SPAN, spanAttributes);
        }
    }

    /**
     * Adds name only when it is absent or holds the shared empty set; an existing mutable set is
     * merged with an AttributeSet value, and any other existing value is left alone. Example:
     * ALIGN holding a string keeps it when a second string arrives, while B holding EMPTY is
     * simply set to the new value.
     */
    private static void addOrMergeAttributes(MutableAttributeSet attributes, Object name, Object value) {
        Object currentNode = attributes.getAttribute(name);
        // Testing for EMPTY by identity lets repeated tag additions with the empty set overwrite
        // each other harmlessly.
        if (currentNode == null || currentNode == SimpleAttributeSet.EMPTY) {
            attributes.addAttribute(name, value);
            return;
        }
        // A non-mutable existing value cannot be merged into, so it stays as it is.
        if (!(currentNode instanceof MutableAttributeSet)) {
            return;
        }
        // Scalar values are never merged and never replace an existing non-empty entry.
        if (!(value instanceof AttributeSet)) {
            return;
        }
        ((MutableAttributeSet)currentNode).addAttributes((AttributeSet)value);
        return;
    }

    /**
     * Transforms each character by exclusive-or with a key that repeats every five positions;
     * applying it twice to a string gives the original back, and an empty input gives an empty
     * result.
     */
    private static String decodeString(String source) {
        //decode
        char cArray[] = source.toCharArray();
        // The output always has the same length as the input, since each character is transformed
        // in place.
        int size = cArray.length;
        for (int i = 0; i<size; i++) {
            int hash = 0;
            // The key depends only on the character's position modulo five, not on the text before
            // it.
            switch (i%5) {
            case (0):
                hash = 49;    // 1
                break;
            case (1):
                hash = 25;
                break;
            case (2):
                hash = 0x57;  // W
                break;
            case (3):
                hash = 0x77;  // w
                break;
            default:
                hash = 0x59;  // Y
            }
            // The exclusive-or is done on the int value and cast back to char, so only the low
            // bits of the key take part.
            cArray[i] = (char)(cArray[i]^hash);
        }
        return new String(cArray);
    }
}
