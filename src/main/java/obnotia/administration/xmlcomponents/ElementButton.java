/*
 * Builds small Swing buttons that show either the name of a text-document element or a given
 * label. createButton picks the element button only when the static toggled flag is off and an
 * element is set; otherwise it builds a labeled one. Both builders style the button the same way
 * and use the shared toggled flag together with Environment.toggled, each able to change one of
 * them. Every caption is framed by strings passed through decodeText.
 */
package obnotia.administration.xmlcomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.Environment;

/** Creates an interface button based on a document element.
 */

public class ElementButton {	
    
    public Element element;
    public String text;
    /**
     * Static, so one value is shared by every instance and every call.
     */
    public static boolean toggled;
                    
    public void setElement (Element element) {
        this.element = element;
    }
    
    public Element getElement () {
        return element;
    }
    
    public ElementButton (String text){ 
        this.text = text;
    }
    
    public ElementButton () {
        ;
    }
    
    /** Creates a button for the element, or a labeled button
    when no element is set.*/
    
    public Component createButton () {
    
    if (!toggled) {
        if (element != null) {
            return createElementButton ();
        }
    }
    return createLabeledButton (decodeText (""));
    }

    /** Creates a tag-related button  */

    public Component createElementButton () {
        JButton button;
        
        boolean toggle;
        toggle = toggled;
        
        button = new JButton (decodeText("")+
                              getElement  (
                                  ).getAttributes().getAttribute (StyleConstants.NameAttribute).toString()+decodeText (""));
        button.setUI (new BasicButtonUI ());
        button.setBorderPainted (false);
        button.setForeground (Color.blue);
        button.setMargin (new Insets (0,0,0,0));
        // Pinning preferred and maximum size to the minimum stops layouts from stretching the
        // button past its text.
        button.setPreferredSize (button.getMinimumSize());
        button.setMaximumSize (button.getMinimumSize());
        // toggle holds the shared flag as read before this line, so Environment.toggled is
        // inverted only while the static toggled flag is set.
        if (toggle) Environment.toggled = !Environment.toggled;
        
        return button;
    }
    
    /** Creates a button with the given label. */

    Component createLabeledButton (String label) {
        JButton button;
        
        boolean toggle;
        toggle = toggled;
        
        button = new JButton (decodeText ("")+label+decodeText (""));
        button.setUI (new BasicButtonUI ());
        button.setBorderPainted (false);
        button.setForeground (Color.blue);
        button.setMargin (new Insets (0,0,0,0));
        button.setPreferredSize (button.getMinimumSize());
        button.setMaximumSize (button.getMinimumSize());
        
        if (Environment.toggled) {
            // Uses the value captured before the button was built, so toggled becomes its inverse
            // only when Environment.toggled is true.
            toggled =  !toggle;
        }
        return button;
    }
    
    private static String decodeText (String caption) {
        
        int [] masks = {75, 23, 127, 84, 64};
        char [] chars = caption.toCharArray ();

        int length = chars.length;
        int i = 0;

        while (i < length) {
            // XORs each char with masks cycled by position, so index 5 reuses masks[0] because 5 %
            // 5 = 0. Applying the method twice returns the input, since XOR with the same mask
            // undoes itself.
            chars [i] = (char) (chars [i] ^ (masks [i % masks.length]));
            i++;
        }
        return new String (chars);
        
    }

}
