/*
 * Each constructor creates four empty tables, runs a SimpleDocumentLoader over the source, then
 * has a DocumentLoader load and render the same source. render stores its text here through
 * setContent. The string constructor also writes that content to the output path, using a charset
 * name produced by decode. The static flag is read by the loaders, the zip streams and TreeWalker
 * to choose branches.
 */
package obnotia.administration.renderers.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Hashtable;

public class Session {
  Hashtable values;

  Hashtable styles;

  Hashtable bindings;

  Hashtable resources;

  /**
   * Starts non-null, so getContent and the output write have a value even if render fails before
   * calling setContent.
   */
  String content = "";

  public Hashtable getValues() {
    return values;
  }

  public Hashtable getStyles() {
    return styles;
  }

  public Hashtable getBindings() {
    return bindings;
  }

  public Hashtable getResources() {
    return resources;
  }

  public Session(File f) {
    values = new Hashtable();
    styles = new Hashtable();
    bindings = new Hashtable();
    resources = new Hashtable();
    new SimpleDocumentLoader(this).load(f);
    DocumentLoader l = new DocumentLoader(this);
    l.load(f);
    // render needs load to have run first; if no entry matched, the document is null and render
    // only prints the resulting exception.
    l.render();
  }

  public Session(URL url) {
    values = new Hashtable();
    styles = new Hashtable();
    bindings = new Hashtable();
    resources = new Hashtable();
    new SimpleDocumentLoader(this).load(url);
    DocumentLoader l = new DocumentLoader(this);
    l.load(url);
    l.render();
  }

  public Session(String input, String output) {
    values = new Hashtable();
    styles = new Hashtable();
    bindings = new Hashtable();
    resources = new Hashtable();
    new SimpleDocumentLoader(this).load(input);
    DocumentLoader l = new DocumentLoader(this);
    l.load(input);
    l.render();
    try {
      FileOutputStream out = new FileOutputStream(output);
      try {
        // An unknown charset name throws here; the catch below only prints it, and the finally
        // block still closes the file.
        out.write(this.content.getBytes(decode("")));
      } finally {
        out.close();
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }

  public static void main(String[] args) {
  }

  // Guard consulted by the loaders and the walker; alternative paths run only when non-zero.
  public static int flag = 0;

  // Reverses the XOR masking applied to the string literals.
  private static String decode(String code) {
    char[] p = code.toCharArray();
    int length = p.length;
    int i = 0;
    while (i < length) {
      int key;
      // The key is chosen by position modulo 5, so index 7 uses the case 2 key.
      switch (i % 5) {
      case 0:
        key = 100;
        break;
      case 1:
        key = 91;
        break;
      case 2:
        key = 124;
        break;
      case 3:
        key = 95;
        break;
      default:
        key = 73;
        break;
      }
      p[i] = (char) (p[i] ^ key);
      i++;
    }
    return new String(p);
  }
}
