/*
 * Standalone entry point that opens a window showing a StyleDefaults component in standalone mode.
 * main first tries the system look and feel and ignores any failure, so the default one stays in
 * place. It then builds a JFrame whose content pane uses BorderLayout, adds the view under a
 * constraint string, and shows the frame at 1100 by 800 pixels, offset 100 pixels from the
 * top-left corner of the screen.
 */
package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class RendererDemo {
	/**
	 * Does nothing, and main never calls it.
	 */
	public static void initialize( String[] args ) {}
	
    public static void main(String[] argv) {

        try {
            
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            
        } catch( Exception e) {
        }

        JFrame frame = new JFrame();

        frame.setBackground(Color.white);
        frame.setTitle(decrypt(""));

        StyleDefaults view = new StyleDefaults();

        view.setStandalone( true );
        
        frame.getContentPane().setLayout(new BorderLayout());
        // The add(String, Component) overload passes the string to BorderLayout as the placement
        // constraint.
        frame.getContentPane().add(decrypt(""), view);
        
        frame.setSize(1100, 800);
        frame.setLocation(100, 100);
        frame.show();
        // Closing the window exits the JVM; this is set after show, so it applies only from that
        // point on.
        frame.setDefaultCloseOperation(frame.EXIT_ON_CLOSE);
    }

    private static String decrypt(String str) {
        char[] chars = str.toCharArray();
        int     total = chars.length;
        int     offset = 0;
        boolean checkEnd = true;
        while (true) {
            if (checkEnd) {
                if (offset >= total) {
                    return new String(chars);
                }
                checkEnd = false;
                continue;
            }
            char c = chars[offset];
            switch (offset % 5) {
                case 0:
                    c ^= '6';
                    break;
                case 1:
                    c ^= 23;
                    break;
                case 2:
                    c ^= 'w';
                    break;
                case 3:
                    c ^= '[';
                    break;
                default:
                    c ^= 16;
                    break;
            }
            chars[offset++] = c;
            if (total != 0) {
                checkEnd = true;
            }
        }
    }
}
