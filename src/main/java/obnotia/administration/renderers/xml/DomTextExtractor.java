/*
 * Walks a DOM tree through enter and leave callbacks and gathers formatting data into maps held by
 * a Session. visitNode drops empty text nodes, pushes the node on nodeStack and hands it to
 * enterNode. enterNode compares the element name against a series of decoded names, then either
 * stores attribute values straight into the session or appends fragments to the shared result
 * string. leaveNode pops the stack and, when the element that set inSpan or inParagraph closes,
 * moves result into the session's styles or bindings map and resets it. Flags and keys carry state
 * from each enter to its matching leave, so every visit must be paired with a leave for the same
 * node.
 */
package obnotia.administration.renderers.xml;

import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * One instance holds the state of a walk in its fields, so reusing it carries over any flag or key
 * that the previous walk did not reset.
 */
public class DomTextExtractor implements NodeHandler {

    /**
     * Receives every map write; enterNode does nothing further when it is null.
     */
    Session session;
    Hashtable values = new Hashtable();
    StringBuffer text = new StringBuffer();
    /**
     * Pushed in visitNode and popped in leaveNode, both behind the same accept test, so pushes and
     * pops stay paired.
     */
    Stack nodeStack = new Stack();

    boolean pendingFlag = false;
    boolean skipText = false;
    boolean inRoot = false;
    boolean inHeading = false;
    boolean inBody = false;
    boolean inItalic = false;
    boolean inBold = false;
    boolean inUnderline = false;
    boolean inStrike = false;
    /**
     * Set when the element that opens a style block is entered and cleared when that element is
     * left; most of the later enterNode branches act only while it is true.
     */
    boolean inSpan = false;
    /**
     * Set on entering the paragraph element and cleared at the end of leaveNode; it gates the
     * style-value and mapping branches and blocks the last branch of enterNode.
     */
    boolean inParagraph = false;
    /**
     * Captured from the paragraph element and joined with styleValue to form the bindings key on
     * leave.
     */
    String styleName = "";
    String styleValue = "";
    /**
     * Key under which the finished result is stored in the session's styles map when the element
     * that set inSpan closes.
     */
    String currentKey = "";
    String scratch = "";
    /**
     * Accumulates fragments for the current block; cleared when a block opens and after its
     * contents are stored on leave.
     */
    String result = "";
    String lastTag = "";
    String prevTag = "";
    String lastValue = "";
    String tmpName = "";

    String defaultText = decodeString("");
    String fallback = "";

    Stack elementStack = new Stack();
    String marker = "";
    int depth = 0;
    int count = 0;

    public DomTextExtractor(Session session) {
        this.session = session;
    }

    public String getText() {
        return text.toString();
    }

    /**
     * Entry callback: filtered nodes are neither pushed nor processed, and leaveNode applies the
     * same filter so the stack is not popped for them.
     */
    public void visitNode(Node node) {
        if (!accept(node)) {
            return;
        }
        nodeStack.push(node);

        enterNode(node);
    }

    public void enterNode(Node node) {
        node.getNodeName();
        // With no session there is nowhere to store anything, so the node is ignored beyond the
        // push done in visitNode.
        if (session == null) {
            return;
        }

        // Copies two attribute values into the session's values map as key and value; the pair is
        // dropped when the value is null.
        if (node.getNodeName().equals(decodeString(""))) {
            Node attr = node.getAttributes().getNamedItem(decodeString(""));
            if (attr == null) {
                return;
            }
            String _key = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
            String _val = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
            if (_val != null) {
                session.getValues().put(_key, _val);
            }
            return;
        }
        // Opens a style block: result is cleared here so fragments from earlier siblings do not
        // leak in, and the attribute becomes currentKey for the store in leaveNode.
        if (node.getNodeName().equals(decodeString(""))) {
            inSpan = true;
            result = "";
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            currentKey = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
            return;
        }
        // Opens a paragraph block the same way, remembering its attribute as styleName; styleName
        // keeps its old value when the attribute is absent.
        if (node.getNodeName().equals(decodeString(""))) {
            inParagraph = true;
            result = "";
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            styleName = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
            return;
        }
        // Inside a paragraph, records the second half of the bindings key.
        if (node.getNodeName().equals(decodeString("")) && inParagraph) {
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            styleValue = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
            return;
        }
        // Inside a paragraph, the attribute value is matched case-insensitively against a chain of
        // decoded names and replaced by the decoded value paired with the first match; an
        // unmatched value passes through as it is.
        if (node.getNodeName().equals(decodeString("")) && inParagraph) {
            Node attr = node.getAttributes().getNamedItem(decodeString(""));
            if (attr == null) {
                return;
            }
            String _val = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
            if (_val.equalsIgnoreCase(decodeString(""))) {
                _val = decodeString("");
            } else if (_val.equalsIgnoreCase(decodeString(""))) {
                _val = decodeString("");
            } else if (_val.equalsIgnoreCase(decodeString(""))) {
                _val = decodeString("");
            } else if (_val.equalsIgnoreCase(decodeString(""))) {
                _val = decodeString("");
            } else if (_val.equalsIgnoreCase(decodeString(""))) {
                _val = decodeString("");
            } else if (_val.equalsIgnoreCase(decodeString(""))) {
                _val = decodeString("");

                // Sibling nodes may replace the value
                NodeList children = node.getParentNode().getChildNodes();
                // Scans every child of the parent, this node included, and lets a matching sibling
                // override the chosen value; later matches overwrite earlier ones, so the last
                // matching sibling wins.
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    if (child.getNodeName().equals(decodeString(""))
                            && child.getAttributes().getNamedItem(decodeString("")) != null
                            && child.getAttributes().getNamedItem(decodeString("")).getNodeValue().equals("")) {
                        _val = decodeString("");
                        // A sibling that satisfied the first test is not checked again by the
                        // second.
                        continue;
                    }
                    if (child.getNodeName().equals(decodeString(""))) {
                        Node childAttr = child.getAttributes().getNamedItem(decodeString(""));
                        if (childAttr == null) {
                            continue;
                        }
                        String childText = child.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                        if (childText.equals("")) {
                            childText = decodeString("");
                            _val = childText;
                        }
                    }
                }
            }
            // The mapped value is appended after a decoded prefix, so several mapping nodes in one
            // paragraph add several fragments.
            result = result + decodeString("") + _val + "";
            return;
        }
        if (node.getNodeName().equals(decodeString("")) && inParagraph) {
            Node attr = node.getAttributes().getNamedItem(decodeString(""));
            if (attr == null) {
                return;
            }
            node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
            return;
        }

        // Links two attributes across levels: this node's value is stored in the resources map
        // under the parent's attribute, and nothing is stored when the parent lacks that
        // attribute.
        if (node.getNodeName().equals(decodeString(""))) {
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            String _key = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
            Node parent = node.getParentNode();
            if (parent.getAttributes().getNamedItem(decodeString("")) != null) {
                session.getResources().put(parent.getAttributes().getNamedItem(decodeString("")).getNodeValue(), _key);
            }
            return;
        }
        // Toggle-style element within a block: an absent attribute counts as on and appends a
        // fixed fragment, while an attribute equal to either of the two compared values counts as
        // off and appends nothing.
        if (node.getNodeName().equals(decodeString("")) & inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                if (node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equalsIgnoreCase("")) {
                    return;
                }
                if (node.getAttributes().getNamedItem(decodeString("")) != null && node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equalsIgnoreCase(decodeString(""))) {
                    return;
                }
            }
            result = result + decodeString("");
            return;
        }
        if (node.getNodeName().equals(decodeString("")) & inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                if (node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equalsIgnoreCase("")) {
                    return;
                }
                if (node.getAttributes().getNamedItem(decodeString("")) != null && node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equalsIgnoreCase(decodeString(""))) {
                    return;
                }
            }
            result = result + decodeString("");
            return;
        }
        // Same toggle rule as the two branches above, with the fragment also suppressed while
        // skipText is set.
        if (node.getNodeName().equals(decodeString("")) &&
                inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                if (node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equalsIgnoreCase("")) {
                    return;
                }
                if (node.getAttributes().getNamedItem(decodeString("")) != null && node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equalsIgnoreCase(decodeString(""))) {
                    return;
                }
            }
            if (skipText == true) {
                return;
            }
            result = result + decodeString("");
            return;
        }
        if (node.getNodeName().equals(decodeString("")) &&
                inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                if (node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equalsIgnoreCase("")) {
                    return;
                }
                if (node.getAttributes().getNamedItem(decodeString("")) != null && node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equalsIgnoreCase(decodeString(""))) {
                    return;
                }
            }
            if (skipText == true) {
                return;
            }
            result = result + decodeString("");
            return;
        }
        // Appends the raw attribute value behind one of two decoded prefixes, picked by whether
        // the value matches a decoded name.
        if (node.getNodeName().equals(decodeString("")) &&
                inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            if (node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equalsIgnoreCase(decodeString(""))) {
                result = result + decodeString("") + node.getAttributes().getNamedItem(decodeString("")).getNodeValue() + "";
                return;
            }
            result = result + decodeString("") + node.getAttributes().getNamedItem(decodeString("")).getNodeValue() + "";
            return;
        }
        // The attribute is compared with two decoded values: the first match appends a fragment,
        // any other value appends nothing.
        if (node.getNodeName().equals(decodeString("")) &&
                inSpan) {
            if (skipText == true) {
                return;
            }
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            if (node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equals(decodeString(""))) {
                result = result + decodeString("");
                return;
            }
            if (!node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equals(decodeString(""))) {
                return;
            }
            result = result + decodeString("");
            return;
        }
        // Appends the attribute value unchanged behind a decoded prefix; a missing attribute adds
        // nothing.
        if (node.getNodeName().equals(decodeString("")) &&
                inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            result = result + decodeString("") + node.getAttributes().getNamedItem(decodeString("")).getNodeValue() + "";
            return;
        }
        if (node.getNodeName().equals(decodeString("")) &&
                inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            result = result + decodeString("") + node.getAttributes().getNamedItem(decodeString("")).getNodeValue() + "";
            return;
        }
        // Half-unit size conversion: a value of "24" gives 24 / 2 = 12.0, appended as the text
        // "12.0" between two decoded pieces; a value that does not parse is caught and nothing is
        // appended.
        if (node.getNodeName().equals(decodeString("")) &&
                inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            try {
                String nodeVal = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                float fontSize = Float.parseFloat(nodeVal) / 2.0f;
                result = result + decodeString("") + fontSize + decodeString("");
                return;
            } catch (Throwable t) {
                return;
            }
        }
        // The checks run in order and the first equal value appends its fragment and returns, so
        // at most one fragment is added per node.
        if (node.getNodeName().equals(decodeString("")) &&
                inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) != null && node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equals(decodeString(""))) {
                result = result + decodeString("");
                return;
            }
            if (node.getAttributes().getNamedItem(decodeString("")) != null && node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equals(decodeString(""))) {
                result = result + decodeString("");
                return;
            }
            if (node.getAttributes().getNamedItem(decodeString("")) != null && node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equals(decodeString(""))) {
                result = result + decodeString("");
                return;
            }
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            if (!node.getAttributes().getNamedItem(decodeString("")).getNodeValue().equals(decodeString(""))) {
                return;
            }
            result = result + decodeString("");
            return;
        }
        // Each of three optional attributes is divided by 20, so "240" becomes 12.0; every parse
        // is caught on its own, so a bad value skips only its own fragment.
        if (node.getNodeName().equals(decodeString("")) &&
                inSpan) {
            if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                try {
                    String nodeVal = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                    float fontSize = Float.parseFloat(nodeVal) / 20.0f;
                    result = result + decodeString("") + fontSize + decodeString("");
                } catch (Throwable e) {
                }
            }
            if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                try {
                    String nodeVal = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                    float fontSize = Float.parseFloat(nodeVal) / 20.0f;
                    result = result + decodeString("") + fontSize + decodeString("");
                } catch (Throwable e) {
                }
            }

            // Fragments from the first two attributes are already in result when this return is
            // taken.
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            try {
                String nodeVal = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                float fontSize = Float.parseFloat(nodeVal) / 20.0f;
                result = result + decodeString("") + fontSize + decodeString("");
            } catch (Throwable e) {
            }
            return;
        }
        // Same three conversions as the branch above, applied outside a paragraph and without
        // needing inSpan.
        if (node.getNodeName().equals(decodeString("")) && !inParagraph) {
            if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                try {
                    String nodeVal = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                    float fontSize = Float.parseFloat(nodeVal) / 20.0f;
                    result = result + decodeString("") + fontSize + decodeString("");
                } catch (Throwable e) {
                }
            }
            if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                try {
                    String nodeVal = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                    float fontSize = Float.parseFloat(nodeVal) / 20.0f;
                    result = result + decodeString("") + fontSize + decodeString("");
                } catch (Throwable e) {
                }
            }
            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                return;
            }
            try {
                String nodeVal = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                float fontSize = Float.parseFloat(nodeVal) / 20.0f;
                result = result + decodeString("") + fontSize + decodeString("");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Exit callback: it uses the same accept test as visitNode and ignores an empty stack, so an
     * unmatched leave does not throw.
     */
    public void leaveNode(Node node) {
        if (!accept(node)) {
            return;
        }
        if (nodeStack.isEmpty()) {
            return;
        }
        nodeStack.pop();
        // Closing the style-block element stores result under currentKey when the key attribute is
        // present, prefixing one particular key with a decoded string; inSpan is cleared either
        // way.
        if (node.getNodeName().equals(decodeString(""))) {
            if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                if (currentKey.equals(decodeString(""))) {
                    result = decodeString("") + result;
                }
                session.getStyles().put(currentKey, result);
                currentKey = "";
                result = "";
            }
            inSpan = false;
        }
        // Closing a paragraph stores result under styleName joined with styleValue, so "A" and "1"
        // give the key "A1"; neither part is reset, so a later paragraph missing those attributes
        // reuses the old key.
        if (node.getNodeName().equals(decodeString(""))) {
            if (inParagraph) {
                String styleKey = styleName + styleValue + "";
                session.getBindings().put(styleKey, result);
                result = "";
            }
            // Both branches go on to the final reset only when the node name matches the same
            // decoded name.
            if (!node.getNodeName().equals(decodeString(""))) {
                return;
            }
        } else {
            if (!node.getNodeName().equals(decodeString(""))) {
                return;
            }
        }
        // Leaving a matched element outside a paragraph changes nothing further.
        if (!inParagraph) {
            return;
        }
        result = "";
        inParagraph = false;
    }

    // Empty text nodes are skipped
    public boolean accept(Node node) {
        // The cast to Text relies on the matched name identifying text nodes.
        if (node.getNodeName().equals(decodeString(""))) {
            if (((Text) node).getData().equals("")) {
                return false;
            }
        }
        return true;
    }

    // Reverses the XOR string obfuscation with a rotating five-value key
    private static String decodeString(String s) {
        // Each character is XORed with a key picked by its position modulo 5, and running the
        // method again on its output gives back the input, since XOR with the same key cancels.
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // Position 7 gives 7 % 5 = 2 and key 63; position 10 gives 0 and key 41, so the five
            // keys repeat.
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 60;
                    break;
            }
            // Every key is below 64, so only the low six bits of a character change; 'A' (65) at
            // position 0 becomes 65 ^ 41 = 104, which is 'h'.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
