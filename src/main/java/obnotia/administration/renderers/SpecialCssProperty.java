/*
 * A subclass of CssProperty with a second set of shared keys. SPECIAL_R to SPECIAL_Z are built
 * from literals through decodeLiteral2, and the others use the JDK CSS padding, margin and
 * background attribute names. It adds no behaviour. Its PADDING and MARGIN fields hide the
 * inherited static fields of the same name, so SpecialCssProperty.PADDING_TOP and
 * CssProperty.PADDING_TOP are different objects with equal text.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.CSS;

class SpecialCssProperty extends CssProperty {
	/**
	 * CssProperty is initialized before this class, so its constants exist before these are built.
	 */
	public static final SpecialCssProperty SPECIAL_R = new SpecialCssProperty(decodeLiteral2(""));

	public static final SpecialCssProperty SPECIAL_S = new SpecialCssProperty(decodeLiteral2(""));

	public static final SpecialCssProperty SPECIAL_T = new SpecialCssProperty(decodeLiteral2(""));

	public static final SpecialCssProperty SPECIAL_U = new SpecialCssProperty(decodeLiteral2(""));

	public static final SpecialCssProperty SPECIAL_V = new SpecialCssProperty(decodeLiteral2(""));

	public static final SpecialCssProperty SPECIAL_W = new SpecialCssProperty(decodeLiteral2(""));

	public static final SpecialCssProperty SPECIAL_X = new SpecialCssProperty(decodeLiteral2(""));

	public static final SpecialCssProperty SPECIAL_Y = new SpecialCssProperty(decodeLiteral2(""));

	public static final SpecialCssProperty SPECIAL_Z = new SpecialCssProperty(decodeLiteral2(""));

	// the box values HtmlCssStyleSheet keeps for the converter, which does not write them as CSS
	public static final SpecialCssProperty PADDING_TOP = new SpecialCssProperty(CSS.Attribute.PADDING_TOP.toString());

	public static final SpecialCssProperty PADDING_RIGHT = new SpecialCssProperty(CSS.Attribute.PADDING_RIGHT.toString());

	public static final SpecialCssProperty PADDING_BOTTOM = new SpecialCssProperty(CSS.Attribute.PADDING_BOTTOM.toString());

	public static final SpecialCssProperty PADDING_LEFT = new SpecialCssProperty(CSS.Attribute.PADDING_LEFT.toString());

	public static final SpecialCssProperty MARGIN_TOP = new SpecialCssProperty(CSS.Attribute.MARGIN_TOP.toString());

	public static final SpecialCssProperty MARGIN_RIGHT = new SpecialCssProperty(CSS.Attribute.MARGIN_RIGHT.toString());

	public static final SpecialCssProperty MARGIN_BOTTOM = new SpecialCssProperty(CSS.Attribute.MARGIN_BOTTOM.toString());

	public static final SpecialCssProperty MARGIN_LEFT = new SpecialCssProperty(CSS.Attribute.MARGIN_LEFT.toString());

	/**
	 * This field uses CSS.Attribute.BACKGROUND, while CssProperty holds BACKGROUND_IMAGE.
	 */
	public static final SpecialCssProperty BACKGROUND = new SpecialCssProperty(CSS.Attribute.BACKGROUND.toString());

	public SpecialCssProperty(String value) {
		super(value);
	}

	// XOR-decodes an obfuscated string literal with a five-value key cycle
	private static String decodeLiteral2(String publicKey) {
		// The key cycle here is 10, 26, 88, 23, 76, chosen by index mod 5; index 3 takes 23. The
		// cycle differs from CssProperty's, so each class decodes its literals with its own keys.
		char key[] = publicKey.toCharArray();
		int count = key.length;
		int i = 0;
		while (i < count) {
			int modulus = i % 5;
			switch (modulus) {
			case 0:
				modulus = 10;
				break;

			case 1:
				modulus = 26;
				break;

			case 2:
				modulus = 88;
				break;

			case 3:
				modulus = 23;
				break;

			default:
				modulus = 76;
				break;
			}
			key[i] ^= modulus;
			i++;
		}

		return new String(key);
	}

}
