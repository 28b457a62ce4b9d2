/*
 * An accessory for a JFileChooser that shows a thumbnail of the selected file when its path ends
 * with an image extension. The constructor listens for property changes on the chooser.
 * propertyChange records or clears the file and, if the accessory is showing, calls updatePreview
 * and repaint. updatePreview sets the preferred size to 200x200 for images or 0x0 otherwise,
 * re-lays out the chooser and builds a thumbnail fitted to the width minus 10. paintComponent
 * rebuilds a cleared thumbnail and centres it.
 */
package obnotia.administration.renderers.preview;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.border.TitledBorder;

import obnotia.administration.renderers.Environment;

public class ImagePreview extends JComponent implements PropertyChangeListener {
	//to show previews of images in JFileChooser

	ImageIcon thumbnail = null;
	File file = null;
	JFileChooser chooser;
	/**
	 * Static and shared by every preview; when true, the methods below take alternate paths.
	 */
	public static boolean flowFlag;

	public ImagePreview(JFileChooser fc) {
		super();
		boolean flag = flowFlag;
		fc.addPropertyChangeListener(this);
		setBorder(new TitledBorder(ImagePreview.decode("")));
		chooser = fc;
		if (flag) {
			Environment.flowToggle = !Environment.flowToggle;
		}
	}

	public void updatePreview() {
		boolean flag = flowFlag;
		if (!flag) {
			if (file == null) {
				thumbnail = null;
				// A zero size makes the chooser's layout give the accessory no space while nothing
				// is selected.
				setPreferredSize(new Dimension(0, 0));
				revalidate();
				chooser.doLayout();
				return;
			}
		}
		boolean isImage = file.getPath().toLowerCase().endsWith(ImagePreview.decode(""));
		if (!flag && !isImage) {
			// The first test lower-cases the path, but these two compare the raw path, so they are
			// case-sensitive.
			isImage = file.getPath().endsWith(ImagePreview.decode("")) || file.getPath().endsWith(ImagePreview.decode(""));
		}
		if (isImage) {
			setPreferredSize(new Dimension(200,200));
			revalidate();
		}
		if (isImage || flag) {
			chooser.doLayout();
		}
		if (!isImage || flag) {
			setPreferredSize(new Dimension( 0, 0 ));
			revalidate();
			chooser.doLayout();
			if (!isImage) {
				return;
			}
		}
		ImageIcon icon = new ImageIcon(file.getPath());
		if (flag || icon != null) {
			if (icon.getIconWidth() > getPreferredSize().width - 10) {
				// Example: a 640-pixel-wide icon with a preferred width of 200 is scaled to width
				// 190; a height of -1 keeps the aspect ratio.
				thumbnail = new ImageIcon(icon.getImage().getScaledInstance( getPreferredSize().width - 10, -1, Image.SCALE_DEFAULT ));
				if (flag) {
					thumbnail = icon;
				}
			} else {
				thumbnail = icon;
			}
		}
		// After each update, the shared flowFlag is flipped whenever Environment.flowToggle is
		// set.
		if (Environment.flowToggle) {
			flowFlag = !flag;
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		boolean flag = flowFlag;
		boolean changed = false;
		String name = e.getPropertyName();
		if (flag) {
			changed = ImagePreview.decode("").equals( name );
		} else {
			if (ImagePreview.decode("").equals( name )) {
				file = null;
				changed = true;
			} else if (ImagePreview.decode("").equals( name )) {
				file = (File) e.getNewValue();
				changed = true;
			}
			if (!changed) {
				return;
			}
			thumbnail = null;
			// When the accessory is hidden, the work waits: the thumbnail is now null, so
			// paintComponent rebuilds it later.
			changed = isShowing();
		}
		if (changed) {
			updatePreview();
			repaint();
		}
	}

	protected void paintComponent( Graphics g ) {
		boolean flag = flowFlag;
		if (!flag) {
			if (thumbnail == null) {
				updatePreview();
			}
		}
		if (thumbnail == null) {
			return;
		}
		// Example: width 200 and icon width 190 give x = 5; a wider icon would give a smaller x,
		// which the clamp raises to 5.
		int x = getWidth()/2 - thumbnail.getIconWidth()/2;
		int y = getHeight()/2 - thumbnail.getIconHeight()/2;
		if (!flag) {
			// A tall icon is pinned to the top instead of being cut off above.
			if (y < 0) {
				y = 0;
			}
			if (x < 5) {
				x = 5;
			}
		} else {
			x = y;
		}
		thumbnail.paintIcon( this, g, x, y );
	}

	// reverses the XOR masking applied to string constants
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		while (index < length) {
			int key;
			switch (index % 5) {
				case 0: key = 11; break;
				case 1: key = 14; break;
				case 2: key = 65; break;
				case 3: key = 13; break;
				default: key = 72; break;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		return(new String(chars));
	} 
}
