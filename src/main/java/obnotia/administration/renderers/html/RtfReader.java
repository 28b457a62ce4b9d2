package obnotia.administration.renderers.html;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import obnotia.administration.renderers.CssUtils;

/**
 * Reads RTF and builds HTML from it: the RTF tokenizer and the reader state
 * the sinks share. A group saves {@link #properties} and restores it when it
 * closes; each destination (font table, colour table, info, picture, list
 * text, ignorable groups, the body) gets its own sink, and the sinks write
 * into {@link #output}.
 */
public class RtfReader {

    /**
     * Each input byte maps to the char of the same value, so hex escapes and \bin data survive as
     * bytes until writeRun decodes each run as windows-1252.
     */
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Charset ANSI = Charset.forName("windows-1252");

    /** Control words that stand for one character. */
    private static final Hashtable CHARACTERS = new Hashtable();

    /** Destinations that are skipped even without a leading \*. */
    private static final String[] SKIPPED = { "aftncn", "aftnsep", "aftnsepc", "annotation", "atnauthor",
            "atnicn", "atnid", "atnref", "atntime", "atrfend", "atrfstart", "bkmkend", "bkmkstart", "datafield",
            "do", "dptxbxtext", "falt", "file", "filetbl", "fname", "fontemb", "fontfile", "footer", "footerf",
            "footerl", "footerr", "footnote", "ftncn", "ftnsep", "ftnsepc", "header", "headerf", "headerl",
            "headerr", "keycode", "nextfile", "nonshppict", "object", "pn", "pnseclvl", "pntxtb", "pntxta",
            "revtbl", "rxe", "tc", "template", "txe", "xe" };

    static {
        // Key/value pairs read two at a time: control symbols and words on the left, the text they
        // write on the right.
        String[] pairs = { "\\", "\\", "{", "{", "}", "}", "~", "\u00a0", "_", "\u2011", "-", "\u00ad",
                "tab", "\t", "line", "\n", "bullet", "\u2022", "emdash", "\u2014", "endash", "\u2013",
                "emspace", "\u2003", "enspace", "\u2002", "lquote", "\u2018", "rquote", "\u2019",
                "ldblquote", "\u201c", "rdblquote", "\u201d" };
        for (int i = 0; i < pairs.length; i += 2) {
            CHARACTERS.put(pairs[i], pairs[i + 1]);
        }
    }

    /** The HTML built so far. */
    StringBuffer output = new StringBuffer();
    Color[] colorTable;
    /** The state of the current group: sink ("dst"), attribute sets, font and colour numbers. */
    Hashtable properties = new Hashtable();
    /** Font number to font name. */
    Hashtable fontTable = new Hashtable();
    /** Cell widths of each table row. */
    Vector rows = new Vector();
    Vector savedStates = new Vector();
    Vector itemNumbers = new Vector();
    Vector itemColors = new Vector();

    /**
     * closeCell ends the sink's paragraph before </td> only while this is set.
     */
    boolean inParagraph;
    /** Inside a field, before its result. */
    boolean inField;
    /** Inside a field instruction. */
    boolean inFieldInstruction;
    /** Inside a field result. */
    boolean inFieldResult;
    /** A table is open. */
    boolean tableOpen;
    /** The paragraph is part of a table. */
    boolean inTable;
    boolean paragraphMode;
    boolean paragraphsOn;
    boolean listOpen;
    boolean paragraphOpen;
    boolean itemOpen;
    /** The paragraph is a list item. */
    boolean listItemActive;
    boolean pending;

    /**
     * One properties snapshot per open '{', popped by the matching '}'.
     */
    private final Stack groups = new Stack();
    /**
     * Destination of text and words; endGroup resets it from the popped snapshot's "dst".
     */
    private RenderSink sink;
    /**
     * The font table sink, compared by identity to send text to readFont and keep only \f numbers.
     */
    private NullSink fonts;
    /**
     * Number from the last \f in the font table, or -1 once its name has been stored.
     */
    private int font = -1;
    /**
     * Key of the font whose name is still being read across runs; cleared when its ';' arrives.
     */
    private Integer fontKey;
    /**
     * Set by \* and cleared by the very next word, whether or not that word uses it.
     */
    private boolean ignorable;
    private int skip;
    private boolean rowOpen;
    private boolean cellOpen;
    /**
     * Right edge of the previous cell in the current row, since \cellx gives absolute edges.
     */
    private int cellEdge;

    public RtfReader() {
    }

    /** Reads RTF from the stream and returns the HTML built from it. */
    public String read(InputStream in) throws IOException {
        parse(new String(CssUtils.readBytes(in), LATIN1));
        return output.toString();
    }

    private void parse(String rtf) {
        StringBuffer text = new StringBuffer();
        int n = rtf.length();
        int i = 0;
        while (i < n) {
            char c = rtf.charAt(i++);
            // For \'hh the two hex digits become one byte-valued char in the run, so it is decoded
            // as windows-1252 with the text around it; \'e9 gives é.
            if (c == '\\' && i < n && rtf.charAt(i) == '\'') {
                int high = i + 1 < n ? Character.digit(rtf.charAt(i + 1), 16) : -1;
                int low = i + 2 < n ? Character.digit(rtf.charAt(i + 2), 16) : -1;
                if (high >= 0 && low >= 0) {
                    text.append((char) (high * 16 + low));
                    i += 2;
                }
                // Steps past the quote; a valid escape has already moved two further. With a bad
                // digit only the quote is skipped, and the characters after it are kept as text.
                i++;
                continue;
            }
            // The pending run goes out first, so it reaches the sink in the state that held before
            // the brace or word.
            if (c == '{' || c == '}' || c == '\\') {
                writeRun(text);
            }
            if (c == '{') {
                beginGroup();
            } else if (c == '}') {
                // An unmatched '}' is ignored rather than popping an empty stack.
                if (!groups.empty()) {
                    endGroup();
                }
            } else if (c == '\\') {
                i = keyword(rtf, i);
            } else if (c != '\r' && c != '\n') {
                text.append(c);
            }
        }
        writeRun(text);
        // a truncated file: close the groups left open
        while (!groups.empty()) {
            endGroup();
        }
        // Keeps the table markup balanced when the text ends inside a table.
        if (tableOpen) {
            closeTable();
        }
    }

    /** Reads the control word or symbol after a backslash at i; returns the index after it. */
    private int keyword(String rtf, int i) {
        int n = rtf.length();
        if (i >= n) {
            return i;
        }
        // A control symbol is one non-letter, such as \~ or \*, and takes no delimiter space.
        if (!isLetter(rtf.charAt(i))) {
            tag(rtf.substring(i, i + 1));
            return i + 1;
        }
        int start = i;
        while (i < n && isLetter(rtf.charAt(i))) {
            i++;
        }
        String word = rtf.substring(start, i);
        int number = i;
        // An optional '-' and then digits; a '-' alone yields "-", which fails to parse below, and
        // the word is dropped.
        if (i < n && (rtf.charAt(i) == '-' || isDigit(rtf.charAt(i)))) {
            i++;
            while (i < n && isDigit(rtf.charAt(i))) {
                i++;
            }
        }
        String parameter = rtf.substring(number, i);
        // One space after a word is its delimiter, not text.
        if (i < n && rtf.charAt(i) == ' ') {
            i++;
        }
        if (parameter.length() == 0) {
            tag(word);
            return i;
        }
        int value;
        try {
            value = Integer.parseInt(parameter);
        } catch (NumberFormatException e) {
            return i;
        }
        if (word.equals("bin")) {
            // \binN takes the next N chars as raw bytes, clamped to the end of the input, and a
            // negative N takes none; \bin4 with only 2 chars left takes 2.
            int end = (int) Math.min(n, (long) i + Math.max(value, 0));
            writeBytes(rtf.substring(i, end).getBytes(LATIN1));
            return end;
        }
        option(word, value);
        return i;
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private void writeRun(StringBuffer text) {
        if (text.length() > 0) {
            // The chars are bytes from the Latin-1 read, so they are turned back into bytes and
            // decoded as windows-1252; char 0x93 becomes U+201C.
            writeText(new String(text.toString().getBytes(LATIN1), ANSI));
            text.setLength(0);
        }
    }

    private void beginGroup() {
        skip = 0;
        // The snapshot is taken before any word in the group can change properties, so the group's
        // changes vanish at its '}'.
        groups.push(properties.clone());
        if (sink != null) {
            sink.flush();
        }
    }

    private void endGroup() {
        skip = 0;
        Hashtable restored = (Hashtable) groups.pop();
        RenderSink back = (RenderSink) restored.get("dst");
        // The sink is finished only when the group changes destination; a group that kept the same
        // sink leaves it open.
        if (sink != null && sink != back) {
            sink.finish();
        }
        sink = back;
        properties = restored;
        // Field flags are rebuilt from the restored "field" value, so leaving a \fldinst or
        // \fldrslt group also leaves its state.
        fieldFlags();
        if (sink != null) {
            sink.setProperties(restored);
        }
    }

    private void setSink(RenderSink next) {
        sink = next;
        // Stored in properties so that the enclosing group's '}' brings back the previous sink.
        properties.put("dst", next);
    }

    private void tag(String word) {
        boolean wasIgnorable = ignorable;
        ignorable = false;
        if (skip > 0) {
            skip--;
            return;
        }
        Object character = CHARACTERS.get(word);
        if (character != null) {
            writeText((String) character);
            return;
        }
        if (word.equals("*")) {
            ignorable = true;
            return;
        }
        if (word.equals("fonttbl")) {
            fonts = new NullSink(this);
            setSink(fonts);
            return;
        }
        if (word.equals("colortbl")) {
            setSink(new ColorTableRenderer(this));
            return;
        }
        if (word.equals("stylesheet")) {
            setSink(new NullSink(this));
            return;
        }
        if (word.equals("info")) {
            setSink(new SilentSink(this));
            return;
        }
        // A picture becomes an image only in the body; elsewhere the word falls through.
        if (word.equals("pict") && sink instanceof ParagraphRenderer) {
            setSink(new ImageRenderer(this));
            return;
        }
        if (fonts != null && sink == fonts) {
            // font family and charset words are taken; \* groups (panose, alternative names) are not
            if (wasIgnorable) {
                setSink(new NullSink(this));
            }
            return;
        }
        // Body words for fields, tables and list items are handled before the sink sees them.
        if (sink instanceof ParagraphRenderer && body(word)) {
            return;
        }
        if (sink != null && sink.handleTag(word)) {
            return;
        }
        for (int i = 0; i < SKIPPED.length; i++) {
            if (SKIPPED[i].equals(word)) {
                // Listed destinations are treated as if marked with \*, so their group is
                // swallowed.
                wasIgnorable = true;
            }
        }
        // An ignorable destination that nothing above recognised sends the rest of its group to a
        // new NullSink.
        if (wasIgnorable) {
            setSink(new NullSink(this));
        }
    }

    private void option(String word, int value) {
        boolean wasIgnorable = ignorable;
        ignorable = false;
        if (skip > 0) {
            skip--;
            return;
        }
        if (word.equals("uc")) {
            properties.put("uc", Integer.valueOf(value));
            return;
        }
        if (word.equals("u")) {
            writeText(String.valueOf((char) (value < 0 ? value + 65536 : value)));
            Integer count = (Integer) properties.get("uc");
            skip = count == null ? 1 : count.intValue();
            return;
        }
        if (word.equals("rtf")) {
            // \rtf starts the body.
            setSink(new StyledRenderer(this));
            return;
        }
        if (fonts != null && sink == fonts) {
            // Only \f numbers are read in the font table; \fcharset and other numbered words are
            // dropped.
            if (word.equals("f")) {
                font = value;
            }
            return;
        }
        if (word.equals("cellx") && sink instanceof ParagraphRenderer) {
            // Absolute edges become widths, so \cellx2000\cellx5000 stores 2000 and then 3000; a
            // \cellx with no \trowd before it still gets a row.
            if (rows.isEmpty()) {
                rows.addElement(new Vector());
            }
            ((Vector) rows.lastElement()).addElement(Integer.valueOf(value - cellEdge));
            cellEdge = value;
            return;
        }
        if (sink != null && sink.handleOption(word, value)) {
            return;
        }
        if (wasIgnorable) {
            setSink(new NullSink(this));
        }
    }

    /** The words of the body that the reader handles itself: fields, tables, list items. */
    private boolean body(String word) {
        if (word.equals("field")) {
            // Field state is kept in properties, so it ends with the group that set it.
            field(1);
        } else if (word.equals("fldinst")) {
            field(2);
        } else if (word.equals("fldrslt")) {
            field(3);
        } else if (word.equals("trowd")) {
            // A new row starts its own list of widths, measured from edge 0.
            rows.addElement(new Vector());
            cellEdge = 0;
        } else if (word.equals("intbl")) {
            inTable = true;
        } else if (word.equals("cell")) {
            closeCell();
        } else if (word.equals("row")) {
            closeRow();
        } else if (word.equals("listtext") || word.equals("pntext")) {
            listItem();
        } else if (word.equals("par")) {
            // The sink closes the paragraph first, and the list item ends with it.
            sink.handleTag(word);
            listItemActive = false;
        } else {
            // \pard ends table membership but returns false, so the sink also handles it.
            if (word.equals("pard")) {
                inTable = false;
            }
            return false;
        }
        return true;
    }

    /** 1: a field, 2: its instruction, 3: its result; the group keeps the state. */
    private void field(int state) {
        properties.put("field", Integer.valueOf(state));
        fieldFlags();
    }

    private void fieldFlags() {
        Integer state = (Integer) properties.get("field");
        int value = state == null ? 0 : state.intValue();
        // State 3, the result, clears inField, so result text can open and close table cells as
        // body text does.
        inField = value == 1 || value == 2;
        inFieldInstruction = value == 2;
        inFieldResult = value == 3;
    }

    /** The list text opens an item; its sink also takes the rest of the paragraph. */
    private void listItem() {
        listItemActive = true;
        // More list text in the same open paragraph keeps the current item.
        if (sink instanceof ListItemRenderer && paragraphOpen) {
            return;
        }
        ListItemRenderer item = new ListItemRenderer(this);
        setSink(item);
        // The item is also written into the enclosing group's snapshot, so it survives the '}' of
        // the \listtext group and takes the rest of the paragraph.
        if (!groups.empty()) {
            ((Hashtable) groups.peek()).put("dst", item);
        }
    }

    private void openCell() {
        // The first cell opens the table and row tags when they are not already open.
        if (!tableOpen) {
            output.append("<table>");
            tableOpen = true;
        }
        if (!rowOpen) {
            output.append("<tr>");
            rowOpen = true;
        }
        output.append("<td>");
        cellOpen = true;
    }

    private void closeCell() {
        // A \cell with no open cell still writes an empty cell.
        if (!cellOpen) {
            openCell();
        }
        if (inParagraph && sink instanceof ParagraphRenderer) {
            ((ParagraphRenderer) sink).endParagraph();
        }
        output.append("</td>");
        cellOpen = false;
    }

    private void closeRow() {
        if (cellOpen) {
            closeCell();
        }
        if (rowOpen) {
            output.append("</tr>");
            rowOpen = false;
        }
    }

    private void closeTable() {
        closeRow();
        output.append("</table>");
        tableOpen = false;
    }

    private void writeText(String text) {
        if (skip > 0) {
            // Fallback skipping counts characters: with skip 1, "xyz" becomes "yz"; a run no
            // longer than skip is dropped and reduces skip by its length.
            if (skip >= text.length()) {
                skip -= text.length();
                return;
            }
            text = text.substring(skip);
            skip = 0;
        }
        if (fonts != null && sink == fonts) {
            readFont(text);
            return;
        }
        // Only non-blank text outside a field, or in a field's result, drives tables: text in an
        // \intbl paragraph opens a cell, and text once \intbl is cleared closes the table.
        if (sink instanceof ParagraphRenderer && !inField && text.trim().length() > 0) {
            if (inTable && !cellOpen) {
                openCell();
            } else if (tableOpen && !inTable) {
                closeTable();
            }
        }
        if (sink != null) {
            sink.writeText(text);
        }
    }

    private void writeBytes(byte[] data) {
        if (skip > 0) {
            // A whole \bin block counts as one fallback character.
            skip--;
            return;
        }
        if (sink != null) {
            sink.writeBytes(data);
        }
    }

    /** Font table text: the name of the font last numbered, up to the ';'. */
    private void readFont(String text) {
        int semicolon = text.indexOf(';');
        String name = semicolon > -1 ? text.substring(0, semicolon) : text;
        // \f0 followed by "Times New Roman;" stores that name under 0, and "Times " then "New
        // Roman;" in two runs are joined. Text with no pending number and no open name is dropped.
        if (font != -1) {
            fontKey = Integer.valueOf(font);
        } else if (fontKey != null) {
            // a name broken across several runs
            name = fontTable.get(fontKey) + name;
        } else {
            return;
        }
        fontTable.put(fontKey, name);
        font = -1;
        if (semicolon > -1) {
            fontKey = null;
        }
    }

    /** A reader message (the colour table's entry count); none is shown. */
    void emitHeader(String message) {
    }
}
