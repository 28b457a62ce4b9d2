/*
 * Filters and rewrites each CSS declaration that reaches the Swing style sheet before it is stored
 * in an attribute set. Depending on the key and value, addCSSAttribute keeps the raw text, stores
 * it under the program's own CssProperty or SpecialCssProperty keys, splits a margin, padding or
 * list-style shorthand into separate values, rewrites a background image location against a base
 * URL, or hands it to the standard StyleSheet conversion. The checks run in a fixed order and most
 * branches return as soon as they store something, so a declaration caught early never reaches the
 * later rules. Static helpers map font point sizes to and from 1-based indices into a seven-entry
 * size table, and getPointSize turns a font-size string into points through that table. The string
 * literals used in these comparisons are produced at run time by xorTransform.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class HtmlCssStyleSheet extends StyleSheet {
    /**
     * When non-null, relative background image locations are resolved against this URL instead of
     * getBase(); it starts as null, so getBase() is used until something assigns it.
     */
    URL baseUrl = null;
/**
 * getRGB packs alpha into the top byte, so an opaque colour gives eight hex digits, for example
 * Color(255,0,0) gives "ffff0000", and substring(2) drops the alpha pair to leave "ff0000";
 * shorter strings (alpha below 0x10) and every result while RenderFlags.bypass is set are returned
 * with no digits removed.
 */
String colorToHex(Color color) {
	String s = Integer.toHexString(color.getRGB());
	return ((RenderFlags.bypass || s.length() != 8 ) ? s : s.substring(2));
    }
/**
 * Precondition: value must be non-null for any key that gets past the first check, because the
 * early branches call indexOf and trim on it outside any try block; only the part from the try
 * onward swallows exceptions, leaving attr with whatever was already added.
 */
public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key,
				String value)
{
	// CSS.Attribute keys are shared constants, so every comparison below uses identity (==) on
	// this local copy rather than equals.
	CSS.Attribute key2 = key;
	// Shortcut: when Environment.mode and the lower-cased key name both start with the configured
	// prefixes, the raw value is stored under the original key and no conversion, splitting or URL
	// rewriting is done; this check has no null test on mode, unlike the similar one further down.
	if(Environment.mode.startsWith(xorTransform("")) && Environment.mode.startsWith(xorTransform(""))
		&& Environment.mode.startsWith("")
		&& key2 != null && key2.toString().toLowerCase().startsWith(xorTransform(""))) {
		attr.addAttribute(key,value);
		return;
	}
	
	// A font shorthand containing the tested substring is dropped entirely; any other font value
	// falls through to the later stages and finally to the standard conversion.
	if(key2 == CSS.Attribute.FONT) {
            
            if( value.indexOf(xorTransform("")) != -1 )
                return;
	}
        else if( key2 == CSS.Attribute.FONT_SIZE || key2 == CSS.Attribute.FONT_FAMILY )
        {
            // Font size and family follow the same rule as the font shorthand: dropped when the
            // substring is present, otherwise passed on.
            if( value.indexOf(xorTransform("")) != -1 )
                return;
        }
	else if(key2 == CSS.Attribute.TEXT_ALIGN && value != null && value.equalsIgnoreCase(xorTransform(""))) 
            return;
	else
	{		
            // Each single-side padding or margin value is stored twice as raw text, under the
            // CssProperty key and under the SpecialCssProperty key, and never goes through super's
            // conversion; when the substring is present, a third string-keyed attribute holds the
            // value with that substring removed.
            if(key2 == CSS.Attribute.PADDING_RIGHT) {
                attr.addAttribute(CssProperty.PADDING_RIGHT,value);
		attr.addAttribute(SpecialCssProperty.PADDING_RIGHT,value);
                if( value.indexOf(xorTransform("")) != -1 )
                    attr.addAttribute(xorTransform(""),CssUtils.replace(value,xorTransform(""),""));
                        // This return runs whether or not the substring was found, because the
                        // preceding if has no braces and guards only the one addAttribute call.
                        return;
		} 
            else if(key2 == CSS.Attribute.WIDTH && CssUtils.parseLength(value) == -1) {
                attr.addAttribute(CssProperty.WIDTH,value);
                return;
            } else if(key2 == CSS.Attribute.HEIGHT && CssUtils.parseLength(value) == -1) {
                attr.addAttribute(CssProperty.HEIGHT,value);
                return;
            } else if(key2 == CSS.Attribute.PADDING_LEFT) {
                attr.addAttribute(CssProperty.PADDING_LEFT,value);
		attr.addAttribute(SpecialCssProperty.PADDING_LEFT,value);
                if( value.indexOf(xorTransform("")) != -1 )
                    attr.addAttribute(xorTransform(""),CssUtils.replace(value,xorTransform(""),""));
                return;
            } else if(key2 == CSS.Attribute.PADDING_TOP) {
		attr.addAttribute(CssProperty.PADDING_TOP,value);
		attr.addAttribute(SpecialCssProperty.PADDING_TOP,value);
                if( value.indexOf(xorTransform("")) != -1 )
                    attr.addAttribute(xorTransform(""),CssUtils.replace(value,xorTransform(""),""));
                return;	
            } else if(key2 == CSS.Attribute.PADDING_BOTTOM) {
		attr.addAttribute(CssProperty.PADDING_BOTTOM,value);
                attr.addAttribute(SpecialCssProperty.PADDING_BOTTOM,value);
                if( value.indexOf(xorTransform("")) != -1 )
                    attr.addAttribute(xorTransform(""),CssUtils.replace(value,xorTransform(""),""));
		return;
            } else if(key2 == CSS.Attribute.MARGIN_RIGHT) {
                attr.addAttribute(CssProperty.MARGIN_RIGHT,value);
		attr.addAttribute(SpecialCssProperty.MARGIN_RIGHT,value);
                if( value.indexOf(xorTransform("")) != -1 )
                    attr.addAttribute(xorTransform(""),CssUtils.replace(value,xorTransform(""),""));
                return;
            } else if(key2 == CSS.Attribute.MARGIN_LEFT) {
                attr.addAttribute(CssProperty.MARGIN_LEFT,value);
		attr.addAttribute(SpecialCssProperty.MARGIN_LEFT,value);
                if( value.indexOf(xorTransform("")) != -1 )
                    attr.addAttribute(xorTransform(""),CssUtils.replace(value,xorTransform(""),""));
                return;
            } else if(key2 == CSS.Attribute.MARGIN_TOP) {
                attr.addAttribute(CssProperty.MARGIN_TOP,value);
		attr.addAttribute(SpecialCssProperty.MARGIN_TOP,value);
                if( value.indexOf(xorTransform("")) != -1 )
                    attr.addAttribute(xorTransform(""),CssUtils.replace(value,xorTransform(""),""));
                return;
            } else if(key2 == CSS.Attribute.MARGIN_BOTTOM) {
                attr.addAttribute(CssProperty.MARGIN_BOTTOM,value);
		attr.addAttribute(SpecialCssProperty.MARGIN_BOTTOM,value);
                if( value.indexOf(xorTransform("")) != -1 )
                    attr.addAttribute(xorTransform(""),CssUtils.replace(value,xorTransform(""),""));
		return;
// Processes margin
            } else if(key2 == CSS.Attribute.MARGIN) {
                // The trimmed shorthand is stored whole under CssProperty.MARGIN before splitting,
                // so the original text stays available next to the per-side values.
                value = value.trim();
                attr.addAttribute(CssProperty.MARGIN, value);
                boolean flag=false;
                // If the substring is present it is stripped before splitting, and flag makes
                // every side also be recorded under a string key built from the lower-cased side
                // name plus a suffix.
                if( value.indexOf(xorTransform("")) != -1 )
                {
                    flag = true;
                    value = CssUtils.replace(value,xorTransform(""),"");
                }
                // Tokens are separated by single spaces only, so a tab between two values leaves
                // them joined in one token.
                StringTokenizer st = new StringTokenizer(value," ");
                SpecialCssProperty sp[] =
                        {
                        SpecialCssProperty.MARGIN_TOP,
                        SpecialCssProperty.MARGIN_RIGHT,
                        SpecialCssProperty.MARGIN_BOTTOM,
                        SpecialCssProperty.MARGIN_LEFT
                        };

                // The token count is taken before any token is read and picks the same switch
                // branch on every pass, following the usual CSS box order: 4 gives top, right,
                // bottom, left; 3 gives top, then right and left, then bottom; 2 gives top and
                // bottom, then right and left; 1 gives all four sides.
                int count = st.countTokens(),n=0;
                // If more tokens than there are properties avail, use the first 4
                if(count > 4) count = sp.length;
                // Only the four-value case actually loops, advancing n once per side; an empty
                // value makes the count zero, so the loop never runs and only the whole shorthand
                // stored above remains.
                while(st.hasMoreTokens() && n < sp.length)
                {
                    String sub = st.nextToken();
                    switch(count)
                    {
                        case 4:
                            attr.addAttribute(sp[n],sub);
                            if(flag)
                                attr.addAttribute(sp[n].toString().toLowerCase() + xorTransform(""),sub);
                            ++n;
                            break;
                        case 2:
                            attr.addAttribute(sp[0],sub);
                            if(flag)
                                attr.addAttribute(sp[0].toString().toLowerCase() + xorTransform(""),sub);
                            attr.addAttribute(sp[2],sub);
                            if(flag)
                                attr.addAttribute(sp[2].toString().toLowerCase() + xorTransform(""),sub);
                            // With a count of 2 a second token is known to exist, so nextToken is
                            // called without checking hasMoreTokens.
                            sub = st.nextToken();
                            attr.addAttribute(sp[1],sub);
                            if(flag)
                                attr.addAttribute(sp[1].toString().toLowerCase() + xorTransform(""),sub);
                            attr.addAttribute(sp[3],sub);
                            if(flag)
                                attr.addAttribute(sp[3].toString().toLowerCase() + xorTransform(""),sub);
                            return;
                        case 1:
                            attr.addAttribute(sp[0],sub);
                            if(flag)
                                attr.addAttribute(sp[0].toString().toLowerCase() + xorTransform(""),sub);
                            attr.addAttribute(sp[1],sub);
                            if(flag)
                                attr.addAttribute(sp[1].toString().toLowerCase() + xorTransform(""),sub);
                            attr.addAttribute(sp[2],sub);
                            if(flag)
                                attr.addAttribute(sp[2].toString().toLowerCase() + xorTransform(""),sub);
                            attr.addAttribute(sp[3],sub);
                            if(flag)
                                attr.addAttribute(sp[3].toString().toLowerCase() + xorTransform(""),sub);
                            return;
                        // Worked case: "1px 2px 3px" sets top to 1px, right and left to 2px, and
                        // bottom to 3px, then returns.
                        case 3:
                            attr.addAttribute(sp[0],sub);
                            if(flag)
                                attr.addAttribute(sp[0].toString().toLowerCase() + xorTransform(""),sub);
                            sub = st.nextToken();
                            attr.addAttribute(sp[1],sub);
                            if(flag)
                                attr.addAttribute(sp[1].toString().toLowerCase() + xorTransform(""),sub);
                            attr.addAttribute(sp[3],sub);
                            if(flag)
                                attr.addAttribute(sp[3].toString().toLowerCase() + xorTransform(""),sub);
                            sub = st.nextToken();
                            attr.addAttribute(sp[2],sub);
                            if(flag)
                                attr.addAttribute(sp[2].toString().toLowerCase() + xorTransform(""),sub);
                            return;
                    }
                }
                return;
// Background
            } else if(key2 == CSS.Attribute.BACKGROUND) {               
                // The unmodified text is kept so the standard background key can receive it while
                // the special key gets the rewritten form.
                String original = value;
                // When the substring is present, the location is extracted and, unless it starts
                // with the given prefix, resolved against baseUrl or getBase(); the value is then
                // rebuilt as the text up to four characters past the substring, the resolved URL,
                // and the rest after the next delimiter.
                if( value.indexOf(xorTransform("")) != -1 )
                {
                    String url = CssUtils.extractUrl(value);
                    if(!url.startsWith(xorTransform("")))
                    {
                        try
                        {
                            URL fileUrl = null;
                            if(baseUrl != null)
                                fileUrl = new URL(baseUrl,url);
                            else
                                fileUrl = new URL(getBase(),url);
                            value = value.substring(0,value.indexOf(xorTransform(""))+4) +
                                fileUrl.toString() + "" + value.substring(value.indexOf("",value.indexOf(xorTransform("")))
                                + 1);
                        }
                        catch(Throwable t)
                        { }
                    }
                }
                // Background always ends here, with the possibly rewritten value under
                // SpecialCssProperty.BACKGROUND and the original under the standard key.
                attr.addAttribute(SpecialCssProperty.BACKGROUND,value);
                attr.addAttribute(key,original);
                return;
            }
        }
        
	// A second mode-and-key-prefix shortcut, this time tolerating a null mode, that stores the raw
	// value under the original key.
	String mode = Environment.mode;
	if(mode != null && mode.startsWith(xorTransform(""))
		&& key2 != null && key2.toString().toLowerCase().startsWith(xorTransform(""))) {
		attr.addAttribute(key,value);
		return;
	}
	
	if(key2 == CSS.Attribute.HEIGHT)
	{
		// textHeight is computed from the raw value before parsing, and only a readable height
		// takes this branch; the parsed number is then also recorded as text, so a value that
		// parses to 12 is stored as "12.0".
		boolean textHeight = value.indexOf(xorTransform("")) != -1;
		float height = CssUtils.parseLength(value);
		if(height != -1)
		{
			super.addCSSAttribute(attr,key,value);
			if(textHeight) attr.addAttribute(xorTransform(""),height + "");
			return;
		}
	}
	if(key2 == CSS.Attribute.PADDING_TOP)
	{
		boolean textHeight = value.indexOf(xorTransform("")) != -1;
		float height = CssUtils.parseLength(value);
		if(height != -1)
		{
			super.addCSSAttribute(attr,key,height + "");
			if(textHeight) attr.addAttribute(xorTransform(""),height + "");
			return;
		}
	}
	// Background position is handed to super here and does not return, so it continues through the
	// later checks until the dedicated branch near the end stops it.
	if(key2 == CSS.Attribute.BACKGROUND_POSITION)
	{
		super.addCSSAttribute(attr,key,value);
		if(value.indexOf(xorTransform("")) != -1) 
			attr.addAttribute(xorTransform(""),value);
	}
	// A width equal to one particular keyword, ignoring surrounding spaces and case, is dropped
	// before any conversion.
	if(value.trim().equalsIgnoreCase(xorTransform("")) && key2 == CSS.Attribute.WIDTH)
	{
		return;
	}
	if(key2 == CSS.Attribute.WIDTH)
	{
		// A readable width goes to super with its original text; when the substring is present,
		// the parsed float is stored as well under a string key.
		float width = CssUtils.parseLength(value);
		if(width != -1)
		{
			super.addCSSAttribute(attr,key,value);
			if(value.indexOf(xorTransform("")) != -1) 
				attr.addAttribute(xorTransform(""),width + "");
			return;
		}
	}
	if(value.trim().indexOf(xorTransform("")) != -1)
	{
		if(key2 == CSS.Attribute.PADDING_BOTTOM ||
			 key2 == CSS.Attribute.PADDING_TOP ||
			 key2 == CSS.Attribute.PADDING_RIGHT ||
			 key2 == CSS.Attribute.PADDING_LEFT) {
			attr.addAttribute(CssProperty.fromAttribute(key),value);
			return;
		}
	}
	if(value.trim().equalsIgnoreCase(xorTransform(""))) {
		if(key2 == CSS.Attribute.MARGIN_LEFT ||
			 key2 == CSS.Attribute.MARGIN_RIGHT ) {
			attr.addAttribute(CssProperty.fromAttribute(key),value);
			return;
		}
	} 
	if(value.trim().indexOf("") != -1 || value.trim().indexOf(xorTransform("")) != -1)
	{
		if(key2 == CSS.Attribute.MARGIN_LEFT || key2 == CSS.Attribute.MARGIN_RIGHT
		|| key2 == CSS.Attribute.MARGIN_TOP || key2 == CSS.Attribute.MARGIN_BOTTOM
		|| key2 == CSS.Attribute.PADDING_RIGHT|| key2 == CSS.Attribute.PADDING_LEFT
		|| key2 == CSS.Attribute.PADDING_TOP || key2 == CSS.Attribute.PADDING_BOTTOM)
		{
			attr.addAttribute(CssProperty.fromAttribute(key),value);			
			return;
		}
	}
	if(value.trim().indexOf(xorTransform("")) != -1)
	{
		if(key2 == CSS.Attribute.MARGIN_BOTTOM || key2 == CSS.Attribute.MARGIN_TOP
		|| key2 == CSS.Attribute.MARGIN_RIGHT || key2 == CSS.Attribute.MARGIN_LEFT)
		{
			attr.addAttribute(CssProperty.fromAttribute(key),value);
			return;
		}
	}
	// From here on every Throwable, including a MalformedURLException from the background image
	// rewrite, is caught and silently ends processing of this declaration.
	try {
	// One colour keyword is replaced with a fixed literal, which differs between background colour
	// and text colour, before the later conversion sees it.
	if(value.equalsIgnoreCase(xorTransform(""))) {
		if(key2 == CSS.Attribute.BACKGROUND_COLOR) value = xorTransform("");
		else if(key2 == CSS.Attribute.COLOR) value = xorTransform("");
	}
	// The list-style shorthand is never stored itself: tokens starting with the image prefix go to
	// super as list-style-image, tokens equal to one of twelve listed keywords go as
	// list-style-type, and every other token is ignored.
	if(key2 == CSS.Attribute.LIST_STYLE) {
		StringTokenizer st = new StringTokenizer(value," ");
		while(st.hasMoreTokens()) {
			String t = st.nextToken();
			if(t.toLowerCase().startsWith(xorTransform(""))) {
				super.addCSSAttribute(attr,CSS.Attribute.LIST_STYLE_IMAGE,t);
				continue;
			}
			if(t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform("")) ||
				 t.toLowerCase().equals(xorTransform(""))) {
				super.addCSSAttribute(attr,CSS.Attribute.LIST_STYLE_TYPE,t);
				continue;
			}
		}
		return;
	}
// Processes padding
	if(key2 == CSS.Attribute.PADDING) {
            // The padding shorthand is stored whole under its original key, then split with the
            // same one-to-four-value rule as margin into SpecialCssProperty sides, each token
            // trimmed; every path through this block returns.
            value = value.trim();
            attr.addAttribute(key, value);
            boolean flag=false;
            if(value.indexOf(xorTransform("")) != -1)
            {
                    flag = true;
                    value = CssUtils.replace(value,xorTransform(""),"");
            }
            StringTokenizer st = new StringTokenizer(value," ");
            SpecialCssProperty sp[] =
                    {
                    SpecialCssProperty.PADDING_TOP,
                    SpecialCssProperty.PADDING_RIGHT,
                    SpecialCssProperty.PADDING_BOTTOM,
                    SpecialCssProperty.PADDING_LEFT
                    };

            // Counts above four are clamped to four and the loop stops once n reaches four, so
            // extra tokens such as a fifth value are ignored.
            int count = st.countTokens(),n=0;
            // If more tokens than there are properties avail, use the first 4
            if(count > 4) count = sp.length;
            while(st.hasMoreTokens() && n < sp.length)
            {
                String sub = st.nextToken().trim();
                switch(count)
                {
                    case 4:
                        attr.addAttribute(sp[n],sub);
                        if(flag)
                            attr.addAttribute(sp[n].toString().toLowerCase() + xorTransform(""),sub);
                        ++n;
                        break;
                    case 2:
                        attr.addAttribute(sp[0],sub);
                        if(flag)
                            attr.addAttribute(sp[0].toString().toLowerCase() + xorTransform(""),sub);
                        attr.addAttribute(sp[2],sub);
                        if(flag)
                            attr.addAttribute(sp[2].toString().toLowerCase() + xorTransform(""),sub);
                        sub = st.nextToken();
                        attr.addAttribute(sp[1],sub);
                        if(flag)
                            attr.addAttribute(sp[1].toString().toLowerCase() + xorTransform(""),sub);
                        attr.addAttribute(sp[3],sub);
                        if(flag)
                            attr.addAttribute(sp[3].toString().toLowerCase() + xorTransform(""),sub);
                        return;
                    case 1:
                        // If only one value is given, apply it to all four sides
                        attr.addAttribute(sp[0],sub);
                        if(flag)
                            attr.addAttribute(sp[0].toString().toLowerCase() + xorTransform(""),sub);
                        attr.addAttribute(sp[1],sub);
                        if(flag)
                            attr.addAttribute(sp[1].toString().toLowerCase() + xorTransform(""),sub);
                        attr.addAttribute(sp[2],sub);
                        if(flag)
                            attr.addAttribute(sp[2].toString().toLowerCase() + xorTransform(""),sub);
                        attr.addAttribute(sp[3],sub);
                        if(flag)
                            attr.addAttribute(sp[3].toString().toLowerCase() + xorTransform(""),sub);
                        return;
                    case 3:
                        attr.addAttribute(sp[0],sub);
                        if(flag)
                            attr.addAttribute(sp[0].toString().toLowerCase() + xorTransform(""),sub);
                        sub = st.nextToken();
                        attr.addAttribute(sp[1],sub);
                        if(flag)
                            attr.addAttribute(sp[1].toString().toLowerCase() + xorTransform(""),sub);
                        attr.addAttribute(sp[3],sub);
                        if(flag)
                            attr.addAttribute(sp[3].toString().toLowerCase() + xorTransform(""),sub);
                        sub = st.nextToken();
                        attr.addAttribute(sp[2],sub);
                        if(flag)
                            attr.addAttribute(sp[2].toString().toLowerCase() + xorTransform(""),sub);
                        return;
                }
            }
            return;
	}
        
	
	if(key2 == CSS.Attribute.PADDING) {
            value = value.trim();
            boolean flag=false;
            if(value.indexOf(xorTransform("")) != -1)
            {
                    flag = true;
                    value = CssUtils.replace(value,xorTransform(""),"");
            }
            StringTokenizer st = new StringTokenizer(value," ");
            CSS.Attribute ap[] =
                    {
                    CSS.Attribute.PADDING_TOP,
                    CSS.Attribute.PADDING_RIGHT,
                    CSS.Attribute.PADDING_BOTTOM,
                    CSS.Attribute.PADDING_LEFT
                    };

            int count = st.countTokens(),n=0;
            // If more tokens than there are properties avail, use the first 4
            if(count > 4) count = ap.length;
            while(st.hasMoreTokens() && n < ap.length)
            {
                String sub = st.nextToken().trim();
                switch(count)
                {
                    case 4:
                        addCSSAttribute(attr,ap[n],sub);
                        if(flag)
                            attr.addAttribute(ap[n].toString().toLowerCase() + xorTransform(""),sub);
                        ++n;
                        break;
                    case 2:
                        addCSSAttribute(attr,ap[0],sub);
                        if(flag)
                            attr.addAttribute(ap[0].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[2],sub);
                        if(flag)
                            attr.addAttribute(ap[2].toString().toLowerCase() + xorTransform(""),sub);
                        sub = st.nextToken();
                        addCSSAttribute(attr,ap[1],sub);
                        if(flag)
                            attr.addAttribute(ap[1].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[3],sub);
                        if(flag)
                            attr.addAttribute(ap[3].toString().toLowerCase() + xorTransform(""),sub);
                        break;
                    case 1:
                        // If only one value is given, apply it to all four sides
                        addCSSAttribute(attr,ap[0],sub);
                        if(flag)
                            attr.addAttribute(ap[0].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[1],sub);
                        if(flag)
                            attr.addAttribute(ap[1].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[2],sub);
                        if(flag)
                            attr.addAttribute(ap[2].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[3],sub);
                        if(flag)
                            attr.addAttribute(ap[3].toString().toLowerCase() + xorTransform(""),sub);
                        break;
                    case 3:
                        addCSSAttribute(attr,ap[0],sub);
                        if(flag)
                            attr.addAttribute(ap[0].toString().toLowerCase() + xorTransform(""),sub);
                        sub = st.nextToken();
                        addCSSAttribute(attr,ap[1],sub);
                        if(flag)
                            attr.addAttribute(ap[1].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[3],sub);
                        if(flag)
                            attr.addAttribute(ap[3].toString().toLowerCase() + xorTransform(""),sub);
                        sub = st.nextToken();
                        addCSSAttribute(attr,ap[2],sub);
                        if(flag)
                            attr.addAttribute(ap[2].toString().toLowerCase() + xorTransform(""),sub);
                        break;
                }
            }
            return;
        }
        
// Processes margin
	if(key2 == CSS.Attribute.MARGIN) {
            value = value.trim();
            boolean flag=false;
            if(value.indexOf(xorTransform("")) != -1)
            {
                    flag = true;
                    value = CssUtils.replace(value,xorTransform(""),"");
            }
            StringTokenizer st = new StringTokenizer(value," ");
            CSS.Attribute ap[] =
                    {
                    CSS.Attribute.MARGIN_TOP,
                    CSS.Attribute.MARGIN_RIGHT,
                    CSS.Attribute.MARGIN_BOTTOM,
                    CSS.Attribute.MARGIN_LEFT
                    };

            int count = st.countTokens(),n=0;
            // If more tokens than there are properties avail, use the first 4
            if(count > 4) count = ap.length;
            while(st.hasMoreTokens() && n < ap.length)
            {
                String sub = st.nextToken();
                switch(count)
                {
                    case 4:
                        addCSSAttribute(attr,ap[n],sub);
                        if(flag)
                            attr.addAttribute(ap[n].toString().toLowerCase() + xorTransform(""),sub);
                        ++n;
                        break;
                    case 2:
                        addCSSAttribute(attr,ap[0],sub);
                        if(flag)
                            attr.addAttribute(ap[0].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[2],sub);
                        if(flag)
                            attr.addAttribute(ap[2].toString().toLowerCase() + xorTransform(""),sub);
                        sub = st.nextToken();
                        addCSSAttribute(attr,ap[1],sub);
                        if(flag)
                            attr.addAttribute(ap[1].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[3],sub);
                        if(flag)
                            attr.addAttribute(ap[3].toString().toLowerCase() + xorTransform(""),sub);
                        break;
                    case 1:
                        addCSSAttribute(attr,ap[0],sub);
                        if(flag)
                            attr.addAttribute(ap[0].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[1],sub);
                        if(flag)
                            attr.addAttribute(ap[1].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[2],sub);
                        if(flag)
                            attr.addAttribute(ap[2].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[3],sub);
                        if(flag)
                            attr.addAttribute(ap[3].toString().toLowerCase() + xorTransform(""),sub);
                        break;
                    case 3:
                        addCSSAttribute(attr,ap[0],sub);
                        if(flag)
                            attr.addAttribute(ap[0].toString().toLowerCase() + xorTransform(""),sub);
                        sub = st.nextToken();
                        addCSSAttribute(attr,ap[1],sub);
                        if(flag)
                            attr.addAttribute(ap[1].toString().toLowerCase() + xorTransform(""),sub);
                        addCSSAttribute(attr,ap[3],sub);
                        if(flag)
                            attr.addAttribute(ap[3].toString().toLowerCase() + xorTransform(""),sub);
                        sub = st.nextToken();
                        addCSSAttribute(attr,ap[2],sub);
                        if(flag)
                            attr.addAttribute(ap[2].toString().toLowerCase() + xorTransform(""),sub);
                        break;
                }
            }
            return;
        }
            
        // When the value contains this substring, it is removed first, and colour, font, font
        // size, font family, background position, background repeat and display are each passed to
        // super and also copied under a string key.
        if(value != null && value.indexOf(xorTransform("")) != -1) {
            value = CssUtils.replace(value,xorTransform(""),"");
            if(key2 == CSS.Attribute.COLOR) {
                // Colours are normalised through the inherited stringToColor and then colorToHex,
                // so the stored text is the hex digits produced by colorToHex rather than what was
                // written.
                super.addCSSAttribute(attr,key,colorToHex(stringToColor(value)));
                attr.addAttribute(xorTransform(""),colorToHex(stringToColor(value)));
                return;
            }
		
            if(key2 == CSS.Attribute.FONT) {
                super.addCSSAttribute(attr,key,value);
                attr.addAttribute(xorTransform(""),value);
                return;
            }
            if(key2 == CSS.Attribute.FONT_SIZE) {
                super.addCSSAttribute(attr,key,value);
                attr.addAttribute(xorTransform(""),value);
                return;
            }
            if(key2 == CSS.Attribute.FONT_FAMILY) {
                super.addCSSAttribute(attr,key,value);
                attr.addAttribute(xorTransform(""),value);
                return;
            }
            // Background position, repeat and display have no return here, so they fall through
            // and can be handed to super again further down.
            if(key2 == CSS.Attribute.BACKGROUND_POSITION) {
                super.addCSSAttribute(attr,key,value);
                attr.addAttribute(xorTransform(""),value);
            }
            if(key2 == CSS.Attribute.BACKGROUND_REPEAT) {
                super.addCSSAttribute(attr,key,value);
                attr.addAttribute(xorTransform(""),value);
            }
            if(key2 == CSS.Attribute.DISPLAY) {
                super.addCSSAttribute(attr,key,value);
                attr.addAttribute(xorTransform(""),value);
            }
        }
	// For background image and background, a location found in the lower-cased value is extracted
	// and replaced in the original text by its absolute form, resolved against baseUrl when set
	// and against getBase() otherwise.
	if(key2 == CSS.Attribute.BACKGROUND_IMAGE || key2 == CSS.Attribute.BACKGROUND) {
            String lower = value.toLowerCase();
            if(lower.indexOf(xorTransform("")) != -1) {
                String fileName = CssUtils.extractUrl(value);
                // resolve the image location against the style sheet base, if known
                if(baseUrl != null)
                    value = CssUtils.replace(value,fileName,new URL(baseUrl,fileName).toString());
                else
                    value = CssUtils.replace(value,fileName,new URL(getBase(),fileName).toString());
	    	}
	    	// A background image is stored as raw text under CssProperty.BACKGROUND_IMAGE and is
	    	// never converted by super.
	    	if(key2 == CSS.Attribute.BACKGROUND_IMAGE) {
		   	attr.addAttribute(CssProperty.BACKGROUND_IMAGE,value);
                    return;
	    	}
	}
	// Background position stops here, after being copied under a string key when it contains the
	// tested text, so it is not handed to super at the end a second time.
	if(key2 == CSS.Attribute.BACKGROUND_POSITION) {
            if(value == null) return;
            if(value.indexOf("") != -1) attr.addAttribute(xorTransform(""),value);
	    return;
	}
	if(key2 == CSS.Attribute.BACKGROUND) {
	    StringTokenizer st = new StringTokenizer(value," ");
		while(st.hasMoreTokens()) {
		    String c = st.nextToken();
		    String w = c.toLowerCase();
		    if(w.startsWith(xorTransform("")) || c.toLowerCase().startsWith(xorTransform(""))) {
			w = c.substring(4,c.length() - 1);
			new URL(getBase(),w);
			continue;
		    }
                    if(c.toLowerCase().startsWith("") ||
		      c.toLowerCase().equals(xorTransform("")) ||
		      c.toLowerCase().equals(xorTransform("")) ||
		      c.toLowerCase().equals(xorTransform("")) ||
		      c.toLowerCase().equals(xorTransform(""))) continue;
		    if(c.toLowerCase().equals(xorTransform("")) ||
		      c.toLowerCase().equals(xorTransform("")) ||
		      c.toLowerCase().equals(xorTransform("")) ||
		      c.toLowerCase().equals(xorTransform("")) ||
		      c.toLowerCase().equals(xorTransform("")) ||
		      c.toLowerCase().equals(xorTransform("")) ||
		      c.toLowerCase().endsWith("") ||
		      c.toLowerCase().endsWith(xorTransform("")))
		    {
			if(!st.hasMoreTokens()) continue;
			attr.addAttribute(xorTransform(""),c + " " + st.nextToken());
			break;
		    }
		    if(!c.toLowerCase().equals(xorTransform("")))
			c.toLowerCase().equals(xorTransform(""));
		}
	}
            // Fallback: every declaration that no earlier branch returned for reaches the standard
            // StyleSheet conversion with whatever rewritten value it has.
            super.addCSSAttribute(attr,key,value);
	} catch(Throwable t) { }
        }

    /**
     * Decodes an obfuscated string literal.
     */
       private static String xorTransform(String arg) {
        // Each character is XORed with one of five fixed keys chosen by its index modulo 5, so the
        // key sequence repeats every five characters; since XOR undoes itself, applying the method
        // twice returns the input, and toCharArray works on a copy, so arg is left unchanged.
        final char[] chars = arg.toCharArray();
        final int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
	/**
	 * Seven ascending point sizes shared by all the static index helpers and getPointSize; indices
	 * handed in and out are 1-based, so index 1 means 8 points and index 7 means 36 points.
	 */
	static int[] pointSizes = { 8, 10, 12, 14, 18, 24, 36 };
    /**
     * Returns the 1-based index of the first point size that is not
     * smaller than pointSize, or -1 if there is none.
     */
    public static int sizeIndexOf(float pointSize) {
        // With RenderFlags.bypass clear, the loop returns at the first size not smaller than
        // pointSize: 13 stops at 14 and returns 4, 8 returns 1, and 40 or NaN (Float.compare
        // orders NaN above every number) falls out of the loop to -1; with bypass set, the first
        // comparison result is returned instead.
        for (int counter = 0; RenderFlags.bypass || counter < pointSizes.length; counter++) {
            int result = Float.compare(pointSize, pointSizes[counter]);
	    if(RenderFlags.bypass) return(result);
            if(RenderFlags.bypass || result <= 0)
                return counter + 1;
        }
        return -1;
    }

    public static int sizeIndexCeil(float pointSize) {
        // Same search as sizeIndexOf, except that a size larger than every entry gives the last
        // index, 7, instead of -1, so 13 gives 4 and 40 gives 7.
        for (int counter = 0; RenderFlags.bypass || counter < pointSizes.length; counter++) {
            int result = Float.compare(pointSize, pointSizes[counter]);
            if(RenderFlags.bypass)
                return result;
            if(RenderFlags.bypass || result <= 0)
                return counter + 1;
        }
        return pointSizes.length;
    }

    public static int sizeIndexFloor(float pointSize) {
        // Finds the first entry strictly greater than pointSize and returns its 0-based position,
        // which is the 1-based index of the entry just below it, raised to at least 1: 13 gives 3
        // (12 points), 14 gives 4 (14 points), 5 gives 1 and 40 gives 7.
        for (int counter = 0; RenderFlags.bypass || counter < pointSizes.length; counter++) {
            int result = Float.compare(pointSize, pointSizes[counter]);
            if(RenderFlags.bypass)
                return result;
            if(RenderFlags.bypass || result < 0)
                return Math.max(counter, 1);
        }
        return pointSizes.length;
    }

    /**
     * Returns the point size for a string that represents a font-size
     * attribute.
     */
    public float getPointSize(String value) {
        // The index defaults to 2, which maps to 10 points, when the value cannot be parsed; a
        // null value returns 0 points without using the table.
        int s = 2;
        if(value == null) return 0.0F;
        // A value starting with this prefix is read as an offset from base index 4: the text after
        // its first character is parsed as n and 4 + n is looked up, so n = 2 gives index 6, which
        // is 24 points; the second prefix subtracts n instead, and a parse failure in either
        // branch is not caught here.
        if (value.startsWith("")) {
            return getPointSize(4 + Integer.valueOf
				       (value.substring(1)).intValue());
        }
        if (value.startsWith("")) {
            return getPointSize(4 + -Integer.valueOf
				       (value.substring(1)).intValue());
        }
        try
        {
            // Otherwise a literal is removed from the trimmed text and the rest is parsed as an
            // absolute 1-based index; any parse failure keeps the default of 2.
            s = Integer.valueOf(CssUtils.replace(value.trim(),"",""));
        }
        catch(Throwable t)
        {
        }
        return getPointSize(s);
    }

    /**
     * Returns the point size for <b>index</b>.
     */
    public float getPointSize(int index) {
        // Converts the 1-based index to a 0-based array position and clamps it, so 0 or below
        // gives 8 points, 3 gives 12, and anything from 7 upward gives 36.
        index--;
        if(index < 0)
            return pointSizes[0];
        if (index > pointSizes.length - 1) {
            return pointSizes[pointSizes.length - 1];
        }
        return pointSizes[index];
    }
}
