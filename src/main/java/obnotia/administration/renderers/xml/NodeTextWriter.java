/*
 * Walks an XML DOM tree through the NodeHandler callbacks and builds marked-up text in output,
 * which getText returns. visitNode screens a node with accept, pushes it on nodeStack and calls
 * enterNode; leaveNode applies the same screen, pops the stack and finishes what the matching
 * enterNode began. Between the two calls the state lives in shared fields: boolean flags record
 * which enclosing element is open, and the string buffers collect attribute values until a closing
 * callback writes them to output and clears them. Embedded entries are read from the ZipFile given
 * to setZipFile, or else from a zip stream at the URL given to setUrl, and appended as
 * base64Encode text.
 */
package obnotia.administration.renderers.xml;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Only the constructor sets up output and nodeStack, and no method resets the flags or buffers, so
 * state carries over if one instance walks a second tree. Callbacks are expected in nested
 * enter/leave order, because most closing branches assume the flag or buffer set by the matching
 * opening.
 */
public class NodeTextWriter implements NodeHandler
{
	Hashtable nodeValues = new Hashtable();
	/**
	 * Supplies every lookup table used while rendering: getResources maps a level to a style name,
	 * getBindings maps style plus depth to a resource, getStyles maps names to style text, and
	 * getValues maps an id to a zip entry name.
	 */
	Session session;
	StringBuffer output = null;
	/**
	 * Holds the accepted nodes that are still open; visitNode pushes and leaveNode pops, so its
	 * size is the current nesting of accepted nodes.
	 */
	Stack nodeStack;

	/**
	 * suppressed stops text nodes from being written, and hidden makes most run handlers return
	 * without buffering. Each is a plain boolean set by one element's entry and cleared by that
	 * element's exit, so with the same element nested twice it is already false after the inner
	 * one closes.
	 */
	boolean suppressed = false;
	boolean hidden = false;
	boolean pendingSpace = false;
	/**
	 * These flags mark an open enclosing element; child attribute handlers in enterNode test them
	 * to choose whether a value goes to styleBuffer, labelBuffer, linkBuffer or valueBuffer.
	 */
	boolean inBlock = false;
	boolean inHeader = false;
	boolean inListItem = false;
	boolean inStrong = false;
	boolean inEmphasis = false;
	boolean inUnderline = false;
	boolean inCode = false;
	boolean inDrawing = false;
	boolean inSubscript = false;
	/**
	 * Starts true; one element's exit turns text output off and another element's entry turns it
	 * back on.
	 */
	boolean emitText = true;
	boolean inPicture = false;
	/**
	 * While true, enterNode returns at once for every node, including text.
	 */
	boolean ignoring = false;
	
	/**
	 * Set by the text child of the subscript element and moved into valueBuffer when a drawing or
	 * picture closes.
	 */
	String pendingText = "";
	String styleBuffer = "";
	String valueBuffer = "";
	String labelBuffer = "";
	String linkBuffer = "";
	/**
	 * Built from attribute values inside a list item, pushed on tagStack when the item closes, and
	 * read from there by the header close.
	 */
	String tagName = "";
	/**
	 * pendingTag is chosen by attribute matches inside a block; lastTag keeps the previously
	 * closed tag so the block close can tell whether the tag kind changed.
	 */
	String pendingTag = "";
	String indentation = decode("");
	String suffix = "";
	Stack tagStack = new Stack();
	String lastTag = "";
	
	/**
	 * Current and previous values parsed from the depth and level attributes; the block close
	 * compares each pair to decide whether to open or close nesting.
	 */
	int depth = 0;
	int prevDepth = 0;
	int prevLevel = 0;
	int level = 0;

	/**
	 * With a null session enterNode ignores every node; the StringBuffer and stack are created
	 * here and never replaced.
	 */
	public NodeTextWriter(Session session)
	{
		output = new StringBuffer(decode(""));
		nodeStack = new Stack();
		this.session = session;
	}

	public String getText()
	{
		return output.toString();
	}

	public void visitNode(Node node)
	{
		// Rejected nodes are neither pushed nor entered, and leaveNode applies the same accept
		// test, so pushes and pops stay paired.
		if (!accept(node)) return;
		nodeStack.push(node);
		enterNode(node);
	}

	//called when leaving a node
	public void leaveNode(Node node)
	{
		// Each branch below matches one node name and returns, so only the first matching branch
		// runs. The drawing, subscript and picture branches return only while their flag is set
		// and otherwise fall on to later name checks.
		if (!accept(node)) return;
		// A leave without a matching visit returns here instead of throwing EmptyStackException.
		if (nodeStack.isEmpty()) return;
		nodeStack.pop();
		if (node.getNodeName().equals(decode("")))
		{
			// When output ends in a newline right after a closing '>', an extra string is appended
			// before the pending tag is closed.
			if (output.charAt(output.length()-1) == '\n')
			{
				if (output.charAt(output.length()-2) == '>') output.append(decode(""));
			}
			output.append(decode("") + pendingTag + decode(""));
			// Remembering the closed tag lets the block close compare pendingTag with lastTag on
			// the next block.
			lastTag = pendingTag;
			pendingTag = "";
			styleBuffer = decode("");
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			output.append(decode(""));
			// This is the only pop of tagStack; its entries come from list-item closes, so an
			// empty stack is skipped rather than throwing.
			if (tagStack.isEmpty()) return;
			tagStack.pop();
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			output.append(decode(""));
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			output.append(decode(""));
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			suppressed = false;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			hidden = false;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (inDrawing)
			{
				inDrawing = false;
				if (!pendingText.equals(""))
				{
					// Text gathered from a subscript child is folded into valueBuffer first, so it
					// is written together with the size values.
					valueBuffer += decode("") + pendingText + "";
					pendingText = "";
				}
				// The value wrapper is written only when something was collected; the final append
				// always closes the element opened on entry.
				if (!valueBuffer.equals("")) output.append(decode("") + valueBuffer + decode(""));
				valueBuffer = "";
				output.append(decode(""));
				return;
			}
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (inSubscript)
			{
				inSubscript = false;
				return;
			}
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (inPicture)
			{
				inPicture = false;
				if (!pendingText.equals(""))
				{
					valueBuffer += decode("") + pendingText + "";
					pendingText = "";
				}
				if (!valueBuffer.equals("")) output.append(decode("") + valueBuffer + decode(""));
				valueBuffer = "";
				output.append(decode(""));
				return;
			}
		}
		if (node.getNodeName().equals(decode("")))
		{
			boolean flag = false;
			// The style name is looked up by the current level as a string, so level 2 looks up
			// "2"; the binding is then keyed by that style and the depth, and a null binding
			// selects the plain opening.
			String style = (String) session.getResources().get(level + "");
			String resource = (String) session.getBindings().get(style + "" + depth);
			// flag records that an opening was already written during this call, so the depth and
			// level checks below do not write a second one.
			if (!pendingTag.equals(lastTag))
			{
				if (pendingTag.equals(decode("")) && inBlock)
				{
					if (resource == null) output.append(decode(""));
					else
					{
						String prefix = (String) session.getStyles().get(decode(""));
						if (prefix != null) output.append(decode("") + prefix + resource + decode(""));
						else output.append(decode("") + resource + decode(""));
					}
					flag = true;
				}
			}
			if (!pendingTag.equals(lastTag))
			{
				// Leaving the previous tag kind writes a close and resets depth to 0, so the next
				// list starts at the top level.
				if (lastTag.equals(decode("")) && inBlock)
				{
					depth = 0;
					output.append(decode(""));
				}
			}
			// Values come from the depth handler in enterNode: prevDepth 0 with depth 1 opens a
			// nested level, while prevDepth 1 with depth 0 writes a close.
			if (depth > prevDepth)
			{
				if (!flag && pendingTag.equals(decode("")) && inBlock)
				{
					if (resource != null)
					{
						String prefix = (String) session.getStyles().get(decode(""));
						if (prefix != null) output.append(decode("") + prefix + resource + decode(""));
						else output.append(decode("") + resource + decode(""));
					}
					else
					{
						String prefix = (String) session.getStyles().get(decode(""));
						if (prefix == null) output.append(decode(""));
						else output.append(decode("") + prefix + decode(""));
					}
					flag = true;
				}
			}
			else if (depth < prevDepth)
			{
				if (inBlock) output.append(decode(""));
			}
			// A change of level with no opening written yet also opens one, so two lists at the
			// same depth but different levels are still kept apart.
			if ((prevLevel != level) && (!flag))
			{
				if (pendingTag.equals(decode("")) && inBlock)
				{
					if (resource != null)
					{
						String prefix = (String) session.getStyles().get(decode(""));
						if (prefix != null) output.append(decode("") + prefix + resource + decode(""));
						else output.append(decode("") + resource + decode(""));
					}
					else
					{
						String prefix = (String) session.getStyles().get(decode(""));
						if (prefix == null) output.append(decode(""));
						else output.append(decode("") + prefix + decode(""));
					}
				}
			}
			// When no tag kind was chosen for this block, a default style from getStyles is put in
			// front of the collected styles.
			if (pendingTag.equals(""))
			{
				String s = (String) session.getStyles().get(decode(""));
				styleBuffer = s + styleBuffer;
			}
			// Nothing is written outside a block; the styles collected since the block began are
			// attached to the tag and then cleared.
			if (!styleBuffer.equals("") && inBlock) output.append("" + pendingTag + decode("") + styleBuffer + decode(""));
			else if (inBlock) output.append("" + pendingTag + decode(""));
			styleBuffer = "";
			// Values gathered in valueBuffer follow the tag with the current indentation, and
			// pendingSpace lets the spacing branch further down write its separator.
			if (!valueBuffer.equals(""))
			{
				output.append("" + indentation + decode("") + valueBuffer + decode(""));
				pendingSpace = true;
			}
			valueBuffer = "";
			// Clearing inBlock stops the block-only handlers in enterNode from adding to
			// styleBuffer until the next block is entered.
			inBlock = false;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			inHeader = false;
			String label = "";
			// The label is the last entry pushed by a list-item close, or empty when the stack
			// holds none.
			if (!tagStack.isEmpty()) label = (String) tagStack.peek();
			if (!labelBuffer.equals(""))
				output.append(decode("") + label + labelBuffer + decode("") + suffix + decode(""));
			else output.append(decode("") + label + " " + suffix + decode(""));
			labelBuffer = "";
			suffix = "";
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			inListItem = false;
			if (!linkBuffer.equals("")) output.append(decode("") + linkBuffer + decode(""));
			else output.append(decode(""));
			linkBuffer = "";
			// tagName, built from the item's child attributes, is pushed for the header close and
			// the pop branch above to use.
			tagStack.push(tagName);
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			inCode = false;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			inStrong = false;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			inEmphasis = false;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			// Outside a block the collected values are written here with the indentation; in
			// either case valueBuffer is cleared at the end.
			if (!inBlock)
			{
				if (!valueBuffer.equals(""))
				{
					output.append("" + indentation + decode("") + valueBuffer + decode(""));
					pendingSpace = true;
				}
			}
			valueBuffer = "";
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			// Acts only after a value was written: this branch writes the separator with
			// indentation and clears pendingSpace, while the next branch writes its separator but
			// leaves the flag set.
			if (!pendingSpace) return;
			output.append(decode("") + indentation + "");
			pendingSpace = false;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (!pendingSpace) return;
			output.append(decode(""));
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			// Text output stays off from here until the element that sets emitText back to true is
			// entered.
			emitText = false;
			return;
		}
		if (node.getNodeName().endsWith(decode("")))
		{
			// Ends the skip region that enterNode started for a name with the same ending.
			// leaveNode never tests ignoring, so closing branches above still ran for nodes inside
			// the region.
			ignoring = false;
		}
	}

	//called when entering a node
	public void enterNode(Node node)
	{
		// Checks run in order and the first match returns. Many branches are a name test followed
		// by a flag test without braces, so when the flag is false control falls through to later
		// name tests and, if none match, reaches the text output at the end.
		String nodeName = node.getNodeName();
		if (session == null) return;
		// Once a skip region has started, every node is passed over until leaveNode clears the
		// flag.
		if (ignoring) return;
		if (node.getNodeName().equals(decode("")))
		{
			pendingTag = "";
			return;
		}
		if (node.getNodeName().endsWith(decode("")))
		{
			ignoring = true;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			suppressed = true;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			output.append(decode(""));
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			inHeader = true;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			inListItem = true;
			tagName = "";
			return;
		}
		if (node.getNodeName().equals(decode("")))
			if (inBlock) {
				// Each value is divided by 20 before it goes into styleBuffer, so "240" gives
				// 12.0. A missing attribute or a non-numeric value throws inside the try and is
				// dropped, and the remaining values are still read.
				Node border = node.getAttributes().getNamedItem(decode(""));
				if (border != null) try {
					float spacing = Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue());
					styleBuffer += decode("") + (spacing / 20) + decode("");
				} catch (Throwable e) {}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border != null) try {
					float spacing = Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue());
					styleBuffer += decode("") + (spacing / 20) + decode("");
				} catch (Throwable e) {}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border == null) return;
				try {
					border = node.getAttributes().getNamedItem(decode(""));
					float spacing = Float.parseFloat(border.getNodeValue());
					styleBuffer += decode("") + (spacing / 20) + decode("");
				} catch (Throwable e) {}
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inBlock) {
				Node border = node.getAttributes().getNamedItem(decode(""));
				if (border != null) try {
					float spacing = Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue());
					styleBuffer += decode("") + (spacing / 20) + decode("");
				} catch (Throwable e) {}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border != null) try {
					float spacing = Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue());
					styleBuffer += decode("") + (spacing / 20) + decode("");
				} catch (Throwable e) {}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border == null) return;
				try {
					border = node.getAttributes().getNamedItem(decode(""));
					float spacing = Float.parseFloat(border.getNodeValue());
					styleBuffer += decode("") + (spacing / 20) + decode("");
				} catch (Throwable e) {}
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inDrawing) {
				Node border = node.getAttributes().getNamedItem(decode(""));
				if (border != null) try {
					float size = Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue());
					// The value is scaled by 96 / 914400, so 914400 becomes 96.0 and 457200
					// becomes 48.0; parse errors drop just that value.
					valueBuffer += decode("") + (size * 96.0F / 914400.0F) + decode("");
				} catch (Throwable e) {}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border == null) return;
				try {
					border = node.getAttributes().getNamedItem(decode(""));
					float size = Float.parseFloat(border.getNodeValue());
					valueBuffer += decode("") + (size * 96.0F / 914400.0F) + decode("");
				} catch (Throwable e) {}
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inBlock) {
				Node border = node.getAttributes().getNamedItem(decode(""));
				// Only the first attribute whose value matches adds its fixed string and returns;
				// an attribute that is present but holds another value falls on to the next test.
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						styleBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						styleBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						styleBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border == null) return;
				if (!node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) return;
				styleBuffer += decode("");
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inListItem) {
				Node border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						linkBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						linkBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border == null) return;
				if (!node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) return;
				linkBuffer += decode("");
				return;
			}
		if (node.getNodeName().equals(decode("")) || node.getNodeName().equals(decode("")))
			if (inBlock) {
				if (hidden) return;
				Node value = node.getAttributes().getNamedItem(decode(""));
				if (value == null) return;
				try {
					value = node.getAttributes().getNamedItem(decode(""));
					float size = Float.parseFloat(value.getNodeValue());
					// Values are halved, so "24" gives 12.0; hidden runs add nothing.
					styleBuffer += decode("") + (size / 2) + decode("");
				} catch (Throwable e) {}
				return;
			}
		// The flags set in these branches let the child attribute elements below decide whether
		// their values feed labelBuffer or linkBuffer.
		if (node.getNodeName().equals(decode("")))
			if (inHeader) {
				inCode = true;
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inBlock) {
				inUnderline = true;
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inListItem) {
				inStrong = true;
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inHeader) {
				inEmphasis = true;
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inHeader) {
				Node border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						labelBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						labelBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						labelBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border == null) return;
				if (!node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) return;
				labelBuffer += decode("");
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inBlock) {
				String alpha = "";
				String primary = "";
				String fallback = "";
				Node id = node.getAttributes().getNamedItem(decode(""));
				if (id != null) {
					id = node.getAttributes().getNamedItem(decode(""));
					if (id.getNodeValue().startsWith(decode(""))) try {
						// Alpha is the attribute value from its fourth character on, divided by
						// 100, so a value whose tail is "50" gives "0.5"; a parse error leaves
						// alpha empty.
						float amount = Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue().substring(3));
						alpha = (amount / 100) + "";
					} catch (Throwable e) {}
				}
				id = node.getAttributes().getNamedItem(decode(""));
				if (id != null) primary = node.getAttributes().getNamedItem(decode("")).getNodeValue();
				id = node.getAttributes().getNamedItem(decode(""));
				if (id != null) {
					id = node.getAttributes().getNamedItem(decode(""));
					fallback = id.getNodeValue();
				}
				// With an alpha and a colour that parses, red, green, blue and alpha are written;
				// otherwise primary is used unless it is empty or equals the checked keyword, and
				// fallback comes last. parseColor switches to fallback when primary is unusable.
				Color borderColor = parseColor(primary);
				if (primary.equals(decode("")) || primary.equals("")) borderColor = parseColor(fallback);
				if (!alpha.equals("") && borderColor != null)
				{
					styleBuffer += decode("") + borderColor.getRed() + "" + borderColor.getGreen() + "" + borderColor.getBlue() + "" + alpha + decode("");
				}
				else if (!(primary.equals(decode("")) || primary.equals("")))
				{
					styleBuffer += decode("") + primary + "";
				}
				else if (!fallback.equals(decode("")))
				{
					styleBuffer += decode("") + fallback + "";
				}
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inHeader || inBlock) {
				String alpha = "";
				String primary = "";
				String fallback = "";
				Node id = node.getAttributes().getNamedItem(decode(""));
				if (id != null) {
					id = node.getAttributes().getNamedItem(decode(""));
					if (id.getNodeValue().startsWith(decode(""))) try {
						float amount = Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue().substring(3));
						alpha = (amount / 100) + "";
					} catch (Throwable e) {}
				}
				id = node.getAttributes().getNamedItem(decode(""));
				if (id != null) primary = node.getAttributes().getNamedItem(decode("")).getNodeValue();
				id = node.getAttributes().getNamedItem(decode(""));
				if (id != null) {
					id = node.getAttributes().getNamedItem(decode(""));
					fallback = id.getNodeValue();
				}
				Color borderColor = parseColor(primary);
				if (primary.equals(decode("")) || primary.equals("")) borderColor = parseColor(fallback);
				if (!alpha.equals("") && borderColor != null)
				{
					labelBuffer += decode("") + borderColor.getRed() + "" + borderColor.getGreen() + "" + borderColor.getBlue() + "" + alpha + decode("");
				}
				else if (!(primary.equals(decode("")) || primary.equals("")))
				{
					labelBuffer += decode("") + primary + "";
				}
				else if (!fallback.equals(decode("")))
				{
					labelBuffer += decode("") + fallback + "";
				}
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inListItem) {
				String alpha = "";
				String primary = "";
				String fallback = "";
				Node id = node.getAttributes().getNamedItem(decode(""));
				if (id != null) {
					id = node.getAttributes().getNamedItem(decode(""));
					if (id.getNodeValue().startsWith(decode(""))) try {
						float amount = Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue().substring(3));
						alpha = (amount / 100) + "";
					} catch (Throwable e) {}
				}
				id = node.getAttributes().getNamedItem(decode(""));
				if (id != null) primary = node.getAttributes().getNamedItem(decode("")).getNodeValue();
				id = node.getAttributes().getNamedItem(decode(""));
				if (id != null) {
					id = node.getAttributes().getNamedItem(decode(""));
					fallback = id.getNodeValue();
				}
				Color borderColor = parseColor(primary);
				if (primary.equals(decode("")) || primary.equals("")) borderColor = parseColor(fallback);
				if (!alpha.equals("") && borderColor != null)
				{
					linkBuffer += decode("") + borderColor.getRed() + "" + borderColor.getGreen() + "" + borderColor.getBlue() + "" + alpha + decode("");
				}
				else if (!(primary.equals(decode("")) || primary.equals("")))
				{
					linkBuffer += decode("") + primary + "";
				}
				else if (!fallback.equals(decode("")))
				{
					linkBuffer += decode("") + fallback + "";
				}
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inHeader) {
				if (node.getAttributes().getNamedItem(decode("")) == null) return;
				// The suffix is the attribute value plus a space and is used, then cleared, when
				// the header closes.
				suffix = decode("") + node.getAttributes().getNamedItem(decode("")).getNodeValue() + " ";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inHeader) {
				labelBuffer += decode("") + formatAttributes(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inListItem) {
				linkBuffer += decode("") + formatAttributes(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inListItem) {
				Node border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						linkBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						linkBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border != null)
					if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) {
						linkBuffer += decode("");
						return;
					}
				border = node.getAttributes().getNamedItem(decode(""));
				if (border == null) return;
				if (!node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) return;
				linkBuffer += decode("");
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if ((inHeader && inCode) || (inBlock && inUnderline)) {
				labelBuffer += decode("") + formatAttributeValue(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if ((inHeader && inCode) || (inBlock && inUnderline)) {
				labelBuffer += decode("") + formatAttributeValue(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if ((inHeader && inCode) || (inBlock && inUnderline)) {
				labelBuffer += decode("") + formatAttributeValue(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if ((inHeader && inCode) || (inBlock && inUnderline)) {
				labelBuffer += decode("") + formatAttributeValue(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inHeader && inEmphasis) {
				labelBuffer += decode("") + formatAttributes(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inHeader && inEmphasis) {
				labelBuffer += decode("") + formatAttributes(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inHeader && inEmphasis) {
				labelBuffer += decode("") + formatAttributes(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inHeader && inEmphasis) {
				labelBuffer += decode("") + formatAttributes(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if ((inStrong && inListItem) || (inBlock && inUnderline)) {
				linkBuffer += decode("") + formatAttributeValue(node) + "";
				// Each value goes into both linkBuffer and tagName, so the same text is written
				// when the item closes and is later reused as a header label.
				tagName += decode("") + formatAttributeValue(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if ((inStrong && inListItem) || (inBlock && inUnderline)) {
				linkBuffer += decode("") + formatAttributeValue(node) + "";
				tagName += decode("") + formatAttributeValue(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if ((inStrong && inListItem) || (inBlock && inUnderline)) {
				linkBuffer += decode("") + formatAttributeValue(node) + "";
				tagName += decode("") + formatAttributeValue(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if ((inStrong && inListItem) || (inBlock && inUnderline)) {
				linkBuffer += decode("") + formatAttributeValue(node) + "";
				tagName += decode("") + formatAttributeValue(node) + "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
		{
			// Entering a block enables the block-only handlers above; the block close in leaveNode
			// turns this off again.
			inBlock = true;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			hidden = true;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			return;
		}
		if (node.getNodeName().equals(decode("")))
			if (inBlock) {
				if (hidden) return;
				Node value = node.getAttributes().getNamedItem(decode(""));
				// The first attribute test that matches fixes pendingTag; later tests are skipped,
				// and no match keeps the previous value.
				if (value != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
					pendingTag = decode("");
				else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
					pendingTag = decode("");
				else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
					pendingTag = decode("");
				else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
					pendingTag = decode("");
				else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
					pendingTag = decode("");
				else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
					pendingTag = decode("");
				else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
					pendingTag = decode("");
				else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
					pendingTag = decode("");
				value = node.getAttributes().getNamedItem(decode(""));
				if (value == null) return;
				// The style text is looked up in getStyles by the attribute value and appended
				// only when found.
				String style = (String) session.getStyles().get(node.getAttributes().getNamedItem(decode("")).getNodeValue());
				if (style != null) styleBuffer += style;
				return;
			}
		if (node.getNodeName().equals(decode("")))
		{
			emitText = true;
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (node.getAttributes().getNamedItem(decode("")) != null)
			{
				// The run returns without buffering when the attribute holds either excluded
				// value; otherwise a fixed string is added to valueBuffer unless the run is
				// hidden.
				if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equalsIgnoreCase("")) return;
				if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equalsIgnoreCase(decode(""))) return;
			}
			if (hidden) return;
			valueBuffer += decode("");
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (node.getAttributes().getNamedItem(decode("")) != null)
			{
				if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equalsIgnoreCase("")) return;
				if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equalsIgnoreCase(decode(""))) return;
			}
			if (hidden) return;
			valueBuffer += decode("");
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (node.getAttributes().getNamedItem(decode("")) != null)
			{
				if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equalsIgnoreCase("")) return;
				if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equalsIgnoreCase(decode(""))) return;
			}
			if (hidden) return;
			valueBuffer += decode("");
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (node.getAttributes().getNamedItem(decode("")) != null)
			{
				if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equalsIgnoreCase("")) return;
				if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equalsIgnoreCase(decode(""))) return;
			}
			if (hidden) return;
			valueBuffer += decode("");
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (hidden) return;
			if (node.getAttributes().getNamedItem(decode("")) == null) return;
			// The attribute value chooses between two prefixes, and the raw value follows either
			// one.
			if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equalsIgnoreCase(decode("")))
			{
				valueBuffer += decode("") + node.getAttributes().getNamedItem(decode("")).getNodeValue() + "";
				return;
			}
			valueBuffer += decode("") + node.getAttributes().getNamedItem(decode("")).getNodeValue() + "";
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (hidden) return;
			if (node.getAttributes().getNamedItem(decode("")) == null) return;
			if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
			{
				valueBuffer += decode("");
				return;
			}
			// Only two values add anything; any other value is ignored.
			if (!node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode(""))) return;
			valueBuffer += decode("");
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (hidden || node.getAttributes().getNamedItem(decode("")) == null) return;
			valueBuffer += decode("") + node.getAttributes().getNamedItem(decode("")).getNodeValue() + "";
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (hidden || node.getAttributes().getNamedItem(decode("")) == null) return;
			valueBuffer += decode("") + node.getAttributes().getNamedItem(decode("")).getNodeValue() + "";
			return;
		}
		if (node.getNodeName().equals(decode("")) || node.getNodeName().equals(decode("")))
		{
			if (hidden) return;
			Node value = node.getAttributes().getNamedItem(decode(""));
			if (value == null) return;
			try {
				value = node.getAttributes().getNamedItem(decode(""));
				float size = Float.parseFloat(value.getNodeValue());
				valueBuffer += decode("") + (size / 2) + decode("");
			} catch (Throwable e) {}
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (hidden) return;
			Node value = node.getAttributes().getNamedItem(decode(""));
			if (value == null) return;
			try {
				// prevDepth is saved before parsing, so after a parse error both hold the same
				// number and the block close sees no change in nesting.
				prevDepth = depth;
				value = node.getAttributes().getNamedItem(decode(""));
				depth = Integer.parseInt(value.getNodeValue());
			} catch (Throwable e) {}
			return;
		}
		if (node.getNodeName().equals(decode("")))
		{
			if (hidden) return;
			Node value = node.getAttributes().getNamedItem(decode(""));
			if (value == null) return;
			try {
				// Same order as for depth: on a parse error prevLevel equals level, so no level
				// change is reported.
				prevLevel = level;
				value = node.getAttributes().getNamedItem(decode(""));
				level = Integer.parseInt(value.getNodeValue());
			} catch (Throwable e) {}
			return;
		}
		if (node.getNodeName().equals(decode("")))
			if (!ignoring) {
				// Starts collecting drawing values; the exit branch writes them and closes what is
				// opened here.
				inDrawing = true;
				output.append(decode(""));
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (!ignoring) {
				inSubscript = true;
				// Text left from an earlier subscript is cleared, so only this element's child can
				// set it.
				pendingText = "";
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (!ignoring) {
				inPicture = true;
				output.append(decode(""));
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (!ignoring && inSubscript) {
				// Only the first child's value is compared, ignoring case, with two words;
				// anything else leaves pendingText empty.
				if (!node.hasChildNodes()) return;
				String text = node.getFirstChild().getNodeValue();
				if (text != null && text.equalsIgnoreCase(decode("")))
					pendingText = decode("");
				else if (text != null && text.equalsIgnoreCase(decode("")))
					pendingText = decode("");
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (!ignoring) {
				output.append(decode(""));
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inDrawing) {
				Node value = node.getAttributes().getNamedItem(decode(""));
				if (value == null) return;
				value = node.getAttributes().getNamedItem(decode(""));
				String key = value.getNodeValue();
				// The attribute value is mapped to an entry name through getValues; an unknown id
				// writes nothing.
				String fileName = (String) session.getValues().get(key);
				if (fileName != null) readZipEntry(fileName);
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inPicture) {
				Node value = node.getAttributes().getNamedItem(decode(""));
				if (value == null) return;
				value = node.getAttributes().getNamedItem(decode(""));
				String key = value.getNodeValue();
				String fileName = (String) session.getValues().get(key);
				if (fileName != null) readZipEntry(fileName);
				return;
			}
		if (node.getNodeName().equals(decode("")))
			if (inPicture) {
				if (node.getAttributes().getNamedItem(decode("")) == null) return;
				valueBuffer += node.getAttributes().getNamedItem(decode("")).getNodeValue() + "";
				return;
			}
		// Only nodes with the checked name reach output, and they are cast to Text. Suppressed
		// regions and a false emitText drop the text, and the rest passes through cleanText.
		if (!nodeName.equals(decode(""))) return;
		if (suppressed) return;
		if (emitText) output.append(cleanText(((Text) node).getData()));
	}

	public Color parseColor(String rawValue)
	{
		// A matching keyword returns black before any parsing. Otherwise a value with the checked
		// prefix keeps at most six characters after its first, so an eight-character value keeps
		// characters 1 to 6; a prefix is added and Color.decode parses it. Unparsable text returns
		// null, which callers test before reading the components.
		if (rawValue != null && rawValue.equalsIgnoreCase(decode("")))
			return Color.black;
		String value = rawValue.startsWith("") ? rawValue.substring(1, Math.min(rawValue.length(), 7)) : rawValue;
		String hexString = decode("") + value;
		try
		{
			return Color.decode(hexString);
		}
		catch (NumberFormatException te)
		{
			return null;
		}

	}

	/**
	 * base64Encode indexes this array with 6-bit values from 0 to 63.
	 */
	static private final char[] ALPHABET =
		decode("").toCharArray();
	/**
	 * Maps each character back to its position in ALPHABET; the table has 128 slots, so every
	 * character of ALPHABET must be below 128.
	 */
	private static int[] decodeTable = new int[128];
	static
	{
		for (int i = 0; i < ALPHABET.length; i++)
			decodeTable[ALPHABET[i]] = i;
	}
	/**
	 * readZipEntry prefers zipFile and uses url only when zipFile is null; each readUrlEntry call
	 * replaces zipStream.
	 */
	ZipFile zipFile;
	URL url;
	ZipInputStream zipStream;
	
	public String readUrlEntry(String id)
	{
		try	//load data
		{
			// The URL is opened afresh for each request, and entries are read in order until a
			// name matches.
			zipStream = new ZipInputStream(url.openConnection().getInputStream());
			try {
			ZipEntry entry = null;
			while ((entry = zipStream.getNextEntry()) != null)
			{
				String entryName = entry.getName();
				if (!entryName.equals(decode("") + id))
					continue;
				try
				{
					InputStream stream = zipStream;
					ByteArrayOutputStream s = new ByteArrayOutputStream();
					byte[] buf = new byte[1000];
					while (true)
					{
						// Copying stops as soon as available reports 0; a short read is written as
						// returned, and -1 is turned into 0.
						int available = stream.available();
						if (available == 0)
							break;
						int len;
						if (available >= buf.length)
							len = stream.read(buf, 0, buf.length);
						else
						{
							len = available;
							len = Math.max(stream.read(buf, 0, len), 0);
						}
						s.write(buf, 0, len);
					}
					s.flush();
					String type = decode("");
					// The bytes go into output as text behind fixed prefix and type strings; the
					// return value is always empty, so callers rely on this side effect.
					output.append(decode("") + type + base64Encode(s.toByteArray()) + "");
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
				// Only the first matching entry is copied, even if more follow.
				break;
			}
			} finally {
				zipStream.close();
			}
		}
		catch (Throwable t)
		{
			// A null url or an I/O failure ends here: the trace is printed and nothing is
			// appended.
			t.printStackTrace();
		}
		return "";
	}

	public String readZipEntry(String id)
	{
		// Without a ZipFile the URL path is taken, so setZipFile or setUrl must be called before
		// any entry is read.
		if (zipFile == null) 
			return readUrlEntry(id);
		ZipEntry entry = zipFile.getEntry(decode("") + id);
		if (entry != null)
		{
			try
			{
				InputStream stream = zipFile.getInputStream(entry);
				ByteArrayOutputStream s = new ByteArrayOutputStream();
				try {
				byte[] buf = new byte[1000];
				boolean more = true;
				while (more)
				{
					// Full 1000-byte chunks are read while at least that much is reported
					// available; a smaller count reads just that many.
					int available = stream.available();
					int len;
					if (available >= buf.length)
						len = stream.read(buf, 0, buf.length);
					else
					{
						// the copy ends when nothing more is read
						len = available;
						len = Math.max(stream.read(buf, 0, len), 0);
						more = len > 0;
					}
					s.write(buf, 0, len);
				}
				s.flush();
				} finally {
					// The entry stream is closed even when reading fails, before any text is
					// appended.
					stream.close();
				}
				String type = decode("");
				output.append(decode("") + type + base64Encode(s.toByteArray()) + "");
			}
			catch (Throwable t)
			{
			}
		}
		// A missing entry or any exception appends nothing, and the result is still an empty
		// string.
		return "";
	}

	public static String cleanText(String rawText)
	{
		// The four replacements run in sequence, each on the previous result, so a later pattern
		// can match text produced by an earlier one.
		return replaceAll(replaceAll(replaceAll(replaceAll(rawText, "", decode("")), "", decode("")), "", decode("")), decode(""), decode(""));
	}

	public static String replaceAll(String rawValue, String replace, String replaceWith)
	{
		// An empty pattern would match at every position and a pattern equal to its replacement
		// changes nothing, so both return the input unchanged.
		if (replace.equals(replaceWith) || replace.equals("")) return rawValue;
		//replace all occurrences of {replace}, also trying its lower- and upper-case forms
		String result = rawValue;
		int offset = 0;
		do
		{
			// The exact form is tried first; the lower and upper case forms are tried only when no
			// exact match remains after offset.
			int idx = result.indexOf(replace, offset);
			if (idx == -1) idx = result.indexOf(replace.toLowerCase(), offset);
			if (idx == -1) idx = result.indexOf(replace.toUpperCase(), offset);
			if (idx == -1) return result;
			int len = replace.length();
			String start = result.substring(0, idx);
			String end = result.substring(idx + len);
			result = start + replaceWith + end;
			// offset moves past the inserted text, so a replacement that contains the pattern is
			// not matched again. Replacing "-" with "+" in "a-b-c" finds index 1, then index 3,
			// then returns "a+b+c".
			offset = start.length() + replaceWith.length();
		} while (true);
	}

    public static String base64Encode(byte[] data)
    {
        int len = data.length;
        // Four characters per started group of three bytes: 4 bytes give ((4 + 2) / 3) * 4 = 8
        // characters.
        char[] buf = new char[((len + 2) / 3) * 4];
        int off = 0;
        int i = 0;
        while (i < len)
        {
            byte b0 = data[i++];
            // Missing bytes of the last group are taken as 0 so the bit arithmetic still works;
            // their characters are overwritten with padding below.
            byte b1 = (i < len) ? data[i++] : 0;
            byte b2 = (i < len) ? data[i++] : 0;
            int mask = 0x3F;
            buf[off++] = ALPHABET[(b0 >> 2) & mask];
            // The & 0xFF stops sign extension of negative bytes, and the mask keeps the low 6 bits
            // for the index.
            buf[off++] = ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
            buf[off++] = ALPHABET[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
            buf[off++] = ALPHABET[b2 & mask];
        }
        // One leftover byte needs two '=' and two leftover bytes need one; case 1 has no break, so
        // it also runs case 2. With 4 bytes, 4 % 3 = 1 and the last two of the eight characters
        // become '='.
        switch (len % 3)
        {
            case 1:
                buf[--off] = '=';
            case 2:
                buf[--off] = '=';
                break;
            default:
                break;
        }
        return new String(buf);
    }
    
    /**
     * Either setter chooses where readZipEntry reads from; a set ZipFile wins over a URL.
     */
    public void setZipFile(ZipFile file)
    {
    	zipFile = file;
    }
    
    public void setUrl(URL url)
    {
    	this.url = url;
    }

    public String formatAttributes(Node node)
    {
    	String value = "";
    	// Returns an empty string when the first checked attribute is absent.
    	Node align = node.getAttributes().getNamedItem(decode(""));
    	if (align == null) return value;
    	try {
    		align = node.getAttributes().getNamedItem(decode(""));
    	}
    	catch (Throwable t) {
    		return value;
    	}
    	try {
    		int width;
    		// When the type attribute matches, a value with the checked ending passes through
    		// unchanged; otherwise it is truncated to int and divided by 50, so "2500" gives 50.0.
    		if (align != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
    		{
    			if (node.getAttributes().getNamedItem(decode("")).getNodeValue().endsWith(""))
    			{
    				value += " " + node.getAttributes().getNamedItem(decode("")).getNodeValue();
    				return value;
    			}
    			width = (int) Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue());
    			value += " " + (width / 50.0F) + "";
    			return value;
    		}
    		align = node.getAttributes().getNamedItem(decode(""));
    		// Otherwise the value is truncated to int, divided by 20 and rounded, so "1450" gives
    		// 72.5, which rounds to 73 and is written as 73.0.
    		width = (int) Float.parseFloat(align.getNodeValue());
    		float top = width;
    		// Zero gets its own handling: a matching attribute gives a fixed string, and otherwise
    		// " 0.0" is written with the unit.
    		if (top == 0)
    		{
    			Node label = node.getAttributes().getNamedItem(decode(""));
    			if (label != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
    			{
    				value += decode("");
    				return value;
    			}
    			value += " " + top + decode("");
    			return value;
    		}
    		value += " " + (float) Math.round(top / 20.0F) + decode("");
    	}
    	catch (Throwable t) {}
        // Any lookup or parse error keeps whatever was built before it.
        return value;
    }

    public String formatAttributeValue(Node node)
    {
        String value = "";

    	Node right = node.getAttributes().getNamedItem(decode(""));
        // At most one of the four prefixes is added: the first whose attribute matches.
        if (right != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
        	value += decode("");
        else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
        	value += decode("");
        else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
        	value += decode("");
        else if (node.getAttributes().getNamedItem(decode("")) != null && node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
        	value += decode("");
        right = node.getAttributes().getNamedItem(decode(""));
        if (right != null)
        {
            try {
                float size = Float.parseFloat(node.getAttributes().getNamedItem(decode("")).getNodeValue());
                if (size == 0)
                    value += " " + size + decode("");
                else
                {
                    // The size is divided by 6 and kept within 1 to 10: 12 gives 2.0, 3 gives 0.5
                    // raised to 1.0, and 90 gives 15 capped at 10.0. Exactly 0 skips this and
                    // writes 0.0.
                    float r = size / 6;
                    if (r < 0) r = 0;
                    if (r < 1) r = 1;
                    if (r > 10) r = 10F;
                    value += " " + r + decode("");
                }
            }
            catch (Throwable t) {}
        }
        Node border = node.getAttributes().getNamedItem(decode(""));
        if (border == null) return value;
        // A matching value adds a fixed string; any other value is appended raw after a prefix.
        if (node.getAttributes().getNamedItem(decode("")).getNodeValue().equals(decode("")))
        {
            value += decode("");
            return value;
        }
        value = value + decode("") + node.getAttributes().getNamedItem(decode("")).getNodeValue();
        return value;
    }

	public boolean accept(Node node)
	{
		// Text nodes with empty data are rejected, so they are neither pushed nor written; every
		// other node is accepted.
		if (node.getNodeName().equals(decode("")))
		{
			if (((Text) node).getData().equals("")) return false;
		}
		return true;
	}	

	// reverses the XOR masking of the class's string constants
	private static String decode(String s)
	{
		// Each character is XORed with a key picked by its position modulo 5 from the cycle 62, 6,
		// 22, 92, 8. XOR is its own inverse, so running the routine twice returns the input, and
		// the length never changes.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		while (index < length)
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 62;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 8;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars);
	}

}
