/*
 * Inlines CSS into an HTML string: each style block found in the input is parsed with Swing's
 * StyleSheet, and each rule's CSS attributes are flattened into text and stored in `rules`. The
 * markup is then rewritten by replacing matches of selector-based search strings with that text.
 * CssUtils.useStringReplacement() chooses between two paths. The string path chains
 * applyStyleRules, inlineRules and applyAllRules through CssUtils helpers. The buffer path edits
 * the shared `original` and `lowered` buffers in place through applyStyleSheet, collectStyleRules,
 * applyCollectedRules and the strip passes. `inlineOnly` turns insertions into deletions and, on
 * the buffer path, also removes style blocks.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class CssInliner {
	StringBuffer original;
	StringBuffer lowered;
	StyleSheet styleSheet;
	/**
	 * Maps each selector key to its collected declaration text; it is shared across all style
	 * blocks and all calls on the same instance, so a later block with the same key overwrites the
	 * earlier value.
	 */
	Hashtable<String, String> rules=new Hashtable<String, String>();
	StringBuffer styleBuffer; // for collecting style attributes
	/**
	 * When true, the rule passes delete matches instead of inserting rule text, and the buffer
	 * path calls removeStyleBlocks at the end; it is read during inlineStyles, so set it first.
	 */
	boolean inlineOnly=false;
	
	public CssInliner() {}
	
	
	/**
	 * The buffer branch catches any Throwable and still returns `original`, so a failure midway
	 * returns partly rewritten text rather than the input.
	 */
	public String inlineStyles(String input) {
		if (CssUtils.useStringReplacement()) {
			original=new StringBuffer(input);
			// `lowered` must stay a lower-cased copy of the same length as `original`, so that a
			// position found in one buffer addresses the same text in the other.
			lowered = new StringBuffer(input.toLowerCase());
			input = CssUtils.replaceIgnoreCase(CssUtils
					.replaceIgnoreCase(
							CssUtils
									.replaceIgnoreCase(
											CssUtils
													.replaceIgnoreCase(
															CssUtils
																	.replaceIgnoreCase(
																			CssUtils.replaceIgnoreCase(
																					CssUtils.replaceIgnoreCase(
																							CssUtils.replaceIgnoreCase(
																									CssUtils.replaceIgnoreCase(applyStyleRules(input),decodeString(""),""),
																									decodeString(""),""),
																							decodeString(""),""),
																					decodeString(""),""),
																			decodeString(""),decodeString("")),
																	decodeString(""),decodeString("")),
															decodeString(""),""),
									decodeString(""),""),decodeString(""),"")
					;
			return input;
		}
		try {
			original=new StringBuffer(input);
			lowered = new StringBuffer(input.toLowerCase());
			// Rules are collected and applied before the strip passes run on the result.
			applyStyleSheet();
			stripMarkup();
			stripAttributes();
			stripElements();
			if (inlineOnly) {
				original=removeStyleBlocks();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return original.toString();
	}	
	
	void stripMarkup() {
	    replaceIgnoreCase(original, decodeString(""), "");
	    replaceIgnoreCase(original, decodeString(""), "");
	}
	
	void swapMarkup() {
		replaceIgnoreCase(original, decodeString(""), decodeString(""));
		replaceIgnoreCase(original, decodeString(""), decodeString(""));
	}
	
	void stripAttributes() {
		replaceIgnoreCase(original, decodeString(""), "");
		replaceIgnoreCase(original, decodeString(""), "");
	}
	
	void stripElements() {
		replaceIgnoreCase(original, decodeString(""), "");
		replaceIgnoreCase(original, decodeString(""), "");
	}
	
	/**
	 * Finds each match in the lower-cased copy, trying the search string as given, then
	 * lower-cased, then upper-cased. It writes the same replacement at the same span into both
	 * buffers, which keeps their indexes aligned.
	 */
	void replaceIgnoreCase(StringBuffer buf, String searchString, String replaceString) {
		if (CssUtils.useStringReplacement()) {
			String input = CssUtils.replaceIgnoreCase(buf.toString(),searchString,replaceString);
			StringBuffer sb=new StringBuffer(input);
			lowered = new StringBuffer(input.toLowerCase());
			return;
		}
		int index=0;
		// The local refers to the same buffer object as the field, so edits made here update the
		// shared copy.
		StringBuffer lowered=this.lowered;
		while(index !=-1) {
			// every search starts again from the same position
			int found=lowered.indexOf(searchString, index); // exact
			if (found == -1)
				found=lowered.indexOf(searchString.toLowerCase(),index);
			if (found == -1)
				found=lowered.indexOf(searchString.toUpperCase(),index);
			if (found != -1) {
				lowered.replace(found, found+searchString.length(), replaceString);
				buf.replace(found, found+searchString.length(), replaceString);
			} else {
				index=-1; // exit
			}
		}
	}
	

	/**
	 * A worked case with search "x", replacement "Q", words {" "} and text "x y xz": the match at
	 * 0 is followed by a space and replaced, giving "Q y xz", and scanning resumes at 1. The match
	 * at 4 is followed by "z", so it is skipped and scanning resumes at 5, where the loop ends.
	 */
	void replaceIfFollowedBy(StringBuffer buf, String searchString, String replaceString, String[] followingWords) {
		if (CssUtils.useStringReplacement()) {
			String input = CssUtils.replaceIfFollowedBy(buf.toString(),searchString,replaceString,followingWords);
			StringBuffer sb=new StringBuffer(input);
			lowered = new StringBuffer(input.toLowerCase());
			return;
		}
		int index=0;
		StringBuffer lowered=this.lowered;
		while(index !=-1) {
			int found=lowered.indexOf(searchString, index); // exact
			if (found == -1)
				found=lowered.indexOf(searchString.toLowerCase(),index);
			if (found == -1)
				found=lowered.indexOf(searchString.toUpperCase(),index);
			if (found != -1) {
				// a match is only replaced when one of the given words
				// follows it; without words every match is replaced
				boolean replace=true;
				if (followingWords!=null) {
					replace=false;
					for(int i=0;i<followingWords.length;i++) {
						int testLen=followingWords[i].length();
						// This bounds check skips any word longer than the text that remains after
						// the match, so substring never runs past the end.
						if (found+searchString.length()+testLen<=lowered.length()) {
							String testString=lowered.substring(found+searchString.length(), 
									found+searchString.length()+testLen);
							if (testString.equals(followingWords[i])) {
								replace=true;
								break;
							}
						}
					}
				}
				if (replace) {
					lowered.replace(found, found+searchString.length(), replaceString);
					buf.replace(found, found+searchString.length(), replaceString);
					// Scanning resumes after the search length, not the replacement length, so
					// with a longer replacement the next search starts inside the inserted text.
					index=found+searchString.length();
				} else {
					index=found+1; // skip ahead
				}
			} else {
				index=-1; // exit
			}
		}		
	}
	
	/**
	 * For each block between the start and end markers, parses the span from the start through 8
	 * characters past the end marker's position into a fresh StyleSheet, then inlines its rules
	 * into the whole input. Each next search begins one past the previous start in the rewritten
	 * input. On any error it prints the trace and returns the input as rewritten so far.
	 */
	String applyStyleRules(String input) {
		try {
			int start=input.indexOf(decodeString(""));
			int end=input.indexOf(decodeString(""), start);
			if (start==-1) return input;
			if (end==-1) return input;
			while(start!=-1 && end!=-1) {
				String styles=input.substring(start, end+8);
				styleSheet=new StyleSheet();
				styleSheet.addRule(styles);
				input=inlineRules(input);
				start=input.indexOf(decodeString(""), start+1);
				end=input.indexOf(decodeString(""),start);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return input;
	}
	
	/**
	 * The buffer counterpart of applyStyleRules: the first end marker is searched from the
	 * beginning of the buffer, and later pairs are searched from the previous end.
	 */
	void applyStyleSheet() {
		if (CssUtils.useStringReplacement()) {
			String input=applyStyleRules(original.toString());
			original = new StringBuffer(input);
			return;
		}
		try {
			int start=original.indexOf(decodeString(""));
			int end=original.indexOf(decodeString(""));
			if (start==-1) return;
			if (end==-1) return;
			while (start!=-1) {
				String styles=original.substring(start, end+8);
				styleSheet=new StyleSheet();
				styleSheet.addRule(styles);
				collectStyleRules();
				start=original.indexOf(decodeString(""), end);
				end=original.indexOf(decodeString(""), start);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Builds a base declaration from the unnamed style, then appends each named style's
	 * declaration to it. Each result is stored in `rules` under the selector with everything up to
	 * the first separator removed, and every stored rule is then applied to the input.
	 */
	@SuppressWarnings("unchecked")
	public String inlineRules(String input) {
		Vector<String> topLevel=new Vector<String>();
		StyleSheet source=styleSheet;
		String baseStyle="";
		Enumeration<?> e=source.getStyleNames();
	
		styleBuffer=new StringBuffer();	
		// appendStyleAttributes writes into `styleBuffer`, so the buffer is replaced before each
		// call to keep declarations from running together.
		appendStyleAttributes("", source.getStyle(""), false);
		baseStyle=styleBuffer.toString();
		
		if (baseStyle == null)
			baseStyle="";
		else
			baseStyle+="";
		
		while (e.hasMoreElements()) {
			String name=(String)e.nextElement();
				styleBuffer=new StringBuffer();
				appendStyleAttributes(name, source.getStyle(name), false);
				String collectedStyle=decodeString("")
					+baseStyle+styleBuffer.toString()+"";
				String s=name;
				if (s.indexOf("")!=-1)
					s=s.substring(s.indexOf("")+1);
				rules.put(s, collectedStyle);
				boolean add=!s.equals(decodeString(""));
				if (add) {
					topLevel.addElement(s);
				}
		}
		return applyAllRules(input);
	}
	
	/**
	 * Collects rules the same way as inlineRules, but applies them to the `original` buffer and
	 * returns the keys, leaving out the one excluded key.
	 */
	public Vector<String> collectStyleRules() {
		Vector<String> topLevel=new Vector<String>();
		StyleSheet source=styleSheet;
		String baseStyle="";
		Enumeration<?> e=source.getStyleNames();
	
		styleBuffer=new StringBuffer();	
		appendStyleAttributes("", source.getStyle(""), false);
		baseStyle=styleBuffer.toString();
		
		if (baseStyle == null)
			baseStyle="";
		else
			baseStyle+="";
		
		while (e.hasMoreElements()) {
			String name=(String)e.nextElement();
				styleBuffer=new StringBuffer();
				appendStyleAttributes(name, source.getStyle(name), false);
				String collectedStyle=decodeString("")
					+baseStyle+styleBuffer.toString()+"";
				String s=name;
				int firstDot=s.indexOf("");
				if (firstDot!=-1) 
					s=s.substring(s.indexOf("")+1);
				rules.put(s, collectedStyle);
				boolean add=!s.equals(decodeString(""));
				if (add) {
					topLevel.addElement(s);
				}
		}
		applyCollectedRules();
		return topLevel;
	}
	
	/**
	 * Walks the keys in Hashtable order, which is unspecified, so when keys overlap the result can
	 * depend on that order. In inlineOnly mode matches are deleted; otherwise five replacement
	 * passes insert the rule text.
	 */
	void applyCollectedRules() {
		Enumeration<String> e=rules.keys();
		StringBuffer lowered=new StringBuffer(original.toString().toLowerCase());
		while (e.hasMoreElements()) {
			String key=e.nextElement();
			String rule=rules.get(key);
			if (inlineOnly) {
				replaceIgnoreCase(original, 
					new StringBuffer().append(decodeString("")).append(key).toString(),
					"");
				replaceIgnoreCase(original, decodeString(""), "");
			}
			
			if (!inlineOnly) {
				replaceIfFollowedBy(original,  new StringBuffer().append(decodeString("")).append(key).toString(), 
					rule, new String[]{" ", ""});
				
				replaceIfFollowedBy(original,  new StringBuffer().append("").append(key).toString(), 
					new StringBuffer().append("").append(key).append(" ").append(rule).toString(), new String[]{" ", ""});

				replaceIgnoreCase(original, decodeString(""), decodeString(""));

				replaceIfFollowedBy(original,  new StringBuffer().append(decodeString("")).append(key).toString(), 
					rule, new String[]{" ", "", ""});

				replaceIgnoreCase(original, decodeString(""), "");
				
				
			}
		}
	}	
	
	/**
	 * The string counterpart of applyCollectedRules; each CssUtils call returns a new string,
	 * which replaces `input` before the next pass.
	 */
	String applyAllRules(String input) {
		Enumeration<String> e=rules.keys();
		StringBuffer lowered=new StringBuffer(input.toString().toLowerCase());
		while (e.hasMoreElements()) {
			String key=e.nextElement();
			String rule=rules.get(key);
			if (!inlineOnly) {
				input=CssUtils.replaceIfFollowedBy(input, 
						new StringBuffer().append(decodeString(""))
						.append(key).toString(), rule, new String[]{" ", ""});
				
				input=CssUtils.replaceIfFollowedBy(input, 
						new StringBuffer().append("")
						.append(key).toString(), 
						new StringBuffer().append("").append(key).append(" ").append(rule).toString(), new String[]{" ", ""});
				
				input=CssUtils.replaceIgnoreCase(input, decodeString(""),
						decodeString(""));

				input=CssUtils.replaceIfFollowedBy(input, 
						new StringBuffer().append(decodeString("")).append(key).toString(), 
						rule, new String[]{" ", "", ""});

				input=CssUtils.replaceIgnoreCase(input, 
						decodeString(""),"");
			} else {
				// inlineOnly
				input=CssUtils.replaceIgnoreCase(input, 
						new StringBuffer().append(decodeString("")).append(key).toString(), "");
				input=CssUtils.replaceIgnoreCase(input, decodeString(""), "");

			}
		}
		return input;
	}
	
	/**
	 * Writes the name, separator and value of each CSS.Attribute entry and skips all other
	 * attribute keys. `rulesEnded` becomes true after the first entry, so a joiner goes only
	 * between entries. The method returns true if at least one entry was written.
	 */
	boolean appendStyleAttributes(String name, Style s, boolean rulesStarted) {
		boolean rulesEnded = false;
		if (s == null)
			return false;
		Enumeration<?> e = s.getAttributeNames();
		if (e == null)
			return false;
		while (e.hasMoreElements()) {
			Object attrName = e.nextElement();
			Object attr= attrName;
			if (attrName instanceof CSS.Attribute) {
				attr=s.getAttribute(attrName);
			} else {
				continue;
			}
			
			String val=attr.toString();
			if (val != null) {
				if (!rulesStarted) {
					rulesStarted=true;
				}
				if (rulesEnded) {
					appendText("");
				} else {
					rulesEnded=true;
				}
				appendText(attrName.toString());
				appendText(decodeString(""));
				appendText(val);
			}
		}
		return rulesEnded;
	}
	
	void appendText(String data) {
		styleBuffer.append(data);
	}
	
	public void setInlineOnly(boolean inlineOnly) {
		this.inlineOnly=inlineOnly;
	}
	
	public static void main(String[] args) {
		new CssInliner().inlineStyles(decodeString(""));
	}
	
	/**
	 * Looks for the opening marker, switching to another marker pair when a specific marker is
	 * present, and deletes each match through the character at the end marker's position. It stops
	 * when no opening or end marker remains.
	 */
	public StringBuffer removeStyleBlocks() {
		StringBuffer buf=original;
		int index=0;
		String searchString=decodeString("");
		String searchStringEnd="";
		String replaceString="";
		int first=buf.indexOf(decodeString(""));
		if (first!=-1) {
			searchString=decodeString("");
			searchStringEnd="";
		}
		// every search starts again from the beginning of the buffer
		while (index!=-1) {
			int found=buf.indexOf(searchString, index); // exact
			if (found == -1)
				found=buf.indexOf(searchString.toLowerCase(),index);
			if (found == -1)
				found=buf.indexOf(searchString.toUpperCase(),index);
			
			if (found == -1) {
				index=-1;
			} else {
				// The end marker is searched from 8 characters past the match, and the exclusive
				// bound endIndex+1 removes the text up to and including the character at endIndex.
				int endIndex =buf.indexOf(searchStringEnd, found+8);
				if (endIndex == -1)
					break;
				buf.replace(found, endIndex+1,
					replaceString);
			}
		}
		return buf;
	}
	
	/**
	 * XORs each character with a repeating five-entry key, so position i uses entry i mod 5;
	 * applying it twice returns the input.
	 */
	private static String decodeString(String encodedString)
    {
		char[] encoded = encodedString.toCharArray();
		for (int i=0,len=encoded.length; i<len; i++)
		{
			encoded[i] = (char)(encoded[i]^new int[]{37,30,1,73,3}[i%5]);
		}
		return new String(encoded);
    }
	
}
