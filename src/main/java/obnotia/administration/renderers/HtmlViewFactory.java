/*
 * Maps each element of a Swing HTML document to the View that draws it, acting as the editor kit's
 * view factory. create reads the element's tag and gives inline elements, forms, objects and
 * images their views first. For other block tags, two system properties and the
 * StyleDefaults.enhancedViews flag choose between two tag-to-view tables. Tags neither table
 * handles fall to shared rules for tables, hidden head and script tags, spans, comments, unknown
 * tags looked up in CustomTagRegistry, and form controls. Anything left goes to the HTMLFactory
 * default, and if that throws, the element gets a HiddenTagView; property keys and matched values
 * pass through decryptString.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.ObjectView;

public class HtmlViewFactory extends HTMLEditorKit.HTMLFactory {

    /**
     * Root that appendNewView adds a child to; while it is null, appendNewView returns without
     * doing anything.
     */
    View rootView;
    boolean debugMode = false;
    java.util.Vector pendingViews = new Vector();
    /**
     * While true, isInlineElement answers false for every element, so CssUtils is not asked and
     * create never takes its early InlineView path.
     */
    boolean useDefaultViews = true;
    
    boolean active = false;
    
    boolean isInlineElement(Element element) {
        return useDefaultViews ? false : CssUtils.isInlineElement(element);
    }    

    private void appendNewView() {
        if (rootView == null) {
            return;
        }
        javax.swing.text.View parent = rootView.getParent();
        // Builds a TableBorderView over the root's own element, passing the root and true, and
        // appends it as the root's last child.
        TableBorderView newView = new TableBorderView(rootView.getElement(), rootView, true);
        rootView.append(newView);
    }
    
    @Override
    public View create(Element element) {
        // Parsed elements store an HTML.Tag here; for any other value every tag rule below is
        // skipped and the default factory decides.
        Object objNodeName = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
        // the runtime properties choose which set of block views is used
        String buildNumber = null;
        String versionNo = null;
        // A lookup can throw, for example a SecurityException when property access is refused; the
        // value then stays null and both property-dependent tables below are skipped.
        try {        
            buildNumber = System.getProperty(decryptString(""));
            versionNo = System.getProperty(decryptString(""));
        }
        catch (Throwable e) {
            // skip this
        }
        if (objNodeName instanceof HTML.Tag) {
            HTML.Tag nodeName = (HTML.Tag)objNodeName;
            
            // This test runs before any tag test, so an element judged inline gets an InlineView
            // whatever its tag.
            if (isInlineElement(element)) {
                return new InlineView(element);
            }
            
            Object name = nodeName;
            if (name == HTML.Tag.FORM) {
                return new CssBlockView(element, View.Y_AXIS);
            }
            // An OBJECT or APPLET gets an ObjectView whether or not its type attribute matches the
            // compared value.
            if (name == HTML.Tag.OBJECT || name == HTML.Tag.APPLET) {
                Object objectType = element.getAttributes().getAttribute(decryptString(""));
                if (objectType != null && objectType.toString().equalsIgnoreCase(decryptString(""))) {
                    return new ObjectView(element);
                }
                return new ObjectView(element);
            }
            if (name == HTML.Tag.IMG) {
                return new ImageView(element);
            }
            // First table: it needs both properties set, the build property not starting with the
            // compared prefix, and enhancedViews on. A tag not matched here drops through to the
            // shared rules further down.
            if (buildNumber != null && versionNo != null && !buildNumber.startsWith(decryptString("")) && StyleDefaults.enhancedViews) {
                if (name == HTML.Tag.IMPLIED) {
                    // The cast requires the white-space attribute to be a String or absent.
                    String ws = (String)element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    // A matching white-space value keeps the default implied-paragraph view; any
                    // other value, or none, gives an InsetView.
                    if (ws != null && ws.equals(decryptString(""))) {
                        return super.create(element);
                    }
                    return new InsetView(element);
                }
                else if (
                    name == HTML.Tag.P
                    || name == HTML.Tag.H1
                    || name == HTML.Tag.H2
                    || name == HTML.Tag.H3
                    || name == HTML.Tag.H4
                    || name == HTML.Tag.H5
                    || name == HTML.Tag.H6
                    || name == HTML.Tag.DT
                        ) {
                            return new InsetView(element);
                }
                else if (name == HTML.Tag.BR) {
                    return super.create(element);
                }
                else if (name == HTML.Tag.HR) {
                    return new RuleView(element);
                }
                else if (name == HTML.Tag.BODY) {
                    return super.create(element);
                }
                else if (name == HTML.Tag.CONTENT) {
                    return new InlineView(element);
                }
                else if (name == HTML.Tag.HTML) {
                    return new CssBlockView(element, View.Y_AXIS);
                }
                
                else if (name == HTML.Tag.OL || name == HTML.Tag.UL) {
                    return super.create(element);
                }
                else if (name == HTML.Tag.A
                    && CssUtils.getStyleValue(element, CSS.Attribute.DISPLAY) != null
                    && CssUtils.getStyleValue(element, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(decryptString(""))) {
                    return new InsetView(element);
                }
                else if (name == HTML.Tag.LI
                    || name == HTML.Tag.CENTER
                    || name == HTML.Tag.DL
                    || name == HTML.Tag.DD
                    || name == HTML.Tag.DIV
                    || name == HTML.Tag.BLOCKQUOTE
                    || name == HTML.Tag.PRE
                    || name == HTML.Tag.FORM
                    || nodeName.toString().equalsIgnoreCase(decryptString(""))
                    ) {
                    Object listStyleType = element.getAttributes().getAttribute(decryptString(""));
                    // Both outcomes of this list-style check return a CssBlockView, so the result
                    // for these tags is the same either way.
                    if (listStyleType != null && element.getAttributes().isDefined(decryptString(""))) {
                        Object type = element.getAttributes().getAttribute(decryptString(""));
                        if (type.equals(decryptString(""))) {
                            return new CssBlockView(element, View.Y_AXIS);
                        }
                    }
                    return new CssBlockView(element, View.Y_AXIS);
                }
                else if (nodeName.toString().equalsIgnoreCase(decryptString(""))) {
                    return new CssBlockView(element, View.Y_AXIS);
                }
                else if (nodeName == HTML.Tag.FRAME) {
                    return new FrameView(element);
                }
                else if (nodeName == HTML.Tag.FRAMESET) {
                    // A FRAMESET with ROWS or COLS uses the default frameset view; with neither,
                    // it continues to the shared rules and then reaches the default factory.
                    if (element.getAttributes().isDefined(HTML.Attribute.ROWS)) {
                        return super.create(element);
                    }
                    else if (element.getAttributes().isDefined(HTML.Attribute.COLS)) {
                        return super.create(element);
                    }
                }
            }
            else if (buildNumber != null && versionNo != null && buildNumber.startsWith(decryptString(""))) {
                if (name == HTML.Tag.IMPLIED) {
                    String ws = (String)element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if (ws != null && ws.equals(decryptString(""))) {
                        return super.create(element);
                    }
                    return new InsetView(element);
                }
                else if (
                    name == HTML.Tag.P
                    || name == HTML.Tag.H1
                    || name == HTML.Tag.H2
                    || name == HTML.Tag.H3
                    || name == HTML.Tag.H4
                    || name == HTML.Tag.H5
                    || name == HTML.Tag.H6
                    || name == HTML.Tag.DT
                        ) {
                    return new InsetView(element);
                }
                else if (name == HTML.Tag.FORM) {
                    return new CssBlockView(element, View.Y_AXIS);
                }
               else if (name == HTML.Tag.OL || name == HTML.Tag.UL) {
                   return super.create(element);
               }
            }
            // Shared rules, reached whenever neither table returned; a table always gets an
            // HtmlTableView here regardless of the properties.
            if (name == HTML.Tag.TABLE) {
                return new HtmlTableView(element, false);
            }
            else if (name == HTML.Tag.TITLE
                    || name == HTML.Tag.META
                    || name == HTML.Tag.LINK
                    || name == HTML.Tag.STYLE
                    || name == HTML.Tag.SCRIPT
                    || name == HTML.Tag.AREA
                    || name == HTML.Tag.MAP
                    || name == HTML.Tag.PARAM
                    || name == HTML.Tag.APPLET
                    ) {
                // Head metadata, scripts, image maps and params get a view that keeps them out of
                // the rendered page.
                return new HiddenTagView(element);
            }
            else if (name == HTML.Tag.SPAN) {
                return new InlineView(element);
            }
            else if (
                name == HTML.Tag.CONTENT
              ) {
                return new InlineView(element);
            }
            else if (
                name == HTML.Tag.COMMENT
              ) {
                return new HiddenTagView(element);
            }
            else if (nodeName instanceof HTML.UnknownTag) {
                // The registry maps tag names to Boolean values. A name that is not registered
                // hides the element, and true forces a block view; the cast expects Boolean
                // values.
                Boolean forceUse = (Boolean)CustomTagRegistry.getKnownTags().get(nodeName.toString());
                if (forceUse == null) {
                    return new HiddenTagView(element);
                }
                else if (forceUse.booleanValue()) {
                    return new CssBlockView(element, View.Y_AXIS);
                }
                // When the registry gives false, every remaining path returns a CssBlockView, so
                // allowsUnknown, the tag-map entry and the name comparison all lead to the same
                // view.
                String nname = (String)CustomTagRegistry.getTagMap().get(nodeName.toString());
                if (CustomTagRegistry.allowsUnknown()) {
                    return new CssBlockView(element, View.Y_AXIS);
                }
                if (nname == null) {
                    return new CssBlockView(element, View.Y_AXIS);
                }
                if (nname.equals(decryptString(""))
                    || nname.equals(decryptString(""))
                        ) {
                    return new CssBlockView(element, View.Y_AXIS);
                }
                return new CssBlockView(element, View.Y_AXIS);
            }
            
            else if (name == HTML.Tag.INPUT
                    || name == HTML.Tag.SELECT
                    || name == HTML.Tag.TEXTAREA
                    ) {
                // Form controls share one view type whether they are input, select or textarea.
                return new FormControlView(element);
            }
        }
        
        
        // Fallback for non-Tag names and unmatched tags; catching Throwable means a failure in the
        // default factory yields a hidden element instead of stopping layout.
        try {
            return super.create(element);
        }
        catch (Throwable e) {
            return new HiddenTagView(element);
        }
    }
    
    /**
     * XORs each character with a key picked by its position modulo 5, so the key pattern repeats
     * every five characters and the length is kept. Because XOR undoes itself, passing the output
     * back in returns the input.
     */
    private static String decryptString(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i<c.length; i++) {
            c[i] = (char)(c[i] ^ ((i%5 == 0) ? 0x24 : ((i%5 == 1) ? 0x6b : ((i%5 == 2) ? 0x7a : ((i%5 == 3) ? 0x17 : 0x17 )))));
        }
        return new String(c);
    }
}
