/*
 * Carries a plain-text string and optional HTML to the clipboard. getTransferDataFlavors offers
 * two flavors, isDataFlavorSupported accepts any flavor whose MIME type starts with one of two
 * prefixes, and getTransferData returns the HTML or the plain text depending on the flavor.
 */
package obnotia.administration.renderers;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class TextTransferable implements Transferable, ClipboardOwner {
    String plainText = null;
    String htmlData = null;

    public TextTransferable(String plainText) {
    	this.plainText = plainText;
    }
    
    public void setHtmlData(String data) {
    	htmlData=data;
    }
    
    private static final DataFlavor[] flavors = {
        DataFlavor.stringFlavor
    };

    /**
     * The checks run in order: the plain-text flavor with a matching MIME type gets a byte stream
     * in the flavor's charset, preferring the HTML. The string flavor with a matching type, and
     * any flavor with the third prefix, get `htmlData`, which may be null. Every other flavor gets
     * `plainText`.
     */
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
    	if ((flavor.equals(DataFlavor.plainTextFlavor)) && flavor.getMimeType().startsWith(decodeString(""))) {
    		return new ByteArrayInputStream((htmlData == null ? plainText : htmlData).getBytes(flavor.getParameter("charset")));
    	}
        if (flavor.equals(DataFlavor.stringFlavor) && 
        		flavor.getMimeType().startsWith(decodeString("")))
        {
            return htmlData;
        }
        if (flavor.getMimeType().startsWith(decodeString("")))
            return htmlData;
        return plainText;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        boolean b=flavor.getMimeType().startsWith(decodeString(""));
        if (b)
            return true;
        b=flavor.getMimeType().startsWith(decodeString(""));
        if (b) {
            return true;
        }
        return false;
    }

    public DataFlavor[] getTransferDataFlavors() {
        
        // If either constructor throws, the exception is ignored and that slot stays null, but the
        // array still has two entries.
        DataFlavor[] t= new DataFlavor[2];
        try {
            t[0]=new DataFlavor(decodeString(""));
            t[1]=new DataFlavor(decodeString(""));
        } catch (Exception e) {
        }
        return t;
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {}
    
    /**
     * Uses the same XOR scheme as CssInliner, but with its own five-entry key.
     */
    private static String decodeString(String encodedString)
    {
    	char[] encoded = encodedString.toCharArray();
    	for(int i=0, len=encoded.length; i<len; i++)
    	{
    		encoded[i] = (char)(encoded[i]^new int[]{3,3,9,113,114}[i%5]);
    	}
    	return new String(encoded);
    }
}
