package obnotia.administration.renderers;

import java.awt.Rectangle;

class CircleBounds extends Rectangle {

	private final ImageMapArea area;

	public CircleBounds(ImageMapArea area, int x, int y, int radius) {
		super(x - radius, y - radius, radius * 2, radius * 2);
		this.area = area;
	}

}
