/*
 * An AWT Panel that holds one Environment component and forwards text, header, style and document
 * calls to it. The constructor first sets a system property from two literals and ignores the
 * failures it catches, then creates the editor and adds it. The methods from setBody through
 * setColor check the editor or RenderFlags.skipChecks, and getters that fail the check return an
 * empty string. The methods after these call the editor directly.
 */
package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Panel;

public class HtmlPanel extends Panel {

    /**
     * Assigned once in the constructor; getEditor hands out this same object.
     */
    Environment editor;

    public HtmlPanel() {
        // The inner catch takes NoSuchMethodError, which is an Error and not an Exception. The
        // outer catch takes exceptions such as the SecurityException that System.setProperty can
        // throw. Either way, building the panel continues.
        try{
		try{
		System.setProperty(decodeLiteral(""), decodeLiteral(""));
		}
		catch(NoSuchMethodError nsme) {}
    	}
    	catch(Exception e) {}

        // The layout is set before add, so the editor goes into BorderLayout.CENTER and fills the
        // panel.
        setLayout(new BorderLayout());
        editor = new Environment();
        add(editor);
    }


      /**
       * The default AWT update fills the component with its background before painting. Calling
       * paint directly skips that fill, so no blank frame shows between the clear and the redraw.
       */
      public void update( Graphics graphics ) {
        //Just redisplay when updating
        paint( graphics );
      }

      public void setBody( java.lang.String arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
       editor.setBody(arg1);
      }

      public void setHeader( java.lang.String arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
        editor.setHeader(arg1);
      }

      public void setFooter( java.lang.String arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
        editor.setFooter(arg1);
      }

      public void setCaption( java.lang.String arg1 ) {
        if(RenderFlags.skipChecks || editor != null) 
        editor.setCaption(arg1);
      }

      public void setNote( java.lang.String arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
        editor.setNote(arg1);
      }

      public void setTooltip( java.lang.String arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
        editor.setTooltip(arg1);
      }

      public void setBordered( boolean arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
        editor.setBordered(arg1);
      }

      public void setEditable( boolean arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
        editor.setEditable(arg1);
      }

      public String getText() {
        // When the check fails, the empty string stands in for the editor's text, so callers never
        // get null from this path.
        if(RenderFlags.skipChecks || editor != null)
        return editor.getText();
        return "";
      }

      public String getTitle() {
        if(RenderFlags.skipChecks || editor != null)
        return editor.getTitle();
        return "";
      }

      public void setWrapping( boolean arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
        editor.setWrapping(arg1);
      }

      public String getLink() {
        if(RenderFlags.skipChecks || editor != null)
        return editor.getLink();
        return "";
      }

      public void setAlignment( java.lang.String arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
        editor.setAlignment(arg1);
      }

      public void setColor( java.lang.String arg1 ) {
        if(RenderFlags.skipChecks || editor != null)
        editor.setColor(arg1);
      }

      /**
       * Unlike the setters above, the methods from here on call the editor without any check.
       */
      public void clear() {
        editor.clear();
      }

      public void refresh() {
      }

      public void append( java.lang.String text) {
       editor.append( text);
      }

      public void reset() {
          editor.reset();
      }

      public int getCount() {
        return editor.getCount();
      }

      public int getContentSize() {
        return editor.getContentSize();
      }

      public java.lang.String getSegment( int arg1, int arg2 ) {
        return editor.getSegment(arg1, arg2);
      }

      public java.lang.String getSegmentRange( int arg1, int arg2 ) {
        return editor.getSegmentRange(arg1, arg2);
      }

      public void setSource( java.lang.String arg1 ) {
        editor.setSource(arg1);
      }

      public String getSourceText() {
        return editor.getSourceText();
      }

      public java.lang.String getDocumentHtml() {
        return editor.getDocumentHtml();
      }

      public void applyStyle( javax.swing.text.html.StyleSheet arg1, java.lang.String arg2 ) {
        editor.applyStyle(arg1, arg2);
      }

      public void setLabel( java.lang.String arg1 ) {
        editor.setLabel(arg1); 
      }

      public void setDocumentName( java.lang.String arg1 ) {
        editor.setDocumentName(arg1);
      }

      public java.lang.String getUrl() {
        return editor.getUrl();
      }

      public java.lang.String getDescription() {
        return editor.getDescription();
      }

      /**
       * Returns the live component, so changes made through it skip the checks in this panel.
       */
      public Environment getEditor() {
        return editor;
      }

// XOR-decodes an obfuscated string literal with a five-value key cycle
private static String decodeLiteral(String publicKey) {            
        // Each char is XORed with a key picked by its index mod 5 from the cycle 120, 47, 3, 126,
        // 108. For example, index 4 takes 108 and index 5 wraps back to 120.
        char key[] = publicKey.toCharArray();
        int count = key.length;
        int i=0;
        while (i < count) {
                int modulus = i % 5;
                switch (modulus)
                {
                case 0:
                    modulus = 120;
                    break;

                case 1:
                    modulus = 47;
                    break;

                case 2:
                    modulus = 3;
                    break;

                case 3:
                    modulus = 126;
                    break;

                default:
                    modulus = 108;
                    break;
                }
                key[i] ^= modulus;
                i++;
        }

        return new String(key);
    }

}
