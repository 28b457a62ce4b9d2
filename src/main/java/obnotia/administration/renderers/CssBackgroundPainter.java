package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Paints the CSS background (colour and image) of a view's box. The values are read through their text, so
 * the raw strings HtmlCssStyleSheet keeps are painted as well as the JDK's parsed ones.
 */
public class CssBackgroundPainter {
    /** The attributes the painter was made for; the views make a new painter when theirs change. */
    AttributeSet attributes;
    /** The background colour, or null. */
    public Color backgroundColor;
    /** The background image, or null. */
    ImageIcon backgroundIcon;
    private final View view;

    public CssBackgroundPainter(AttributeSet attributes, StyleSheet sheet, View view) {
        this.attributes = attributes;
        this.view = view;
        Object color = attributes.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
        if (color == null) {
            color = attributes.getAttribute(CSS.Attribute.BACKGROUND);
        }
        if (color != null) {
            // the first word of the value that names a colour
            String[] words = color.toString().trim().split("\\s+");
            for (int i = 0; i < words.length && backgroundColor == null; i++) {
                backgroundColor = sheet.stringToColor(words[i]);
            }
        }
        Object image = attributes.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);
        if (image == null) {
            image = attributes.getAttribute(CssProperty.BACKGROUND_IMAGE);
        }
        if (image != null && image.toString().toLowerCase().indexOf("url(") != -1) {
            try {
                URL base = sheet.getBase();
                String location = CssUtils.extractUrl(image.toString());
                backgroundIcon = new ImageIcon(base == null ? new URL(location) : new URL(base, location));
            } catch (Exception e) {
                backgroundIcon = null;
            }
        }
    }

    /** Fills the box with the background colour, then tiles the background image over it. */
    public void paintBackground(Graphics g, int x, int y, int w, int h, View v) {
        if (backgroundColor != null) {
            Color old = g.getColor();
            g.setColor(backgroundColor);
            g.fillRect(x, y, w, h);
            g.setColor(old);
        }
        int iw = backgroundIcon == null ? 0 : backgroundIcon.getIconWidth();
        int ih = backgroundIcon == null ? 0 : backgroundIcon.getIconHeight();
        if (iw > 0 && ih > 0) {
            Graphics clipped = g.create();
            clipped.clipRect(x, y, w, h);
            Rectangle clip = clipped.getClipBounds();
            for (int ty = y; ty < y + h; ty += ih) {
                for (int tx = x; tx < x + w; tx += iw) {
                    if (clip == null || clip.intersects(tx, ty, iw, ih)) {
                        backgroundIcon.paintIcon(null, clipped, tx, ty);
                    }
                }
            }
            clipped.dispose();
        }
    }

    /** Repaints the painter's view later, once its background image has come in. */
    static void scheduleUpdate(CssBackgroundPainter painter) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Component c = painter.view.getContainer();
                if (c != null) {
                    c.repaint();
                }
            }
        });
    }
}
