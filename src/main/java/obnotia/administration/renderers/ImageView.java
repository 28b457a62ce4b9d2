package obnotia.administration.renderers;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * View of an image (IMG): loads the image of its SRC, relative to the document's base, the first time it is needed
 * (through ImageLoadTask, which keeps images in a cache shared by all views), and paints it at its own size or at
 * the WIDTH and HEIGHT given.
 */
public class ImageView extends View {

    /**
     * Size used while an image has no size yet, or when it cannot be loaded
     */
    static final int DEFAULT_SIZE = 38;

    /**
     * Images loaded so far, by URL
     */
    static Hashtable imageCache = new Hashtable();

    /**
     * The image, null until loaded; a blank image of the view's size when none loads
     */
    Image image;

    /**
     * Follows the loading of images that the toolkit loads in the background
     */
    ImageObserver imageObserver = new ImageObserver() {
        public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
            if (img != image) {
                return false;
            }
            if ((flags & (ABORT | ERROR)) != 0) {
                image = blankImage();
                markLoaded(ImageView.this);
                refreshView(ImageView.this);
                return false;
            }
            if ((flags & (WIDTH | HEIGHT)) != 0) {
                markLoaded(ImageView.this);
                refreshView(ImageView.this);
            }
            if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
                Container host = getContainer();
                if (host != null) {
                    host.repaint();
                }
            }
            return (flags & ALLBITS) == 0;
        }
    };

    /**
     * Width and height the image is painted at
     */
    public int imageWidth = DEFAULT_SIZE;
    public int imageHeight = DEFAULT_SIZE;

    private boolean loadStarted;

    public ImageView(Element elem) {
        super(elem);
    }

    /**
     * @return the URL of the SRC attribute, relative to the document's base, or null
     */
    public URL getImageURL() {
        Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        if (src == null) {
            return null;
        }
        try {
            return new URL(((HTMLDocument) getDocument()).getBase(), src.toString());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * @return the image, loading it first if that was not done yet
     */
    public Image getImage() {
        if (!loadStarted) {
            loadStarted = true;
            URL url = getImageURL();
            if (url != null && imageCache.get(url) != null) {
                image = (Image) imageCache.get(url);
                markLoaded(this);
            } else if (url != null) {
                new ImageLoadTask(this, url).run();
            } else {
                image = blankImage();
            }
        }
        return image;
    }

    private Image blankImage() {
        return new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Takes the size of the view's image: WIDTH and HEIGHT where given, else the image's own.
     */
    static void markLoaded(ImageView view) {
        view.imageWidth = view.getSize(HTML.Attribute.WIDTH, view.image == null ? -1 : view.image.getWidth(view.imageObserver));
        view.imageHeight = view.getSize(HTML.Attribute.HEIGHT, view.image == null ? -1 : view.image.getHeight(view.imageObserver));
    }

    /**
     * Lays the view out again for its new size, on the event dispatch thread.
     */
    static void refreshView(ImageView view) {
        SwingUtilities.invokeLater(new PreferenceRefreshTask(view));
    }

    private int getSize(HTML.Attribute key, int imageSize) {
        try {
            return Integer.parseInt(getElement().getAttributes().getAttribute(key).toString());
        } catch (Exception e) {
            return imageSize > 0 ? imageSize : DEFAULT_SIZE;
        }
    }

    public void paint(Graphics g, Shape a) {
        Rectangle r = a.getBounds();
        g.drawImage(getImage(), r.x, r.y, imageWidth, imageHeight, imageObserver);
    }

    public float getPreferredSpan(int axis) {
        getImage();
        return axis == View.X_AXIS ? imageWidth : imageHeight;
    }

    /**
     * The image stands on the baseline.
     */
    public float getAlignment(int axis) {
        return axis == View.Y_AXIS ? 1f : super.getAlignment(axis);
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) {
        Rectangle r = a.getBounds();
        if (pos == getEndOffset()) {
            r.x += r.width;
        }
        r.width = 0;
        return r;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle alloc = a.getBounds();
        if (x < alloc.x + alloc.width) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }
}
