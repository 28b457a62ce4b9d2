/*
 * Extends the Swing HTML reader so that parsed HTML fills a RenderFlags document (the owner) with
 * element specs and owner state. The constructors register custom tag actions, and
 * registerTagActions adds one action per entry of CustomTagRegistry. Each parser callback
 * (handleStartTag, handleSimpleTag, handleText, handleComment, handleEndTag) updates boolean state
 * flags and then either delegates to the base reader or diverts the data. STYLE text goes to the
 * stylesheet, LINK tags import stylesheets, MAP and AREA build image maps, and late comments go to
 * a document property. The static accessors at the end give the tag action classes, which receive
 * this reader, access to protected reader state. Most branches depend on RenderFlags.legacy, which
 * is read afresh on each call.
 */
package obnotia.administration.renderers;

import java.awt.font.TextAttribute;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * HTML reader that registers the editor's own tag actions and handles
 * style, link, image map and comment content.
 */
public class StyledHtmlReader
    extends HTMLDocument.HTMLReader
{
    /**
     * Cleared, together with inRawText, each time addContent or addSpecialElement runs.
     */
    boolean inCharContent;
    boolean inRawText;
    AttributeSet blockAttrs;
    /**
     * True while the innermost open block is an IMPLIED or P element: blockOpen sets it and
     * blockClose clears it when such a block closes. handleStartTag and blockClose consult it
     * before adding an implied paragraph or a padding space.
     */
    boolean inParagraph;
    /**
     * Tag of the most recently closed block; blockClose uses it to add a break when a DIV, BODY,
     * TD or LI closes right after a DIV or TABLE.
     */
    HTML.Tag lastTag;
    boolean inBody;
    boolean inHead;
    /**
     * Read by handleStartTag: after an H1 or DIV start outside a paragraph, a true value makes it
     * push an implied paragraph start spec.
     */
    boolean inHeaderTag;
    /**
     * Set when BODY or HTML ends; after that, handleComment stores comments in a document property
     * instead of passing them to the base reader.
     */
    boolean inHeadSection;
    /**
     * Copy of the attributes of the last simple tag passed to the base reader, paired with
     * lastSimpleTag; the next simple tag may take its CSS width and height from it.
     */
    AttributeSet lastSimpleAttrs;
    HTML.Tag lastSimpleTag;
    /**
     * Length of the array given to the last addContent call, not the count of characters added.
     */
    int contentLength;
    /**
     * True between a STYLE start tag and its end tag; handleText then sends the text to the
     * owner's stylesheet as a rule.
     */
    boolean inStyleElement;
    /**
     * Set by a COMMENT start tag and cleared by a COMMENT end tag; while set, handleText drops
     * text if the owner skips hidden content.
     */
    boolean inScriptElement;
    /**
     * When set, blockOpen adds four extra attributes to each block it opens; addSpecialElement
     * clears it after every special element.
     */
    boolean inSpecialElement;
    /** The STYLE attribute of the tag being handled, read by the tag actions. */
    String styleValue;
    /**
     * Document being filled; it supplies the stylesheet, base URL, image maps, link list and
     * properties, and the fontFamily, breakOnBlock and skipHidden settings read by the callbacks.
     */
    private final RenderFlags owner;

    /**
     * Reader for a whole document read in at pos: zero pops, zero pushes and no insert tag, so the
     * base reader starts no particular tag.
     */
    public StyledHtmlReader(RenderFlags owner, int pos)
    {
        // The base reader is an inner class of HTMLDocument, so the owner must be qualified for
        // the reader to be bound to that document.
        owner.super(pos, 0, 0, null);
        this.owner = owner;
        inParagraph = false;
        lastTag = null;
        inBody = false;
        inHead = false;
        inHeaderTag = false;
        inHeadSection = false;
        contentLength = 0;
        inStyleElement = false;
        inScriptElement = false;
        inSpecialElement = false;
        // A later registration for the same tag replaces an earlier one, so OBJECT registered here
        // ends up with the TagDelegate set in registerTagActions.
        registerTag(HTML.Tag.A, new AnchorTagAction(this));
        registerTag(HTML.Tag.U, new UnderlineTagAction(this));
        registerTag(HTML.Tag.B, new BoldTagAction(this));
        registerTag(HTML.Tag.I, new ItalicTagAction(this));
        registerTag(HTML.Tag.S, new StrikeTagAction(this));
        registerTag(HTML.Tag.SPAN, new GenericTagAction(this));
        registerTag(HTML.Tag.FONT, new FontTagAction(this));
        registerTag(HTML.Tag.PARAM, new HTMLDocument.HTMLReader.SpecialAction());
        registerTag(HTML.Tag.OBJECT, new SpecialTagAction(this));
        registerTag(CustomTag.defaultTag, new HTMLDocument.HTMLReader.CharacterAction());
        registerTag(CustomTag.fallbackTag, new HTMLDocument.HTMLReader.CharacterAction());
        // Must come after the registrations above so that its entries take precedence over them.
        registerTagActions();
    }

    /**
     * Reader for inserting HTML at pos, where popDepth and pushDepth are the element end and start
     * counts the base reader emits before the insertion. In legacy mode only FONT and A get custom
     * actions, and U is only registered when Environment.underlineSupported is set.
     */
    public StyledHtmlReader(RenderFlags owner, int pos, int popDepth, int pushDepth, HTML.Tag insertTag)
    {
        owner.super(pos, popDepth, pushDepth, insertTag);
        this.owner = owner;
        inParagraph = false;
        lastTag = null;
        inBody = false;
        inHead = false;
        inHeaderTag = false;
        inHeadSection = false;
        contentLength = 0;
        inStyleElement = false;
        inScriptElement = false;
        inSpecialElement = false;
        registerTag(HTML.Tag.FONT, new FontTagAction(this));
        registerTag(HTML.Tag.A, new AnchorTagAction(this));

        if (!RenderFlags.legacy)
        {
            if (Environment.underlineSupported)
            {
                registerTag(HTML.Tag.U, new UnderlineTagAction(this));
            }

            registerTag(HTML.Tag.B, new BoldTagAction(this));
            registerTag(HTML.Tag.I, new ItalicTagAction(this));
            registerTag(HTML.Tag.S, new StrikeTagAction(this));
            registerTag(HTML.Tag.SPAN, new GenericTagAction(this));
            registerTag(HTML.Tag.PARAM, new HTMLDocument.HTMLReader.SpecialAction());
            registerTag(HTML.Tag.OBJECT, new SpecialTagAction(this));
            registerTag(CustomTag.defaultTag, new HTMLDocument.HTMLReader.CharacterAction());
            registerTag(CustomTag.fallbackTag, new HTMLDocument.HTMLReader.CharacterAction());
            registerTagActions();
        }
    }

    /**
     * Registers block and generic actions for a fixed set of unknown tags, then walks the
     * registry's known tags and picks a special, block or inline action for each one by flag and
     * mapping.
     */
    void registerTagActions()
    {
        boolean localLegacy = RenderFlags.legacy;
        // Each UnknownTag is matched by name, so these tags are handled by the plain base
        // BlockAction.
        registerTag(new HTML.UnknownTag(decodeString("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new HTML.UnknownTag(decodeString("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new HTML.UnknownTag(decodeString("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new HTML.UnknownTag(decodeString("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new HTML.UnknownTag(decodeString("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new HTML.UnknownTag(decodeString("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new HTML.UnknownTag(decodeString("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(HTML.Tag.OBJECT, new TagDelegate(this));
        registerTag(new HTML.UnknownTag(decodeString("")), new GenericTagAction(this));
        registerTag(new HTML.UnknownTag(decodeString("")), new GenericTagAction(this));
        // Keys are tag names and values are Boolean flags marking special tags; a missing value
        // would fail the unboxing cast below.
        Hashtable knownTags = CustomTagRegistry.getKnownTags();
        Enumeration enumeration = knownTags.keys();

        // In legacy mode the loop stops after its first key, and Hashtable enumeration order is
        // unspecified, so which tag that is depends on hashing.
        while (enumeration.hasMoreElements())
        {
            String s = (String) enumeration.nextElement();
            boolean special = (Boolean) knownTags.get(s);
            // On the non-legacy path, a name that matches here is skipped entirely and gets no
            // registration from this loop.
            boolean matches = s.equalsIgnoreCase(decodeString(""));

            if (!localLegacy)
            {
                if (matches)
                {
                    continue;
                }

                matches = special;
            }

            registration:
            {
                // Special tags get SpecialAction, which makes each occurrence a single element
                // through addSpecialElement; no other action is tried for them.
                if (matches)
                {
                    registerTag(new ReaderUnknownTag(this, s, false, false), new HTMLDocument.HTMLReader.SpecialAction());

                    if (!localLegacy)
                    {
                        break registration;
                    }
                }

                // mapped behaviour of this tag
                String mapped = (String) CustomTagRegistry.getTagMap().get(s);
                // When allowsUnknown is false, the block test is skipped and kind goes straight to
                // the tag map's value.
                boolean blockTag = CustomTagRegistry.allowsUnknown();
                String kind;

                chooseKind:
                {
                    notBlock:
                    {
                        if (!localLegacy)
                        {
                            if (!blockTag)
                            {
                                break notBlock;
                            }

                            kind = s;

                            if (localLegacy)
                            {
                                break chooseKind;
                            }

                            blockTag = CustomTagRegistry.isBlockTag(kind);
                        }

                        // A block tag gets BlockTagAction and the loop moves on; otherwise kind
                        // falls back to the mapped value below.
                        if (blockTag)
                        {
                            registerTag(new ReaderUnknownTag(this, s, false, false), new BlockTagAction(this));

                            if (!localLegacy)
                            {
                                continue;
                            }
                        }
                    }

                    kind = mapped;
                }

                // A tag without an entry in the tag map is handled as inline.
                if (!localLegacy)
                {
                    if (kind == null)
                    {
                        registerTag(new ReaderUnknownTag(this, s, false, false), new InlineTagAction(this));

                        if (!localLegacy)
                        {
                            break registration;
                        }
                    }

                    kind = mapped;
                }

                // One mapped value selects block handling, a second selects inline handling, and
                // any other value leaves the tag without an action from this loop.
                boolean equals = kind.equals(decodeString(""));

                if (!localLegacy)
                {
                    if (equals)
                    {
                        registerTag(new ReaderUnknownTag(this, s, false, false), new BlockTagAction(this));

                        if (!localLegacy)
                        {
                            break registration;
                        }
                    }

                    equals = mapped.equals(decodeString(""));
                }

                if (equals)
                {
                    registerTag(new ReaderUnknownTag(this, s, false, false), new InlineTagAction(this));
                }
            }

            // The legacy check ends the walk after the first key.
            if (localLegacy)
            {
                break;
            }
        }
    }

    /**
     * Adds one space through the three-argument addContent, which lets the base reader open an
     * implied paragraph first.
     */
    void addSpaceContent()
    {
        char ac[] = {
            ' '
        };
        addContent(ac, 0, 1);
    }

    /**
     * Made public so that code outside the reader can add or replace tag actions on an existing
     * reader.
     */
    public void registerTag(HTML.Tag tag, HTMLDocument.HTMLReader.TagAction tagaction)
    {
        super.registerTag(tag, tagaction);
    }

    /**
     * Hands out a plain base BlockAction, which tag action classes can use for block handling.
     */
    public HTMLDocument.HTMLReader.BlockAction createBlockAction()
    {
        return new HTMLDocument.HTMLReader.BlockAction();
    }

    /**
     * Emits a start spec for tag into the parse buffer, bracketed by content calls that allow an
     * implied paragraph to open.
     */
    protected void pushTagElement(HTML.Tag tag, MutableAttributeSet mutableattributeset)
    {
        MutableAttributeSet target = mutableattributeset;
        Object key = IMPLIED;

        // Off legacy, the IMPLIED marker is removed and the tag is stored under NameAttribute,
        // which is how the element will be named.
        if (!RenderFlags.legacy)
        {
            if (target.isDefined(key))
            {
                mutableattributeset.removeAttribute(IMPLIED);
            }

            target = mutableattributeset;
            key = StyleConstants.NameAttribute;
        }

        target.addAttribute(key, tag);
        addContent(new char[0], 0, 1, true);
        // The spec gets a copy of the attributes, so later changes to the caller's set do not
        // reach the element.
        DefaultStyledDocument.ElementSpec elementspec = new DefaultStyledDocument.ElementSpec(mutableattributeset.copyAttributes(), DefaultStyledDocument.ElementSpec.StartTagType);
        parseBuffer.addElement(elementspec);
        addContent(new char[0], 0, 1, true);
    }

    /**
     * Closes the element opened by pushTagElement, giving an element that is still empty a single
     * space before its end spec.
     */
    protected void endTagElement(HTML.Tag tag)
    {
        boolean localLegacy = RenderFlags.legacy;
        addContent(new char[0], 0, 1, true);
        Object buffer = parseBuffer;
        DefaultStyledDocument.ElementSpec lastSpec;

        // An empty buffer yields no last spec, which skips the space check.
        if (!localLegacy)
        {
            if (((Vector) buffer).size() <= 0)
            {
                lastSpec = null;
            }
            else
            {
                buffer = parseBuffer.lastElement();
                lastSpec = (DefaultStyledDocument.ElementSpec) buffer;
            }
        }
        else
        {
            lastSpec = (DefaultStyledDocument.ElementSpec) buffer;
        }

        DefaultStyledDocument.ElementSpec elementspec = lastSpec;

        if (!localLegacy)
        {
            if (elementspec != null)
            {
                if (localLegacy)
                {
                    parseBuffer.addElement(elementspec);
                    addContent(new char[0], 0, 1, true);
                    return;
                }

                // an element that was just started gets a space so it is not empty
                if (elementspec.getType() == DefaultStyledDocument.ElementSpec.StartTagType)
                {
                    char ac[] = {
                        ' '
                    };
                    addContent(ac, 0, 1);
                }
            }

            // Off legacy the end spec carries no attributes.
            elementspec = new DefaultStyledDocument.ElementSpec(null, DefaultStyledDocument.ElementSpec.EndTagType);
        }

        parseBuffer.addElement(elementspec);
        addContent(new char[0], 0, 1, true);
    }

    /**
     * Opens a block after decorating its attributes, then records whether the new block is a
     * paragraph.
     */
    protected void blockOpen(HTML.Tag tag, MutableAttributeSet mutableattributeset)
    {
        boolean localLegacy = RenderFlags.legacy;
        StyledHtmlReader reader = this;

        // The owner's font family is added as CSS font-family to every block, so blocks use that
        // family unless a rule overrides it.
        if (!localLegacy)
        {
            if (reader.owner.fontFamily != null)
            {
                mutableattributeset.addAttribute(CSS.Attribute.FONT_FAMILY, owner.fontFamily);
            }

            reader = this;
        }

        // Blocks opened inside a special element receive four extra attributes.
        if (!localLegacy)
        {
            if (reader.inSpecialElement)
            {
                mutableattributeset.addAttribute(decodeString(""), decodeString(""));
                mutableattributeset.addAttribute(decodeString(""), decodeString(""));
                mutableattributeset.addAttribute("", "");
                mutableattributeset.addAttribute("", "");
            }

            reader = this;
        }

        reader.superBlockOpen(tag, mutableattributeset);

        // Only IMPLIED and P count as open paragraphs; any other block start clears the flag. For
        // example, DIV then P leaves it true, and P then DIV leaves it false.
        if (!localLegacy)
        {
            if (tag != HTML.Tag.IMPLIED && tag != HTML.Tag.P)
            {
                inParagraph = false;
                return;
            }

            inParagraph = true;
        }

        if (!localLegacy)
        {
            return;
        }

        inParagraph = false;
    }

    /**
     * Closes a block and, in some cases, first adds a padding space and a pending break; updates
     * inParagraph and lastTag afterwards.
     */
    protected void blockClose(HTML.Tag tag)
    {
        boolean localLegacy = RenderFlags.legacy;
        // The padding space is only considered when the environment's version string has a certain
        // prefix.
        int versionMatch = Environment.versionString.startsWith(decodeString("")) ? 1 : 0;

        // gives an element that only started an implied paragraph holding a space
        impliedParagraph:
        {
            DefaultStyledDocument.ElementSpec lastSpec;

            findLast:
            {
                Object buffer;

                if (!localLegacy)
                {
                    if (versionMatch == 0)
                    {
                        break impliedParagraph;
                    }

                    buffer = parseBuffer;

                    if (localLegacy)
                    {
                        lastSpec = (DefaultStyledDocument.ElementSpec) buffer;
                        break findLast;
                    }

                    versionMatch = ((Vector) buffer).size();
                }

                if (versionMatch <= 0)
                {
                    lastSpec = null;
                }
                else
                {
                    buffer = parseBuffer.lastElement();
                    lastSpec = (DefaultStyledDocument.ElementSpec) buffer;
                }
            }

            DefaultStyledDocument.ElementSpec elementspec = lastSpec;

            if (!localLegacy)
            {
                if (elementspec == null)
                {
                    break impliedParagraph;
                }
            }

            int type = elementspec.getType();

            if (!localLegacy)
            {
                if (type != DefaultStyledDocument.ElementSpec.StartTagType)
                {
                    break impliedParagraph;
                }

                // The space is only added when the last spec starts a block and no paragraph is
                // open.
                type = inParagraph ? 1 : 0;
            }

            if (type == 0)
            {
                // the space opens the implied paragraph, which the block's close then closes
                addSpaceContent();
            }
        }

        // The break is only considered when the closing tag is DIV, BODY, TD or LI; it then
        // depends on the block closed just before.
        HTML.Tag current = tag;
        HTML.Tag expected = HTML.Tag.DIV;
        HTML.Tag closing;
        HTML.Tag compared;
        StyledHtmlReader reader;

        closeBlock:
        {
            pendingBreak:
            {
                StyledHtmlReader breakReader;

                checkLast:
                {
                    if (!localLegacy)
                    {
                        if (current != expected)
                        {
                            current = tag;
                            expected = HTML.Tag.BODY;

                            if (localLegacy)
                            {
                                break checkLast;
                            }

                            if (current != expected)
                            {
                                current = tag;
                                expected = HTML.Tag.TD;

                                if (localLegacy)
                                {
                                    break checkLast;
                                }

                                if (current != expected)
                                {
                                    closing = tag;
                                    compared = HTML.Tag.LI;

                                    if (localLegacy)
                                    {
                                        break closeBlock;
                                    }

                                    if (closing != compared)
                                    {
                                        break pendingBreak;
                                    }
                                }
                            }
                        }

                        breakReader = this;

                        if (localLegacy)
                        {
                            breakReader.addPendingBreak();
                            break pendingBreak;
                        }

                        // lastTag still names the block closed before this one, so closing a TD
                        // right after a DIV or TABLE adds a break.
                        current = breakReader.lastTag;
                        expected = HTML.Tag.DIV;
                    }
                }

                // Both DIV and TABLE as the previous block lead to addPendingBreak; any other
                // previous block adds nothing.
                if (current != expected)
                {
                    closing = lastTag;
                    compared = HTML.Tag.TABLE;

                    if (localLegacy)
                    {
                        break closeBlock;
                    }

                    if (closing == compared)
                    {
                        breakReader = this;
                        breakReader.addPendingBreak();
                    }
                }
                else
                {
                    breakReader = this;
                    breakReader.addPendingBreak();
                }
            }

            reader = this;

            if (localLegacy)
            {
                reader.inParagraph = false;
                lastTag = tag;
                return;
            }

            // The base close runs after the padding and break, so both land inside the block being
            // closed.
            reader.superBlockClose(tag);
            closing = tag;
            compared = HTML.Tag.IMPLIED;
        }

        // Closing IMPLIED or P ends the open paragraph.
        if (closing == compared || tag == HTML.Tag.P)
        {
            reader = this;
            reader.inParagraph = false;
        }

        // Recorded after the close so the next blockClose can see which block came before it.
        lastTag = tag;
    }

    /**
     * Adds empty content, which lets the base reader open an implied paragraph, when the owner
     * breaks on blocks; off legacy, Environment.blockBreaksEnabled must also be set.
     */
    void addPendingBreak()
    {
        boolean fireBreak = owner.breakOnBlock;

        if (!RenderFlags.legacy)
        {
            if (!fireBreak)
            {
                return;
            }

            fireBreak = Environment.blockBreaksEnabled;
        }

        if (fireBreak)
        {
            addContent(new char[0], 0, 1, true);
        }
    }

    /**
     * Updates the element flags for closing tags, then passes every end tag to the base reader
     * except skipped unknown tags.
     */
    public void handleEndTag(HTML.Tag tag, int i)
    {
        boolean localLegacy = RenderFlags.legacy;
        HTML.Tag current = tag;

        if (!localLegacy)
        {
            // An unknown end tag that passes the name check is dropped when the owner skips hidden
            // content, which matches how handleStartTag drops its start.
            if (current instanceof HTML.UnknownTag)
            {
                current = tag;

                if (!localLegacy)
                {
                    if (current.toString().indexOf("") != -1 && owner.skipHidden)
                    {
                        return;
                    }

                    current = tag;
                }
            }
            else
            {
                current = tag;
            }
        }

        // Ending STYLE stops handleText from sending text to the stylesheet.
        HTML.Tag expected = HTML.Tag.STYLE;

        if (!localLegacy)
        {
            if (current == expected)
            {
                inStyleElement = false;
            }

            current = tag;
            expected = HTML.Tag.BODY;
        }

        // Either BODY or HTML ending sets inHeadSection; the BODY case jumps straight to the
        // COMMENT check.
        endOfDocument:
        {
            if (!localLegacy)
            {
                if (current == expected)
                {
                    inHeadSection = true;
                    current = tag;
                    expected = HTML.Tag.COMMENT;
                    break endOfDocument;
                }

                current = tag;
                expected = HTML.Tag.HTML;
            }

            if (!localLegacy)
            {
                if (current == expected)
                {
                    inHeadSection = true;
                }

                current = tag;
                expected = HTML.Tag.COMMENT;
            }
        }

        // Pairs with the COMMENT start tag in handleStartTag.
        if (current == expected)
        {
            inScriptElement = false;
        }

        super.handleEndTag(tag, i);
    }

    /**
     * Finds an attribute by name ignoring case, comparing the toString of each key. For example, a
     * set with the key TYPE is found when looking up type. Returns null when no name matches.
     */
    Object getAttributeIgnoreCase(AttributeSet attributeset, String s)
    {
        boolean localLegacy = RenderFlags.legacy;
        Enumeration enumeration = attributeset.getAttributeNames();

        // The first matching name wins, and enumeration order decides between names that differ
        // only in case.
        while (enumeration.hasMoreElements())
        {
            Object name = enumeration.nextElement();
            Object nameText = name.toString();

            if (localLegacy)
            {
                return nameText;
            }

            if (((String) nameText).equalsIgnoreCase(s))
            {
                nameText = attributeset.getAttribute(name);
                return nameText;
            }

            if (localLegacy)
            {
                return null;
            }
        }

        return null;
    }

    /**
     * Handles a LINK tag: records its attributes, and if its type, media-style value and rel pass
     * the checks, resolves the href and imports the stylesheet into the owner's style sheet.
     */
    private void importLinkStyles(AttributeSet attributeset)
    {
        boolean localLegacy = RenderFlags.legacy;
        // Every LINK is recorded before any check, so owner.linkAttributes also holds links that
        // are not imported.
        owner.linkAttributes.addElement(attributeset.copyAttributes());
        String type = (String) attributeset.getAttribute(HTML.Attribute.TYPE);
        String checked = type;

        // A missing type is replaced by a default, so a LINK without a type is treated as if it
        // had that default type.
        if (!localLegacy)
        {
            if (checked == null)
            {
                type = decodeString("");
            }

            checked = type;
        }

        if (!localLegacy)
        {
            if (!checked.equals(decodeString("")))
            {
                return;
            }

            checked = (String) attributeset.getAttribute(HTML.Attribute.REL);
        }

        String rel = checked;
        String title = (String) attributeset.getAttribute(HTML.Attribute.TITLE);
        // The case-insensitive lookup value is lowercased, or replaced by a default when missing,
        // before it is searched.
        String lookupValue = (String) getAttributeIgnoreCase(attributeset, decodeString(""));
        String lowered = lookupValue;

        if (!localLegacy)
        {
            if (lowered == null)
            {
                lookupValue = decodeString("");

                if (localLegacy)
                {
                    lowered = lookupValue.toLowerCase();
                    lookupValue = lowered;
                }
            }
            else
            {
                lowered = lookupValue.toLowerCase();
                lookupValue = lowered;
            }
        }
        else
        {
            lookupValue = lowered;
        }

        // A LINK without rel is not imported.
        String searched = rel;

        if (!localLegacy)
        {
            if (searched == null)
            {
                return;
            }

            rel = rel.toLowerCase();
            searched = lookupValue;
        }

        // The lookup value must contain one of two substrings; otherwise the link is ignored.
        int index = searched.indexOf(decodeString(""));
        String href;

        resolveHref:
        {
            acceptLink:
            {
                if (!localLegacy)
                {
                    if (index == -1)
                    {
                        index = lookupValue.indexOf(decodeString(""));

                        if (localLegacy)
                        {
                            break acceptLink;
                        }

                        if (index == -1)
                        {
                            return;
                        }
                    }

                    href = rel;

                    if (localLegacy)
                    {
                        break resolveHref;
                    }

                    // rel, lowercased above, must equal one fixed value for the import to go
                    // ahead.
                    index = href.equals(decodeString("")) ? 1 : 0;
                }
            }

            if (index == 0)
            {
                return;
            }

            href = (String) attributeset.getAttribute(HTML.Attribute.HREF);
        }

        // A LINK without href is recorded but not imported.
        if (href != null)
        {
            URL url;

            try
            {
                URL base = owner.baseUrl;

                if (!localLegacy)
                {
                    if (base != null)
                    {
                        // The href is resolved against owner.baseUrl when set, otherwise against
                        // the document base from getBase.
                        url = new URL(owner.baseUrl, href);
                    }
                    else
                    {
                        base = new URL(owner.getBase(), href);
                        url = base;
                    }
                }
                else
                {
                    url = base;
                }
            }
            catch (MalformedURLException malformedurlexception)
            {
                // If resolving fails, the href is tried as an absolute URL; if that also fails,
                // url stays null and nothing is imported.
                try
                {
                    url = new URL(href);
                }
                catch (MalformedURLException malformedurlexception1)
                {
                    url = null;
                }
            }

            if (url != null)
            {
                // The style sheet is read from the URL and added to the owner's style sheet.
                owner.getStyleSheet().importStyleSheet(url);
            }
        }
    }

    /**
     * The owner's style sheet, where handleText adds STYLE rules and importLinkStyles adds LINK
     * sheets.
     */
    public StyleSheet getDocumentStyleSheet()
    {
        return owner.getStyleSheet();
    }

    /**
     * Handles tags without content in this order: ignore one tag name, collect AREA, import LINK,
     * copy sizes, resolve src, and drop hidden unknown tags. It then passes the tag to the base
     * reader and remembers it for the next call.
     */
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet mutableattributeset, int i)
    {
        boolean localLegacy = RenderFlags.legacy;
        HTML.Tag current = tag;

        if (!localLegacy)
        {
            // One tag name is ignored completely and leaves lastSimpleTag unchanged.
            if (current.toString().equalsIgnoreCase(decodeString("")))
            {
                return;
            }

            current = tag;
        }

        HTML.Tag expected = HTML.Tag.AREA;

        linkCheck:
        {
            if (!localLegacy)
            {
                // AREA tags are collected only while a MAP is open, into the map handleStartTag
                // created last; processing continues afterwards.
                if (current == expected)
                {
                    ImageMap imagemaparea = owner.currentMap;

                    if (!localLegacy)
                    {
                        if (imagemaparea != null)
                        {
                            imagemaparea = owner.currentMap;
                            imagemaparea.addArea((MutableAttributeSet) mutableattributeset.copyAttributes());
                        }
                    }
                    else
                    {
                        imagemaparea.addArea((MutableAttributeSet) mutableattributeset.copyAttributes());
                    }
                }

                current = tag;

                if (localLegacy)
                {
                    break linkCheck;
                }

                expected = HTML.Tag.LINK;
            }

            // LINK ends here, so it never becomes an element or updates lastSimpleTag.
            if (current == expected)
            {
                importLinkStyles(mutableattributeset);
                return;
            }

            current = tag;
        }

        // takes over width and height given as CSS on the previous simple tag
        sizeCopy:
        {
            // Copying only happens when the current and previous simple tags each have a
            // particular name and the previous tag's attributes were recorded.
            if (!localLegacy)
            {
                if (current != null)
                {
                    current = tag;

                    if (!localLegacy)
                    {
                        if (current.toString().equalsIgnoreCase(decodeString("")))
                        {
                            StyledHtmlReader reader = this;

                            if (!localLegacy)
                            {
                                if (reader.lastSimpleAttrs == null)
                                {
                                    current = tag;
                                    break sizeCopy;
                                }

                                reader = this;
                            }

                            current = reader.lastSimpleTag;

                            if (!localLegacy)
                            {
                                if (current.toString().equalsIgnoreCase(decodeString("")))
                                {
                                    AttributeSet previous = lastSimpleAttrs;
                                    // An explicit WIDTH on this tag is kept; only a missing one is
                                    // filled from the previous tag's CSS width.
                                    Object value = mutableattributeset.getAttribute(HTML.Attribute.WIDTH);

                                    if (!localLegacy)
                                    {
                                        if (value == null)
                                        {
                                            value = previous.getAttribute(CSS.Attribute.WIDTH);

                                            if (!localLegacy)
                                            {
                                                if (value != null)
                                                {
                                                    value = previous;

                                                    if (!localLegacy)
                                                    {
                                                        if (((AttributeSet) value).containsAttribute(CSS.Attribute.WIDTH, previous.getAttribute(CSS.Attribute.WIDTH)))
                                                        {
                                                            try
                                                            {
                                                                // The CSS length is parsed and rounded. For example,
                                                                // if parseLength gives 120.6, Math.round gives 121
                                                                // and WIDTH becomes the string 121. Parse errors are
                                                                // printed and the width is left out.
                                                                mutableattributeset.addAttribute(HTML.Attribute.WIDTH, (new StringBuffer()).append("").append(Math.round(CssUtils.parseLength(previous.getAttribute(CSS.Attribute.WIDTH).toString()))).toString());
                                                            }
                                                            catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                        }

                                                        value = mutableattributeset.getAttribute(HTML.Attribute.HEIGHT);
                                                    }
                                                }
                                                else
                                                {
                                                    value = mutableattributeset.getAttribute(HTML.Attribute.HEIGHT);
                                                }
                                            }
                                        }
                                        else
                                        {
                                            value = mutableattributeset.getAttribute(HTML.Attribute.HEIGHT);
                                        }
                                    }

                                    AttributeSet source;
                                    CSS.Attribute sizeAttribute;

                                    // HEIGHT follows the same rule: an explicit value is kept, and
                                    // a missing one is copied only if the previous tag had a CSS
                                    // height.
                                    heightCopy:
                                    {
                                        if (!localLegacy)
                                        {
                                            if (value != null)
                                            {
                                                current = tag;
                                                break sizeCopy;
                                            }

                                            source = previous;
                                            sizeAttribute = CSS.Attribute.HEIGHT;

                                            if (localLegacy)
                                            {
                                                break heightCopy;
                                            }

                                            value = source.getAttribute(sizeAttribute);
                                        }

                                        if (value == null)
                                        {
                                            current = tag;
                                            break sizeCopy;
                                        }

                                        source = previous;
                                        sizeAttribute = CSS.Attribute.HEIGHT;
                                    }

                                    // Same rounding as width: if parseLength gives 48.4, HEIGHT
                                    // becomes 48.
                                    if (source.containsAttribute(sizeAttribute, previous.getAttribute(CSS.Attribute.HEIGHT)))
                                    {
                                        try
                                        {
                                            mutableattributeset.addAttribute(HTML.Attribute.HEIGHT, (new StringBuffer()).append("").append(Math.round(CssUtils.parseLength(previous.getAttribute(CSS.Attribute.HEIGHT).toString()))).toString());
                                        }
                                        catch (Throwable throwable)
                                        {
                                            throwable.printStackTrace();
                                        }
                                    }
                                }

                                current = tag;
                            }
                        }
                        else
                        {
                            current = tag;
                        }
                    }
                }
                else
                {
                    current = tag;
                }
            }
        }

        int matches;

        // resolves a relative source against the document base
        sourceResolve:
        {
            // For one tag name, with a base URL and a SRC attribute, SRC is replaced by the
            // absolute URL, so a relative src such as img/a.png becomes a full URL under the
            // base's directory.
            if (!localLegacy)
            {
                if (current != null)
                {
                    matches = tag.toString().equalsIgnoreCase(decodeString("")) ? 1 : 0;

                    if (!localLegacy)
                    {
                        if (matches != 0)
                        {
                            Object source = owner.baseUrl;

                            if (!localLegacy)
                            {
                                if (source == null)
                                {
                                    current = tag;
                                    matches = current instanceof HTML.UnknownTag ? 1 : 0;
                                    break sourceResolve;
                                }

                                source = mutableattributeset.getAttribute(HTML.Attribute.SRC);
                            }

                            if (!localLegacy)
                            {
                                if (source == null)
                                {
                                    current = tag;
                                    matches = current instanceof HTML.UnknownTag ? 1 : 0;
                                    break sourceResolve;
                                }

                                source = mutableattributeset.getAttribute(HTML.Attribute.SRC);
                            }

                            // Without a base URL or SRC, the attribute is left as parsed.
                            String src = source.toString();

                            try
                            {
                                // A malformed result is ignored and the original SRC stays.
                                URL url = new URL(owner.baseUrl, src);
                                mutableattributeset.addAttribute(HTML.Attribute.SRC, url.toString());
                            }
                            catch (Throwable throwable) { }

                            current = tag;
                            matches = current instanceof HTML.UnknownTag ? 1 : 0;
                        }
                        else
                        {
                            current = tag;
                            matches = current instanceof HTML.UnknownTag ? 1 : 0;
                        }
                    }
                }
                else
                {
                    current = tag;
                    matches = current instanceof HTML.UnknownTag ? 1 : 0;
                }
            }
            else
            {
                matches = current instanceof HTML.UnknownTag ? 1 : 0;
            }
        }

        StyledHtmlReader reader;

        // Unknown tags that pass the name check are dropped when the owner skips hidden content;
        // they also leave lastSimpleTag and lastSimpleAttrs unchanged.
        hiddenCheck:
        {
            if (!localLegacy)
            {
                if (matches == 0)
                {
                    break hiddenCheck;
                }

                matches = tag.toString().indexOf("");
            }

            if (!localLegacy)
            {
                if (matches == -1)
                {
                    break hiddenCheck;
                }

                reader = this;

                if (localLegacy)
                {
                    reader.lastSimpleTag = tag;
                    return;
                }

                matches = reader.owner.skipHidden ? 1 : 0;
            }

            if (matches != 0)
            {
                return;
            }
        }

        // Set before the base call so that tag actions run by the base reader can read this tag's
        // STYLE attribute.
        styleValue = (String) mutableattributeset.getAttribute(HTML.Attribute.STYLE);
        super.handleSimpleTag(tag, mutableattributeset, i);
        // Recorded after the base call, so the next simple tag's size copy sees the attributes as
        // they are after this call, including any width and height added above.
        lastSimpleAttrs = mutableattributeset.copyAttributes();
        reader = this;
        reader.lastSimpleTag = tag;
    }

    /**
     * Diverts text inside STYLE into stylesheet rules and drops text inside COMMENT when hidden
     * content is skipped; all other text goes to the base reader.
     */
    public void handleText(char ac[], int i)
    {
        boolean localLegacy = RenderFlags.legacy;
        boolean flag = inStyleElement;
        StyledHtmlReader reader;

        if (!localLegacy)
        {
            // The whole text block is one addRule call and adds no characters to the document.
            if (flag)
            {
                String s = new String(ac);
                owner.getStyleSheet().addRule(s);
                return;
            }

            reader = this;

            if (localLegacy)
            {
                reader.superHandleText(ac, i);
                return;
            }

            flag = reader.inScriptElement;
        }

        // Text inside a COMMENT element is only kept when the owner does not skip hidden content.
        if (flag)
        {
            reader = this;

            if (!localLegacy)
            {
                if (reader.owner.skipHidden)
                {
                    return;
                }

                reader = this;
            }
        }
        else
        {
            reader = this;
        }

        reader.superHandleText(ac, i);
    }

    /**
     * Appends a comment to a Vector stored as a document property, creating the Vector on first
     * use.
     */
    private void storeComment(String s)
    {
        boolean localLegacy = RenderFlags.legacy;
        Object property = owner.getProperty(decodeString(""));
        Object comments = property;

        if (!localLegacy)
        {
            // If the property already holds something other than a Vector, the comment is
            // discarded rather than overwritten.
            if (comments != null)
            {
                comments = property;

                if (!localLegacy)
                {
                    if (!(comments instanceof Vector))
                    {
                        return;
                    }

                    comments = property;
                }
            }
            else
            {
                comments = property;
            }
        }

        if (!localLegacy)
        {
            if (comments == null)
            {
                property = new Vector();
                owner.putProperty(decodeString(""), property);
            }

            // Three substrings are removed from the comment before it is stored, and comments are
            // appended in the order they arrive.
            s = CssUtils.replace(CssUtils.replace(CssUtils.replace(s, decodeString(""), ""), decodeString(""), ""), decodeString(""), "");
            comments = property;
        }

        ((Vector) comments).addElement(s);
    }

    /**
     * Drops comments when the owner skips hidden content, stores those after BODY or HTML has
     * ended, and passes the rest to the base reader.
     */
    public void handleComment(char ac[], int i)
    {
        boolean localLegacy = RenderFlags.legacy;
        boolean flag = owner.skipHidden;
        StyledHtmlReader reader;

        if (!localLegacy)
        {
            if (flag)
            {
                return;
            }

            reader = this;

            if (localLegacy)
            {
                reader.superHandleComment(ac, i);
                return;
            }

            flag = reader.inHeadSection;
        }

        if (flag)
        {
            storeComment(new String(ac));
            return;
        }

        reader = this;
        reader.superHandleComment(ac, i);
    }

    /**
     * Adds a run direction from direction attributes and style text, tracks MAP, STYLE and
     * COMMENT, starts the tag in the base reader, and may open an implied paragraph after H1 or
     * DIV.
     */
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet mutableattributeset, int i)
    {
        boolean localLegacy = RenderFlags.legacy;
        // Four checks run in turn over DIR and a second attribute, first for right-to-left and
        // then for left-to-right values. Each hit sets RUN_DIRECTION, and because addAttribute
        // replaces the key, a later hit overrides an earlier one.
        Object attribute = mutableattributeset.getAttribute(HTML.Attribute.DIR);

        if (!localLegacy)
        {
            if (attribute != null)
            {
                attribute = mutableattributeset.getAttribute(HTML.Attribute.DIR).toString();

                if (!localLegacy)
                {
                    if (((String) attribute).equalsIgnoreCase(decodeString("")))
                    {
                        mutableattributeset.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
                    }

                    attribute = mutableattributeset.getAttribute(decodeString(""));
                }
            }
            else
            {
                attribute = mutableattributeset.getAttribute(decodeString(""));
            }
        }

        if (!localLegacy)
        {
            if (attribute != null)
            {
                attribute = mutableattributeset.getAttribute(decodeString("")).toString();

                if (!localLegacy)
                {
                    if (((String) attribute).equalsIgnoreCase(decodeString("")))
                    {
                        mutableattributeset.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
                    }

                    attribute = mutableattributeset.getAttribute(HTML.Attribute.DIR);
                }
            }
            else
            {
                attribute = mutableattributeset.getAttribute(HTML.Attribute.DIR);
            }
        }

        if (!localLegacy)
        {
            if (attribute != null)
            {
                attribute = mutableattributeset.getAttribute(HTML.Attribute.DIR).toString();

                if (!localLegacy)
                {
                    if (((String) attribute).equalsIgnoreCase(decodeString("")))
                    {
                        mutableattributeset.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
                    }

                    attribute = mutableattributeset.getAttribute(decodeString(""));
                }
            }
            else
            {
                attribute = mutableattributeset.getAttribute(decodeString(""));
            }
        }

        if (!localLegacy)
        {
            if (attribute != null)
            {
                attribute = mutableattributeset.getAttribute(decodeString("")).toString();

                if (!localLegacy)
                {
                    if (((String) attribute).equalsIgnoreCase(decodeString("")))
                    {
                        mutableattributeset.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
                    }

                    attribute = mutableattributeset.getAttribute(HTML.Attribute.STYLE);
                }
            }
            else
            {
                attribute = mutableattributeset.getAttribute(HTML.Attribute.STYLE);
            }
        }

        HTML.Tag current;

        unknownCheck:
        {
            int index;

            styleCheck:
            {
                styleDirection:
                {
                    if (!localLegacy)
                    {
                        if (attribute == null)
                        {
                            break styleDirection;
                        }

                        attribute = mutableattributeset.getAttribute(HTML.Attribute.STYLE);
                    }

                    // Spaces are removed and the style text is lowercased before the search, so
                    // spacing and case do not affect the match; a hit sets left-to-right.
                    index = CssUtils.replace(attribute.toString().toLowerCase(), " ", "").indexOf(decodeString(""));

                    if (localLegacy)
                    {
                        break styleCheck;
                    }

                    if (index != -1)
                    {
                        mutableattributeset.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
                    }
                }

                current = tag;

                if (localLegacy)
                {
                    break unknownCheck;
                }

                index = current instanceof HTML.UnknownTag ? 1 : 0;
            }

            // Unknown tags that pass the name check are dropped when the owner skips hidden
            // content and never reach the base reader.
            if (index != 0)
            {
                current = tag;

                if (!localLegacy)
                {
                    if (current.toString().indexOf("") != -1 && owner.skipHidden)
                    {
                        return;
                    }

                    current = tag;
                }
            }
            else
            {
                current = tag;
            }
        }

        HTML.Tag expected = HTML.Tag.MAP;

        // A MAP becomes the owner's current map, so following AREA tags are added to it.
        if (!localLegacy)
        {
            if (current == expected)
            {
                owner.currentMap = new ImageMap(owner, mutableattributeset);
                // The map is keyed by its NAME as text, so a MAP without NAME is stored under the
                // key null, and a second map with the same name replaces the first.
                owner.imageMaps.put((new StringBuffer()).append("").append(mutableattributeset.getAttribute(HTML.Attribute.NAME)).toString(), owner.currentMap);
            }

            current = tag;
            expected = HTML.Tag.STYLE;
        }

        if (!localLegacy)
        {
            if (current == expected)
            {
                inStyleElement = true;
            }

            current = tag;
            expected = HTML.Tag.COMMENT;
        }

        StyledHtmlReader reader;

        paragraphCheck:
        {
            // A COMMENT start tag marks text as script text for handleText.
            if (!localLegacy)
            {
                if (current == expected)
                {
                    inScriptElement = true;
                }

                reader = this;

                if (localLegacy)
                {
                    break paragraphCheck;
                }

                // Set before the base call so that tag actions can read this tag's STYLE.
                styleValue = (String) mutableattributeset.getAttribute(HTML.Attribute.STYLE);
                reader.superHandleStartTag(tag, mutableattributeset, i);
                current = tag;
                expected = HTML.Tag.H1;
            }

            // Only H1 and DIV go on to the implied paragraph check.
            if (current != expected && tag != HTML.Tag.DIV)
            {
                return;
            }

            reader = this;
        }

        // Nothing is added inside an open paragraph; otherwise inHeaderTag decides.
        boolean open = reader.inParagraph;

        if (!localLegacy)
        {
            if (open)
            {
                return;
            }

            open = inHeaderTag;
        }

        // A start spec named IMPLIED opens a paragraph without adding any content.
        if (open)
        {
            SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
            simpleattributeset.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
            DefaultStyledDocument.ElementSpec elementspec = new DefaultStyledDocument.ElementSpec(simpleattributeset, DefaultStyledDocument.ElementSpec.StartTagType);
            parseBuffer.addElement(elementspec);
        }
    }

    /**
     * Records the array length and clears the two content flags before the base reader adds the
     * content.
     */
    protected void addContent(char ac[], int i, int j, boolean flag)
    {
        if (ac != null)
        {
            contentLength = ac.length;
        }

        inCharContent = false;
        inRawText = false;
        super.addContent(ac, i, j, flag);
    }

    /**
     * Adds a special element, with IMG attributes also pushed as character attributes, and then
     * clears inSpecialElement.
     */
    protected void addSpecialElement(HTML.Tag tag, MutableAttributeSet mutableattributeset)
    {
        boolean localLegacy = RenderFlags.legacy;
        inCharContent = false;
        inRawText = false;
        HTML.Tag current = tag;
        HTML.Tag expected = HTML.Tag.SCRIPT;

        if (!localLegacy)
        {
            if (current != expected && tag == HTML.Tag.COMMENT)
            {
            }

            current = tag;
            expected = HTML.Tag.IMG;
        }

        if (!localLegacy)
        {
            // images carry their attributes as a character style while they are added
            if (current == expected)
            {
                pushCharacterStyle();
                charAttr.addAttributes(mutableattributeset.copyAttributes());
            }

            // The character style is pushed before the base call and popped right after it, so it
            // covers only this element and the style stack keeps its depth.
            super.addSpecialElement(tag, mutableattributeset);

            if (localLegacy)
            {
                return;
            }

            current = tag;
            expected = HTML.Tag.IMG;
        }

        if (current == expected)
        {
            popCharacterStyle();
        }

        // Cleared after every special element, which ends the extra block attributes added in
        // blockOpen.
        inSpecialElement = false;
    }

    /**
     * The static accessors below give tag action classes, which receive this reader, access to the
     * base reader's protected character style stack and parse buffer.
     */
    static void popCharStyle(StyledHtmlReader styledhtmlreader)
    {
        styledhtmlreader.popCharacterStyle();
    }

    /**
     * Returns the same object as getCurrentCharAttr: the live character attribute set, not a copy.
     */
    static MutableAttributeSet getCharAttr(StyledHtmlReader styledhtmlreader)
    {
        return styledhtmlreader.charAttr;
    }

    static RenderFlags getOwner(StyledHtmlReader styledhtmlreader)
    {
        return styledhtmlreader.owner;
    }

    /**
     * The live parse buffer; specs added to it become part of the document together with those
     * added by the reader.
     */
    static Vector getParseBuffer(StyledHtmlReader styledhtmlreader)
    {
        return styledhtmlreader.parseBuffer;
    }

    static void pushCharStyle(StyledHtmlReader styledhtmlreader)
    {
        styledhtmlreader.pushCharacterStyle();
    }

    static MutableAttributeSet getCurrentCharAttr(StyledHtmlReader styledhtmlreader)
    {
        return styledhtmlreader.charAttr;
    }

    // xors every character with a repeating five-value key
    private static String decodeString(String s)
    {
        // XOR with the same key undoes itself, so passing the result through again gives back the
        // input; position 5 reuses the key of position 0.
        char ac[] = s.toCharArray();
        int length = ac.length;
        int index = 0;

        while (index < length)
        {
            int key;

            switch (index % 5)
            {
                case 0:
                    key = 25;
                    break;

                case 1:
                    key = 68;
                    break;

                case 2:
                    key = 99;
                    break;

                case 3:
                    key = 35;
                    break;

                default:
                    key = 73;
                    break;
            }

            ac[index] = (char) (ac[index] ^ key);
            index++;
        }

        return new String(ac);
    }

    /**
     * Calls the base blockOpen; blockOpen calls this through a local reader variable, where super
     * cannot be used.
     */
    private void superBlockOpen(HTML.Tag tag, MutableAttributeSet attributes)
    {
        super.blockOpen(tag, attributes);
    }

    private void superBlockClose(HTML.Tag tag)
    {
        super.blockClose(tag);
    }

    /**
     * The wrappers here give the overrides access to the base implementations through a reader
     * reference.
     */
    private void superHandleText(char[] data, int pos)
    {
        super.handleText(data, pos);
    }

    private void superHandleComment(char[] data, int pos)
    {
        super.handleComment(data, pos);
    }

    private void superHandleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
    {
        super.handleStartTag(tag, attributes, pos);
    }
}
