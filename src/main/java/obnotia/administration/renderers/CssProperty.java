/*
 * Wraps a CSS property name in a mutable key object and holds shared instances. ATTRIBUTE_B
 * through ATTRIBUTE_Q are built from literals through decodeLiteral, and the rest take the JDK
 * CSS.Attribute names for size, box and background keys. fromAttribute maps a javax.swing
 * CSS.Attribute to a shared instance by comparing its toString() with each literal in turn and
 * otherwise builds a new one. equals and hashCode are not overridden, so two instances with the
 * same text are distinct map keys.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.CSS;

public class CssProperty {
	/**
	 * The value can be changed through setValue, and on a shared constant that change is seen by
	 * every holder of the constant.
	 */
	String value;

	/**
	 * Each constant is built once, during class initialization, from its own literal.
	 */
	public static final CssProperty ATTRIBUTE_B = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_C = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_D = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_E = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_F = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_G = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_H = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_I = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_J = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_K = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_L = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_M = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_N = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_O = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_P = new CssProperty(decodeLiteral(""));

	public static final CssProperty ATTRIBUTE_Q = new CssProperty(decodeLiteral(""));

	// keys under which HtmlCssStyleSheet keeps the values the JDK's CSS does not take (em, %, margins, paddings)
	public static final CssProperty WIDTH = new CssProperty(CSS.Attribute.WIDTH.toString());

	public static final CssProperty HEIGHT = new CssProperty(CSS.Attribute.HEIGHT.toString());

	public static final CssProperty PADDING_TOP = new CssProperty(CSS.Attribute.PADDING_TOP.toString());

	public static final CssProperty PADDING_RIGHT = new CssProperty(CSS.Attribute.PADDING_RIGHT.toString());

	public static final CssProperty PADDING_BOTTOM = new CssProperty(CSS.Attribute.PADDING_BOTTOM.toString());

	public static final CssProperty PADDING_LEFT = new CssProperty(CSS.Attribute.PADDING_LEFT.toString());

	public static final CssProperty MARGIN_TOP = new CssProperty(CSS.Attribute.MARGIN_TOP.toString());

	public static final CssProperty MARGIN_RIGHT = new CssProperty(CSS.Attribute.MARGIN_RIGHT.toString());

	public static final CssProperty MARGIN_BOTTOM = new CssProperty(CSS.Attribute.MARGIN_BOTTOM.toString());

	public static final CssProperty MARGIN_LEFT = new CssProperty(CSS.Attribute.MARGIN_LEFT.toString());

	public static final CssProperty MARGIN = new CssProperty(CSS.Attribute.MARGIN.toString());

	public static final CssProperty BACKGROUND_IMAGE = new CssProperty(CSS.Attribute.BACKGROUND_IMAGE.toString());

	public CssProperty(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Returns the shared instance whose literal matches the attribute's name, or a new instance
	 * when none matches.
	 */
	public static CssProperty fromAttribute(CSS.Attribute name) {
		boolean skipChecks = RenderFlags.skipChecks;

		// The flag reduces the lookup to a single test, so any other name gets a fresh instance.
		if (skipChecks) {
			// with the flag set only the first comparison is made, and a match maps to ATTRIBUTE_Q
			if (name.toString().equals(decodeLiteral(""))) {
				return ATTRIBUTE_Q;
			}
			return new CssProperty(name.toString());
		}

		// The tests run in a fixed order and the first match wins. ATTRIBUTE_L is tested before
		// ATTRIBUTE_J and ATTRIBUTE_K, and each literal is decoded again on every call.
		if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_B;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_C;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_D;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_E;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_F;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_G;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_H;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_I;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_L;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_J;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_K;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_M;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_N;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_O;

		} else if (name.toString().equals(decodeLiteral(""))) {
			return ATTRIBUTE_Q;

		} else {
			// An unmatched name gives a new, unshared instance on each call, so two calls with the
			// same attribute return different objects.
			return new CssProperty(name.toString());
		}
	}

	// XOR-decodes an obfuscated string literal with a five-value key cycle
	private static String decodeLiteral(String publicKey) {
		// Each char is XORed with a key picked by its index mod 5 from the cycle 107, 45, 33, 102,
		// 73. For example, index 7 gives 7 % 5 = 2, so key 33. The length never changes, and
		// applying the method twice gives back its input.
		char key[] = publicKey.toCharArray();
		int count = key.length;
		int i = 0;
		while (i < count) {
			int modulus = i % 5;
			switch (modulus) {
			case 0:
				modulus = 107;
				break;

			case 1:
				modulus = 45;
				break;

			case 2:
				modulus = 33;
				break;

			case 3:
				modulus = 102;
				break;

			default:
				modulus = 73;
				break;
			}
			// Every key is below 128, so only the low seven bits of each char can change.
			key[i] ^= modulus;
			i++;
		}

		return new String(key);
	}

}
