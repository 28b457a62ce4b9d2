/*
 * Builds a smaller TrueType file from a font file and a set of character codes. build reads the
 * whole file into data, parses the table directory, maps each code through cmap to a glyph and
 * adds the parts of composite glyphs. It then rewrites glyf and a long-offset loca so that unused
 * glyphs are empty but every glyph keeps its number. assemble writes the kept tables, sorted by
 * tag, behind a new directory and patches the head checksum adjustment. Every read goes through
 * u16 and u32 on data, so build must fill data before any helper runs.
 */
package obnotia.administration.renderers.pdfexport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

/*
 * Subsets a TrueType font file to the glyphs of the characters used. The glyph
 * numbers stay as they are: the outlines of the glyphs not used are left out.
 */
class FontDataBuilder {

	/** Tables kept in the subset, in the order of their tags */
	private static final String[] KEPT_TABLES = { "OS/2", "cmap", "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx", "loca",
			"maxp", "name", "post", "prep" };

	private final File file;

	/** Character codes used (keys) */
	private final HashMap chars;

	/**
	 * The whole font file; every offset read by u16 and u32 points into it.
	 */
	private byte[] data;

	FontDataBuilder(File file, HashMap chars) {
		this.file = file;
		this.chars = chars;
	}

	/**
	 * Returns the subset font file, or null when the file is not a TrueType
	 * font that can be read.
	 */
	byte[] build() {
		try {
			data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			// Only the two version values tested are accepted; any other file gives null.
			int version = u32(0);
			if (version != 0x00010000 && version != 0x74727565)
				return null;
			TreeMap tables = new TreeMap();
			// The directory holds the table count at 4, then 16-byte records from 12 with tag,
			// checksum, offset and length; only offset and length are kept.
			for (int i = 0; i < u16(4); i++) {
				int record = 12 + 16 * i;
				tables.put(new String(data, record, 4, "ISO-8859-1"), new int[] { u32(record + 8), u32(record + 12) });
			}
			int[] head = (int[]) tables.get("head");
			int[] loca = (int[]) tables.get("loca");
			int[] glyf = (int[]) tables.get("glyf");
			int[] maxp = (int[]) tables.get("maxp");
			int[] cmap = (int[]) tables.get("cmap");
			if (head == null || loca == null || glyf == null || maxp == null || cmap == null)
				return null;

			// numGlyphs sits 4 bytes into maxp, and indexToLocFormat 50 bytes into head, where 1
			// means 32-bit loca entries.
			int numGlyphs = u16(maxp[0] + 4);
			boolean longOffsets = u16(head[0] + 50) == 1;
			int[] offsets = new int[numGlyphs + 1];
			// Short loca entries store half the byte offset, so 0x0010 means 32.
			for (int g = 0; g <= numGlyphs; g++)
				offsets[g] = longOffsets ? u32(loca[0] + 4 * g) : u16(loca[0] + 2 * g) * 2;

			// the glyphs of the characters, glyph 0, and the parts of composite glyphs
			TreeSet glyphs = new TreeSet();
			// Glyph 0 is always kept.
			glyphs.add(new Integer(0));
			for (Iterator it = chars.keySet().iterator(); it.hasNext();) {
				int c = ((Integer) it.next()).intValue();
				int g = glyphOf(cmap[0], c);
				// A code with no glyph is tried again offset by 0xF000.
				if (g == 0)
					g = glyphOf(cmap[0], 0xF000 + c);
				if (g > 0 && g < numGlyphs)
					glyphs.add(new Integer(g));
			}
			// pending works as a stack; glyphs.add returns false for a part already kept, so each
			// glyph is queued once and cycles end.
			ArrayList pending = new ArrayList(glyphs);
			while (!pending.isEmpty()) {
				int g = ((Integer) pending.remove(pending.size() - 1)).intValue();
				int start = glyf[0] + offsets[g];
				// Empty glyphs and simple glyphs (contour count not negative) have no parts.
				if (offsets[g + 1] <= offsets[g] || (short) u16(start) >= 0)
					continue;
				// Components start after the 10-byte glyph header.
				int p = start + 10;
				int flags;
				do {
					flags = u16(p);
					int part = u16(p + 2);
					if (part < numGlyphs && glyphs.add(new Integer(part)))
						pending.add(new Integer(part));
					// A component has flags and a glyph index (4 bytes), two arguments of 2 bytes
					// each with flag 1 or 1 byte each without it, then 2, 4 or 8 bytes for flags
					// 8, 0x40 or 0x80; flags 0x0009 give 4 + 4 + 2 = 10. Flag 0x20 means another
					// component follows.
					p += 4 + ((flags & 1) != 0 ? 4 : 2)
							+ ((flags & 8) != 0 ? 2 : (flags & 0x40) != 0 ? 4 : (flags & 0x80) != 0 ? 8 : 0);
				} while ((flags & 0x20) != 0);
			}

			// new glyph data and index (long offsets)
			ByteArrayOutputStream newGlyf = new ByteArrayOutputStream();
			// 32-bit entries, one per glyph plus the end offset.
			byte[] newLoca = new byte[4 * (numGlyphs + 1)];
			for (int g = 0; g < numGlyphs; g++) {
				// A dropped glyph gets the same offset as the next one, so it is empty.
				putU32(newLoca, 4 * g, newGlyf.size());
				if (glyphs.contains(new Integer(g)) && offsets[g + 1] > offsets[g]) {
					newGlyf.write(data, glyf[0] + offsets[g], offsets[g + 1] - offsets[g]);
					// Each kept glyph is padded to 4 bytes so that all offsets stay aligned.
					while (newGlyf.size() % 4 != 0)
						newGlyf.write(0);
				}
			}
			putU32(newLoca, 4 * numGlyphs, newGlyf.size());
			byte[] newHead = copy(head);
			// The checksum adjustment is zeroed before the file sum is taken, and bytes 50–51 set
			// indexToLocFormat to 1 to match the new loca.
			putU32(newHead, 8, 0);
			newHead[50] = 0;
			newHead[51] = 1;

			TreeMap kept = new TreeMap();
			// Tables missing from the font are left out rather than written empty.
			for (int i = 0; i < KEPT_TABLES.length; i++) {
				String tag = KEPT_TABLES[i];
				if (tag.equals("glyf"))
					kept.put(tag, newGlyf.toByteArray());
				else if (tag.equals("loca"))
					kept.put(tag, newLoca);
				else if (tag.equals("head"))
					kept.put(tag, newHead);
				else if (tables.get(tag) != null)
					kept.put(tag, copy((int[]) tables.get(tag)));
			}
			return assemble(kept, newHead);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/** Writes the font file from its tables and sets the head checksum */
	private byte[] assemble(TreeMap kept, byte[] newHead) throws Exception {
		int count = kept.size();
		int power = 1;
		int selector = 0;
		// power is the largest power of 2 not above count, and selector is its exponent; for 13
		// tables they are 8 and 3, giving a search range of 128 and a range shift of 80.
		while (power * 2 <= count) {
			power *= 2;
			selector++;
		}
		// Each table is padded to 4 bytes, so 10 bytes take 12.
		int size = 12 + 16 * count;
		for (Iterator it = kept.values().iterator(); it.hasNext();)
			size += (((byte[]) it.next()).length + 3) & ~3;
		byte[] result = new byte[size];
		putU32(result, 0, 0x00010000);
		putU16(result, 4, count);
		putU16(result, 6, power * 16);
		putU16(result, 8, selector);
		putU16(result, 10, count * 16 - power * 16);
		int record = 12;
		int offset = 12 + 16 * count;
		int headOffset = 0;
		// TreeMap sorts the tags as Strings, so "OS/2" comes before the lowercase tags.
		for (Iterator it = kept.keySet().iterator(); it.hasNext();) {
			String tag = (String) it.next();
			byte[] table = (byte[]) kept.get(tag);
			System.arraycopy(tag.getBytes("ISO-8859-1"), 0, result, record, 4);
			System.arraycopy(table, 0, result, offset, table.length);
			// The new array is zero-filled, so the padding bytes in the sum are zero.
			putU32(result, record + 4, checksum(result, offset, (table.length + 3) & ~3));
			putU32(result, record + 8, offset);
			putU32(result, record + 12, table.length);
			// head is found by identity, being the very array passed in.
			if (table == newHead)
				headOffset = offset;
			record += 16;
			offset += (table.length + 3) & ~3;
		}
		// The head adjustment is the constant minus the sum of the whole file, taken while the
		// adjustment field is still 0.
		putU32(result, headOffset + 8, 0xB1B0AFBA - checksum(result, 0, result.length));
		return result;
	}

	/** Glyph of a character code from the Unicode subtable (format 4 or 12) of cmap */
	private int glyphOf(int cmap, int c) {
		// Unicode platform 0, or Windows platform 3 with encoding 0, 1 or 10; format 12 replaces
		// any earlier choice, and format 4 is taken only when nothing has been chosen yet.
		int subtable = -1;
		for (int i = 0; i < u16(cmap + 2); i++) {
			int record = cmap + 4 + 8 * i;
			int platform = u16(record);
			int encoding = u16(record + 2);
			int start = cmap + u32(record + 4);
			int format = u16(start);
			if ((platform == 0 || (platform == 3 && (encoding == 0 || encoding == 1 || encoding == 10)))
					&& (format == 12 || (format == 4 && subtable == -1)))
				subtable = start;
		}
		if (subtable == -1)
			return 0;
		if (u16(subtable) == 12) {
			// Format 12 groups are 12 bytes each: start code, end code, first glyph.
			for (int k = 0; k < u32(subtable + 12); k++) {
				int group = subtable + 16 + 12 * k;
				if (c >= u32(group) && c <= u32(group + 4))
					return u32(group + 8) + c - u32(group);
			}
			return 0;
		}
		// segCountX2: the arrays are indexed in bytes, so s steps by 2 per segment.
		int segments = u16(subtable + 6);
		int ends = subtable + 14;
		// Two reserved bytes follow the end codes.
		int starts = ends + segments + 2;
		int deltas = starts + segments;
		int rangeOffsets = deltas + segments;
		for (int s = 0; s < segments; s += 2) {
			// Segments are checked in order; the first whose end reaches c decides, and a c below
			// its start has no glyph.
			if (c > u16(ends + s))
				continue;
			int start = u16(starts + s);
			if (c < start)
				return 0;
			int delta = u16(deltas + s);
			int rangeOffset = u16(rangeOffsets + s);
			// c 0x41 with delta 0xFFE3 gives (0x41 + 0xFFE3) & 0xFFFF = 0x24.
			if (rangeOffset == 0)
				return (c + delta) & 0xFFFF;
			// A nonzero range offset counts from its own slot in the array to a glyph index, to
			// which delta is then added.
			int g = u16(rangeOffsets + s + rangeOffset + 2 * (c - start));
			return g == 0 ? 0 : (g + delta) & 0xFFFF;
		}
		return 0;
	}

	private byte[] copy(int[] table) {
		byte[] b = new byte[table[1]];
		System.arraycopy(data, table[0], b, 0, table[1]);
		return b;
	}

	/**
	 * Big-endian reads; an offset past the end throws, which build turns into null.
	 */
	private int u16(int p) {
		return ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
	}

	private int u32(int p) {
		return (u16(p) << 16) | u16(p + 2);
	}

	private static void putU16(byte[] b, int p, int v) {
		b[p] = (byte) (v >> 8);
		b[p + 1] = (byte) v;
	}

	private static void putU32(byte[] b, int p, int v) {
		putU16(b, p, v >>> 16);
		putU16(b, p + 2, v);
	}

	/**
	 * Sum of big-endian 32-bit words with int wraparound; length must be a multiple of 4.
	 */
	private static int checksum(byte[] b, int offset, int length) {
		int sum = 0;
		for (int i = 0; i < length; i += 4)
			sum += ((b[offset + i] & 0xFF) << 24) | ((b[offset + i + 1] & 0xFF) << 16) | ((b[offset + i + 2] & 0xFF) << 8)
					| (b[offset + i + 3] & 0xFF);
		return sum;
	}
}
