/*
 * Forwards each start tag and its attributes to the owning StyledHtmlReader's pushTagElement, and
 * each end tag to its endTagElement, keeping no state of its own.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class TagDelegate extends HTMLDocument.HTMLReader.TagAction 
{


   private final StyledHtmlReader owner;

   public TagDelegate(StyledHtmlReader owner) 
   {
      owner.super();
      this.owner = owner;
   }

   public void start(HTML.Tag t, MutableAttributeSet a) 
   {
      owner.pushTagElement(t, a);
   }

   public void end(HTML.Tag t) 
   {
      owner.endTagElement(t);
   }

}
