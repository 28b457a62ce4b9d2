/*
 * Builds the PDF text for one font resource tied to the text of a Swing HTML view. The constructor
 * advances the document-wide font counter, stores the new number on the page and in this element,
 * and in the default mode (PdfDocument.flowFlag of 0) seeds the document's shared font table once.
 * toPdfString reads the view's CSS font, derives a style-specific font name, maps it to a native
 * font through that table or the name's ending, then assembles a dictionary chosen by the
 * document's fontCharset and appends child serials. A non-zero flowFlag switches both methods to a
 * shorter output form.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.CssUtils;

/*
 * Text element of the PDF export built for a view. The first instance
 * fills the document's font table.
 */
class PdfTextView
    extends PdfTextElement {
  /**
   * Copy of the document font counter taken at construction; only the third, fourth and last
   * charset branches write it into the dictionary.
   */
  int number = 0;
  /**
   * Optional; when set, its serial is appended in the second, third and fourth charset branches.
   */
  PdfCatalog tail = null;
  /**
   * Its serial is read only in the second charset branch, so it must be assigned before
   * toPdfString runs when that charset applies.
   */
  PdfStreamElement marker = null;
  /**
   * Raw Vector whose elements are cast to PdfInfoElement; the default mode lists every serial, the
   * flow mode uses only the first.
   */
  Vector children = new Vector();
  private final PdfPage owner;

  /**
   * Increment-then-copy gives each instance the next number, e.g. a counter at 4 becomes 5 and
   * both page.fontNumber and number become 5; a later view on the same page overwrites
   * page.fontNumber.
   */
  PdfTextView(final PdfPage page, final View view, final Rectangle rect) {
    super(page, view, rect);
    owner = page;
    PdfPage.getDocument(page).fontCounter++;
    page.fontNumber = PdfPage.getDocument(page).fontCounter;
    number = page.fontNumber;

    Hashtable fontEntries = PdfPage.getDocument(page).fontEntries;
    // Later instances find the table non-empty and skip the seeding; in flow mode it is never
    // seeded here.
    if(PdfDocument.flowFlag == 0 && fontEntries.isEmpty()) {
      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));

      PdfPage.getDocument(page).fontEntries.put(decodeString(""),
                                    decodeString(""));
    }
  }

  /**
   * Reads flowFlag once so every branch below sees the same mode even if the static field changes
   * meanwhile.
   */
  String toPdfString() {
    int flag = PdfDocument.flowFlag;
    try {
      AttributeSet att = view.getAttributes();
      // Output always begins with the inherited serial number.
      String result = Integer.toString(serial) +
          decodeString("");
      // A document that is not an HTMLDocument throws ClassCastException, which the catch below
      // turns into an empty result.
      StyleSheet css = ( (HTMLDocument) view.getDocument()).getStyleSheet();
      Font font = css.getFont(att);
      String ttf = font.getName();
      ttf = CssUtils.replace(ttf, " ", "");
      int suffixIndex = ttf.indexOf("");
      // In default mode the name is cut at the suffix position, then one style suffix is appended
      // for bold italic, bold, or italic; plain text gets none.
      if (flag == 0) {
        if (suffixIndex != -1)
          ttf = ttf.substring(0, ttf.indexOf(""));
        if (StyleConstants.isBold(att)) {
          if (StyleConstants.isItalic(att))
            ttf += decodeString("");
          else
            ttf += decodeString("");
        }
        else if (StyleConstants.isItalic(att))
          ttf += decodeString("");
      }
      else if (suffixIndex != 0)
        ttf += decodeString("");

      // map the font name to its PDF font, falling back on the name's ending
      Object fontEntry = PdfPage.getDocument(owner).fontEntries.get(ttf.toLowerCase());
      // Default mode tries the table lookup by lowercased name first, then three endings in order,
      // first match wins, else a fixed fallback; flow mode reduces the table value to one of two
      // names by its ending.
      String nativeFont;
      if (flag == 0) {
        if (fontEntry != null)
          nativeFont = (String) PdfPage.getDocument(owner).fontEntries.get(ttf.toLowerCase());
        else if (ttf.endsWith(decodeString("")))
          nativeFont = decodeString("");
        else if (ttf.endsWith(decodeString("")))
          nativeFont = decodeString("");
        else if (ttf.endsWith(decodeString("")))
          nativeFont = decodeString("");
        else
          nativeFont = decodeString("");
      }
      else {
        nativeFont = (String) fontEntry;
        nativeFont = nativeFont.endsWith(decodeString("")) ? decodeString("") : decodeString("");
      }

      String dictionary = "";
      // A null fontCharset fails every test and reaches the final else; equalsIgnoreCase makes the
      // charset match case-insensitive.
      if (flag == 0) {
        if (PdfPage.getDocument(owner).fontCharset != null &&
            PdfPage.getDocument(owner).fontCharset.equalsIgnoreCase(decodeString(""))) {
          dictionary += decodeString("");
          dictionary += nativeFont;
          dictionary += "\n";
          dictionary += decodeString("");
        }
        else if (PdfPage.getDocument(owner).fontCharset != null &&
                 PdfPage.getDocument(owner).fontCharset.equalsIgnoreCase(decodeString(""))) {
          dictionary += decodeString("");
          dictionary += nativeFont;
          dictionary += "\n";
          dictionary += decodeString("");
          dictionary += decodeString("");
          dictionary += decodeString("");
          dictionary += decodeString("");
          dictionary += marker.serial;
          dictionary += decodeString("");
          if (tail != null) {
            dictionary += decodeString("");
            dictionary += tail.serial + decodeString("");
          }
        }
        else if (PdfPage.getDocument(owner).fontCharset != null &&
                 PdfPage.getDocument(owner).fontCharset.equalsIgnoreCase(decodeString(""))) {
          dictionary += decodeString("");
          dictionary += this.number;
          dictionary += "\n";
          dictionary += decodeString("");
          dictionary += nativeFont;
          dictionary += "\n";
          dictionary += decodeString("");
          dictionary += decodeString("");
          dictionary += decodeString("");
          dictionary += decodeString("");
          if (tail != null) {
            dictionary += decodeString("");
            dictionary += tail.serial + decodeString("");
          }
        }
        else if (PdfPage.getDocument(owner).fontCharset != null &&
                 PdfPage.getDocument(owner).fontCharset.equalsIgnoreCase(decodeString(""))) {
          dictionary += decodeString("");
          dictionary += this.number;
          dictionary += "\n";
          dictionary += decodeString("");
          dictionary += nativeFont;
          dictionary += "\n";
          dictionary += decodeString("");
          dictionary += decodeString("");
          dictionary += decodeString("");
          dictionary += decodeString("");
          if (tail != null) {
            dictionary += decodeString("");
            dictionary += tail.serial + decodeString("");
          }
        }
        else {
          dictionary += decodeString("");
          dictionary += this.number;
          dictionary += "\n";
          dictionary += decodeString("");
          dictionary += nativeFont;
          dictionary += "\n";
          dictionary += decodeString("");
        }
      }
      else {
        // In flow mode the document's charset text is used verbatim as the dictionary.
        dictionary = PdfPage.getDocument(owner).fontCharset;
      }

      if (flag == 0) {
        // Default mode writes each child serial followed by a separator in Vector order, e.g.
        // serials 7 and 9 give 7, separator, 9, separator, between the opening and closing text;
        // nothing is added when there are no children.
        if (!children.isEmpty()) {
          dictionary += decodeString("");
          for (int t = 0; t < children.size(); t++) {
            dictionary +=
                ( (PdfInfoElement) children.elementAt(t)).serial +
                decodeString("");
          }
          dictionary += decodeString("");
        }
      }
      else if (children.isEmpty()) {
        dictionary += decodeString("");
      }
      else {
        dictionary +=
            ( (PdfInfoElement) children.elementAt(0)).serial +
            decodeString("");
        return result + dictionary + decodeString("");
      }
      // Common ending for default mode and for flow mode without children.
      result += dictionary;
      result += decodeString("");
      return result;
    }
    catch (Throwable ex) {
      // Any failure, including a null font or table value, is printed and yields an empty string,
      // so callers never see an exception.
      ex.printStackTrace();
      return "";
    }
  }

  // XORs each character with a repeating five-value key
  private static String decodeString(String source) {
    char[] s = source.toCharArray();
    int len = s.length;
    int offset = 0;
    while (offset < len) {
      int key;
      // The key depends only on position modulo 5, e.g. offset 7 gives 7 % 5 = 2 and key 96; the
      // sequence repeats every five characters.
      switch (offset % 5) {
        case 0:
          key = 126;
          break;
        case 1:
          key = 110;
          break;
        case 2:
          key = 96;
          break;
        case 3:
          key = 21;
          break;
        default:
          key = 110;
          break;
      }
      // XOR with the same key is its own inverse, so passing a result through again restores the
      // input; length is unchanged.
      s[offset] = (char) (s[offset] ^ key);
      offset++;
    }
    return new String(s);
  }
}
