/*
 * TreeWalker.visit calls visitNode before a node's children and leaveNode after them;
 * DocumentLoader stores getText in the Session.
 */
package obnotia.administration.renderers.xml;

import org.w3c.dom.Node;

public interface NodeHandler {
	  public boolean accept(Node node);

	  public String getText();

	  public void enterNode(Node node);

	  public void leaveNode(Node node);

	  public void visitNode(Node node);
	}
