/*
 * Holds one level of a TreeWalker's position: a parent node and the index of its child last
 * returned. An index of -1 means the parent itself was the last node returned.
 */
package obnotia.administration.renderers.xml;

import org.w3c.dom.Node;

class Cursor implements Cloneable {
  Node node;

  int index;

  private final TreeWalker tree;

  private Cursor(TreeWalker tree, Node node) {
    this.tree = tree;
    this.node = node;
    this.index = -1;
  }

  void advance() {
    this.index++;
  }

  Node getNode() {
    return node;
  }

  int getIndex() {
    return index;
  }

  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * The Marker argument is not stored.
   */
  Cursor(TreeWalker tree, Node node, Marker marker) {
    this(tree, node);
  }
}
