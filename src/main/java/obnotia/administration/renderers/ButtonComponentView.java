/*
 * Builds a JButton as the embedded component of a CssBlockView block and leaves painting to the
 * parent class.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

public class ButtonComponentView extends CssBlockView {

    public ButtonComponentView(Element elem, int vSpan){
        super(elem, vSpan);
    }


    /**
     * Each call creates a new JButton whose text comes from decrypt.
     */
    protected Component createComponent() {
        AttributeSet attr = getElement().getAttributes();

        return new JButton(decrypt(""));
    }

    /**
     * The parent class gets the original shape, not the Rectangle derived from it.
     */
    public void paint(Graphics g, Shape a) {

        Rectangle rect;
        if (a instanceof Rectangle) {
            rect = (Rectangle) a;
        } else {
            rect = a.getBounds();
        }
        super.paint(g, a);
    }
    // XOR-decodes an obfuscated string literal
    private static String decrypt(String str) {char[] data = str.toCharArray();for (int i = 0; i < data.length; i++) {switch (i % 5) {
    // Each character is XORed with one of five keys chosen by its index mod 5, so running the
    // method twice returns the input.
    case 0: data[i] ^= 103; break; case 1: data[i] ^= 119; break; case 2: data[i] ^= 21; break;
    case 3: data[i] ^= 2; break; default: data[i] ^= 121; break; }} return new String(data);
   }

    }
