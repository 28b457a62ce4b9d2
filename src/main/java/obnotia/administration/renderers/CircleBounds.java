/*
 * Square bounding a circle: centre (10, 10), radius 5 gives corner (5, 5), side 10.
 */
package obnotia.administration.renderers;

import java.awt.Rectangle;

class CircleBounds extends Rectangle {

	private final ImageMap map;

	public CircleBounds(ImageMap map, int x, int y, int radius) {
		super(x - radius, y - radius, radius * 2, radius * 2);
		this.map = map;
	}

}
