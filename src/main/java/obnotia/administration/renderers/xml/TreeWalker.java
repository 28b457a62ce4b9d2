/*
 * Walks an element's subtree in document order with a stack of Cursors, one for each ancestor
 * level still being traversed. begin resets the stack, and next moves forward depth-first. current
 * and previous read the position without changing it. clone copies the stack cursor by cursor so
 * the copy can move on its own. visit is a separate recursive pass that ignores the stack and
 * reports each node to the handler before and after its children.
 */
package obnotia.administration.renderers.xml;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TreeWalker implements Cloneable {
  private Element root;

  /**
   * Null until begin runs; current and next call begin when they find it null, and begin returns
   * the root.
   */
  private Stack stack = null;

  NodeHandler handler;

  public TreeWalker(Document doc) {
    this.root = doc.getDocumentElement();
  }

  public TreeWalker(Element element) {
    this.root = element;
  }

  public synchronized Object clone() {
    int r = Session.flag;
    try {
      TreeWalker tw = new TreeWalker(this.root);
      if (r == 0) {
        if (stack != null) {
          tw.stack = new Stack();
          int i = 0;
          // Cursors are cloned bottom to top, keeping their order, so the copy continues from the
          // same position; node references are shared.
          if (i < this.stack.size()) {
            do {
              Cursor c = (Cursor) this.stack.elementAt(i);
              c = (Cursor) c.clone();
              if (r != 0)
                return tw;
              tw.stack.push(c);
              i++;
            } while (i < this.stack.size());
          }
        }
        return tw;
      }
      return this;
    } catch (CloneNotSupportedException ex) {
      throw new InternalError();
    }
  }

  public Element begin() {
    int r = Session.flag;
    if (r == 0) {
      if (this.root == null)
        return null;
      this.stack = new Stack();
    }
    if (r == 0) {
      // A root with no children gets no cursor, so the stack is empty and next returns null right
      // after the root.
      if (this.root.getChildNodes().getLength() != 0)
        this.stack.push(new Cursor(this, this.root, null));
    }
    return this.root;
  }

  public int depth() {
    Stack stack = this.stack;
    if (Session.flag == 0) {
      if (stack == null)
        return 0;
      stack = this.stack;
    }
    return stack.size();
  }

  public Node current() {
    int r = Session.flag;
    Object nd = this.stack;
    if (r == 0) {
      if (nd == null)
        return begin();
      nd = this.stack;
    }
    if (r == 0) {
      if (((Stack) nd).empty())
        return null;
      nd = this.stack.peek();
    }
    Cursor l2 = (Cursor) nd;
    Node n = l2.getNode();
    int index = l2.getIndex();
    // Index -1 means the cursor's own node was returned last, as after begin or after entering a
    // node that has children.
    if (index == -1)
      return n;
    return n.getChildNodes().item(index);
  }

  public Node next() {
    int r = Session.flag;
    Object checkflag = this.stack;
    if (r == 0) {
      if (checkflag == null)
        return begin();
      checkflag = this.stack;
    }
    if (r == 0) {
      if (((Stack) checkflag).isEmpty())
        return null;
      checkflag = this.stack.peek();
    }
    Cursor c = (Cursor) checkflag;
    Node node = c.getNode();
    int index = c.getIndex();
    int totalnodes = index + 1;
    if (r == 0) {
      // Example: a root with children a (holding leaf x) and leaf b gives root, a, x, b, then
      // null. Entering a pushes its own cursor, while x and b advance their parent's cursor.
      if (totalnodes < node.getChildNodes().getLength()) {
        Node nextnode = node.getChildNodes().item(index + 1);
        if (r == 0) {
          if (!nextnode.hasChildNodes()) {
            c.advance();
            if (r == 0)
              return nextnode;
          }
          // A node with children gets a new cursor at -1, and the parent's index stays behind it
          // until that cursor is popped.
          this.stack.push(new Cursor(this, nextnode, null));
        }
        return nextnode;
      }
      this.stack.pop();
      checkflag = stack;
      if (r != 0) {
        ((Cursor) checkflag).advance();
        return next();
      }
      // A finished cursor is popped; an empty stack ends the walk, otherwise the parent is
      // advanced past the finished child and next repeats.
      totalnodes = (((Stack) checkflag).isEmpty()) ? 1 : 0;
    }
    if (totalnodes != 0)
      return null;
    checkflag = this.stack.peek();
    ((Cursor) checkflag).advance();
    return next();
  }

  public Node previous() {
    int r = Session.flag;
    Stack stack = this.stack;
    if (r == 0) {
      if (stack == null)
        return null;
      stack = this.stack;
    }
    int count;
    if ((count = stack.size()) == 0)
      return null;
    // The stack is left as it was found.
    Cursor cursor = (Cursor) this.stack.peek();
    Node node = cursor.getNode();
    int index = cursor.getIndex();
    int value = index;
    if (r == 0) {
      // A cursor past its first child steps back to the deepest last descendant of the previous
      // child.
      if (value > 0)
        return lastDescendant(node.getChildNodes().item(--index));
      value = index;
    }
    if (r == 0) {
      if (value == 0)
        return node;
      value = index;
    }
    // Index -1 with only the root's cursor left means the root is current and nothing comes before
    // it.
    int expected = -1;
    if (r == 0) {
      if (value != expected)
        return null;
      value = count;
      expected = 1;
    }
    if (value == expected)
      return null;
    Object popped = this.stack.pop();
    cursor = (Cursor) this.stack.peek();
    TreeWalker walker = this;
    if (r == 0) {
      // The popped cursor goes straight back; -1 in the parent means the parent itself comes
      // before the node just entered.
      walker.stack.push(popped);
      node = cursor.getNode();
      index = cursor.getIndex();
      if (index == -1)
        return node;
      walker = this;
    }
    return walker.lastDescendant(node.getChildNodes().item(index));
  }

  private Node lastDescendant(Node element) {
    int hasChildNodes = element.hasChildNodes() ? 1 : 0;
    if (Session.flag == 0) {
      if (hasChildNodes == 0)
        return element;
      hasChildNodes = element.getChildNodes().getLength();
    }
    int childCount = hasChildNodes;
    if (childCount == 0)
      return element;
    Node lastChild = element.getChildNodes().item(childCount - 1);
    return lastDescendant(lastChild);
  }

  public void walk() {
    Node node;
    while ((node = next()) != null) {
      visit(node);
      if (Session.flag == 0) {
        continue;
      } else
        break;
    }
  }

  public void visit(Node node) {
    int r = Session.flag;
    if (r == 0) {
      if (node == null)
        return;
    }
    int count;
    NamedNodeMap map = node.getAttributes();
    attributes: {
      if (map != null) {
        count = 0;
        while (count < map.getLength()) {
          map.item(count++);
          if (r != 0)
            break attributes;
        }
      }
      count = node.getChildNodes().getLength();
      // handler must be set through setHandler before visit, or this call fails.
      handler.visitNode(node);
    }
    int i = 0;
    while (i < count) {
      visit(node.getChildNodes().item(i));
      i++;
      if (r != 0)
        return;
    }
    handler.leaveNode(node);
  }

  public void setHandler(NodeHandler handler) {
    this.handler = handler;
  }
}
