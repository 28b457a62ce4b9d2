/*
 * Keeps, for one image map, two parallel Vectors: the attribute set of each area and the Shape
 * built from it (Polygon, Rectangle or CircleBounds), with coordinates relative to the image.
 * Areas arrive either as attribute sets, whose SHAPE and COORDS rebuildShapes parses into shapes,
 * or as shapes, from which addShape writes SHAPE and COORDS back. paint stores the image's bounds
 * in offset, which getShapeAt then uses to move each shape to its painted position for hit testing
 * and back. Several methods read RenderFlags.disabled and skip their work while it is set.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Holds the attributes and shapes of the areas of an image map.
 * Contains the code to translate areas from the HTML attribute code to a Shape (for rendering)
 * and back, and the code to paint the outline of each area.
 */
class ImageMap
{
    // The currently selected shape, outlined in red
    Shape selectedShape;
    //The attributes of the map itself
    AttributeSet attributes;
    //The attribute set of each area
    Vector attributeSets;
    //The shapes that define the image map areas
    Vector shapes;

    //The offset at which the image is painted
    Rectangle offset;
    /**
     * Source of the outlineStroke that paint draws with.
     */
    private final RenderFlags document;
	/**
	 * When set, the selected polygon is drawn as an open polyline instead of a closed outline.
	 */
	boolean showOutline;


public CircleBounds createCircleBounds(int x, int y, int radius)
{
    return new CircleBounds(this, x, y, radius);
}

ImageMap(RenderFlags document, MutableAttributeSet atts)
{
    this.document = document;
    attributeSets = new Vector();
    shapes = new Vector();
    offset = new Rectangle(0,0,0,0);
    // The copy keeps later changes to atts from reaching this map.
    attributes = atts.copyAttributes();
}

public String getName()
{
    return (String)attributes.getAttribute(HTML.Attribute.NAME);
}

public void addArea(MutableAttributeSet set)
{
    attributeSets.addElement(set);
    // Shapes are rebuilt from every attribute set, not only the new one; an area whose coordinates
    // do not parse adds no shape.
    rebuildShapes();    
}

/**
 * Unlike addArea, this derives the attribute set from the shape: the link comes from the A entry
 * of set, SHAPE and COORDS from the shape's geometry.
 */
public void addShape(Shape shape, MutableAttributeSet set)
{
	boolean renderFlag = RenderFlags.disabled;
	AttributeSet attrSet = set;
	SimpleAttributeSet target = new SimpleAttributeSet();
	if(renderFlag == false && attrSet != null)
	    attrSet = (AttributeSet)(set.getAttribute(HTML.Tag.A));
    if(renderFlag == false && attrSet != null) {
	    target.addAttribute(HTML.Attribute.HREF, attrSet.getAttribute(HTML.Attribute.HREF));
	    if(attrSet.getAttribute(HTML.Attribute.TARGET) != null)
			target.addAttribute(HTML.Attribute.TARGET, attrSet.getAttribute(HTML.Attribute.TARGET));
	    if(attrSet.getAttribute(HTML.Attribute.ALT) != null)
			target.addAttribute(HTML.Attribute.ALT, attrSet.getAttribute(HTML.Attribute.ALT));
    }
	if(renderFlag == false && shape instanceof Polygon) {
	    String s = "";
	    target.addAttribute(HTML.Attribute.SHAPE, decryptString(""));
	    Polygon polygon = (Polygon)shape;
	    for(int i=0; !renderFlag && i < polygon.npoints; i++) {
			if(i > 0)
			    s = s + "";
			// Each point adds its x then its y, with separators between values and between points.
			s = s + polygon.xpoints[i] + "" + polygon.ypoints[i];
		}
    	target.addAttribute(HTML.Attribute.COORDS, s);
    	attributeSets.addElement(target);
    	shapes.addElement(shape);
    	return;
    }
    if(renderFlag == false && shape instanceof CircleBounds) {
	    target.addAttribute(HTML.Attribute.SHAPE, decryptString(""));
	    Rectangle rect = (Rectangle) shape;
	    // A CircleBounds is read as its bounding box: centre at its middle, radius half its width;
	    // x 10, y 5, width and height 20 give centre (20, 15) and radius 10.
	    String s = "" + (rect.x + (rect.width/2)) + "" + (rect.y + (rect.height/2)) + "" + rect.width/2;
		target.addAttribute(HTML.Attribute.COORDS, s);
		attributeSets.addElement(target);
    	shapes.addElement(shape);
    	return;
    }
    // Shapes of other kinds keep only the link attributes, with no SHAPE or COORDS.
    if(!(shape instanceof Rectangle)) {
		attributeSets.addElement(target);
    	shapes.addElement(shape);
    	return;
    }
    target.addAttribute(HTML.Attribute.SHAPE, decryptString(""));
    Rectangle rectangle = (Rectangle) shape;
    // Written as two corners: x 10, y 5, width 20, height 20 gives 10, 5, 30, 25.
    String s = "" + rectangle.x + "" + rectangle.y + "" + (rectangle.x + rectangle.width) + "" + (rectangle.y + rectangle.height);
	target.addAttribute(HTML.Attribute.COORDS, s);
	attributeSets.addElement(target);
	shapes.addElement(shape);
}

public void removeArea(Shape shape)
{
    // indexOf uses equals, so for Rectangles the first area with equal bounds matches; a shape not
    // in the map gives -1 and remove throws ArrayIndexOutOfBoundsException.
    int i = shapes.indexOf(shape);
    shapes.remove(i);
    attributeSets.remove(i);
}

/**
 * Replaces the link of the area holding shape with the link in set's A entry: HREF is overwritten,
 * and TARGET and ALT are set when present, otherwise removed from the area.
 */
public void updateLinkAttributes(Shape shape, MutableAttributeSet set)
{
	boolean renderFlag = RenderFlags.disabled;
    if(set == null)
		return;
    SimpleAttributeSet attrs = new SimpleAttributeSet();
    AttributeSet linkAttrs = set;
    if(renderFlag == false && linkAttrs != null)
		linkAttrs = (AttributeSet)(set.getAttribute(HTML.Tag.A));
    if(renderFlag == false && linkAttrs != null) {
		attrs.addAttribute(HTML.Attribute.HREF, linkAttrs.getAttribute(HTML.Attribute.HREF));
		if(linkAttrs.getAttribute(HTML.Attribute.TARGET) != null)
		    attrs.addAttribute(HTML.Attribute.TARGET, linkAttrs.getAttribute(HTML.Attribute.TARGET));
		if(linkAttrs.getAttribute(HTML.Attribute.ALT) != null)
		    attrs.addAttribute(HTML.Attribute.ALT, linkAttrs.getAttribute(HTML.Attribute.ALT));
	}
	int i = shapes.indexOf(shape);
	// The cast needs a mutable set, as addArea and addShape store.
	MutableAttributeSet areaAttrs = (MutableAttributeSet)attributeSets.elementAt(i);
	areaAttrs.addAttribute(HTML.Attribute.HREF, attrs.getAttribute(HTML.Attribute.HREF));
	if(renderFlag == false && attrs.getAttribute(HTML.Attribute.TARGET) != null)
	    areaAttrs.addAttribute(HTML.Attribute.TARGET, attrs.getAttribute(HTML.Attribute.TARGET));
	else
	    areaAttrs.removeAttribute(HTML.Attribute.TARGET);
	if(renderFlag == false && attrs.getAttribute(HTML.Attribute.ALT) != null) {
	    areaAttrs.addAttribute(HTML.Attribute.ALT, attrs.getAttribute(HTML.Attribute.ALT));
		return;
	}
	areaAttrs.removeAttribute(HTML.Attribute.ALT);
}

public AttributeSet getAttributes(Shape shape)
{
    // Uses the same index pairing as removeArea; a shape not in the map makes elementAt throw.
    int i = shapes.indexOf(shape);
    return (AttributeSet)attributeSets.elementAt(i);
}

/**
 * Builds a text form of the map from its NAME and, per area, SHAPE, HREF, ALT and TARGET when
 * present, and coordinates recomputed from the shape in the same way as addShape.
 */
public String toString()
{
	boolean renderFlag = RenderFlags.disabled;
	String s = decryptString("") + attributes.getAttribute(HTML.Attribute.NAME) + decryptString("");
	for(int i=0; i < attributeSets.size(); i++) {
	    AttributeSet attrs = (AttributeSet)attributeSets.elementAt(i);
	    s = s + decryptString("") + attrs.getAttribute(HTML.Attribute.SHAPE) + decryptString("")
	    		+ attrs.getAttribute(HTML.Attribute.HREF) + decryptString("");
	    // With RenderFlags.disabled set, the text ends after the first area's SHAPE and HREF.
	    if(renderFlag)
			return s;
	    // Areas past the end of the shapes list get no ALT, TARGET or coordinates.
	    if(shapes.size() <= i)
			continue;
	    Shape shape = (Shape)shapes.elementAt(i);
	    if(attrs.getAttribute(HTML.Attribute.ALT) != null)
			s = s + decryptString("") + attrs.getAttribute(HTML.Attribute.ALT).toString() + decryptString("");
	    if(attrs.getAttribute(HTML.Attribute.TARGET) != null)
			s = s + decryptString("") + attrs.getAttribute(HTML.Attribute.TARGET).toString() + decryptString("");
	    String coords = decryptString("");
	    if(shape instanceof Polygon) {
			Polygon polygon = (Polygon)shape;
			for(int j=0; j < polygon.npoints; j++) {
			    if(j > 0)
			    	coords = coords + "";
			    coords = coords + polygon.xpoints[j] + "" + polygon.ypoints[j];
			}
	    } else if(shape instanceof CircleBounds) {
			Rectangle rect = (Rectangle)shape;
			coords = coords + (rect.x + rect.width / 2) + "" + (rect.y + rect.height / 2) + "" + rect.width / 2;
	    } else if(shape instanceof Rectangle) {
			Rectangle rectangle = (Rectangle)shape;
			coords = coords + rectangle.x + "" + rectangle.y + "" + (rectangle.x + rectangle.width) + "" + (rectangle.y + rectangle.height);
	    }
	    s = s + coords + "" + decryptString("");
	}
	s = s + decryptString("");
	return s;
}

/**
 * Returns the first shape, in list order, that contains (x, y) in painted coordinates, or null.
 */
public Shape getShapeAt(int x, int y)
{
	boolean renderFlag = RenderFlags.disabled;
	for(int i = 0; i < shapes.size(); i++) {
	    boolean flag;
	    Shape shape = (Shape)shapes.elementAt(i);
	    // shapes are kept relative to the image, so move them to the paint offset while testing
	    if(renderFlag == false && (shape instanceof Polygon)) {
			((Polygon)shape).translate(offset.x, offset.y);
		    flag = shape.contains(x,y);
		} else {
			if(shape instanceof Rectangle)
			    ((Rectangle)shape).translate(offset.x, offset.y);
		    flag = shape.contains(x,y);
		}
	    // The stored shape itself was moved, so the move is undone on both paths; e.g. offset
	    // (100, 50) tests a rectangle at (10, 5, 20, 20) as (110, 55, 20, 20), hit by (115, 60).
	    // With RenderFlags.disabled set nothing matches and null is returned.
	    if(renderFlag == false && flag) {
			if(shape instanceof Polygon)
			    ((Polygon)shape).translate(-offset.x, -offset.y);
			else if(shape instanceof Rectangle)
			    ((Rectangle)shape).translate(-offset.x, -offset.y);
			return shape;
		}
	    if(shape instanceof Polygon)
			((Polygon)shape).translate(-offset.x, -offset.y);
		else if(shape instanceof Rectangle)
			((Rectangle)shape).translate(-offset.x, -offset.y);
	}
	return null;
}

public void rebuildShapes()
{
	boolean renderFlag = RenderFlags.disabled;
	// Clears and refills the shapes in attribute-set order; a set with no COORDS, unparsable
	// COORDS or an unmatched SHAPE adds nothing.
	shapes.removeAllElements();
	for(int i=0; i < attributeSets.size(); i++) {
	    AttributeSet attrs = (AttributeSet)attributeSets.elementAt(i);
	    Object shapeName = attrs.getAttribute(HTML.Attribute.SHAPE);
	    Object coords = attrs.getAttribute(HTML.Attribute.COORDS);
	    if(renderFlag || coords == null)
			continue;
		int[] array = parseCoords(coords);
		if(array == null)
			continue;
		if(shapeName != null && shapeName.toString().equalsIgnoreCase(decryptString(""))) {
		    // Values pair into points and a trailing odd value is dropped: 5 values give 2 points.
		    int count = array.length / 2;
		    int[] xPointArray = new int[count];
		    int[] yPointArray = new int[count];
		    int xIndex = 0;
		    int yIndex = 0;
		    // coordinates alternate between x and y values
		    for(int n=0; n < 2 * count; n++) {
				if(n % 2 == 0)
				    xPointArray[xIndex++] = array[n];
				else
				    yPointArray[yIndex++] = array[n];
		    }
		    Polygon polygon = new Polygon(xPointArray, yPointArray, count);
		    shapes.addElement(polygon);
		}
		else if(shapeName != null && shapeName.toString().equalsIgnoreCase(decryptString(""))) {
		    if(array.length < 4)
				continue;
		    // COORDS are two corners: 10, 5, 30, 25 gives a Rectangle at (10, 5) sized 20 by 20;
		    // values past the fourth are ignored.
		    Rectangle rectangle = new Rectangle(array[0], array[1], array[2]-array[0],array[3]-array[1]);
		    shapes.addElement(rectangle);
		}
		else if(shapeName != null && shapeName.toString().equalsIgnoreCase(decryptString(""))) {
			if(array.length < 3)
				continue;
			// Centre x, centre y and radius, in the order addShape writes them.
			CircleBounds circle = new CircleBounds(this, array[0], array[1], array[2]);
			shapes.addElement(circle);
		}
	}
}

/**
 * Returns the integers of a COORDS string, or null for a null or non-String value, no tokens, or
 * any token that is not an integer.
 */
int[] parseCoords(Object obj)
{
	boolean renderFlag = RenderFlags.disabled;
	if(renderFlag ? false : obj == null)
	    return null;
	if(!(obj instanceof String))
		return null;
	StringTokenizer stringtokenizer = new StringTokenizer((String)obj, decryptString(""));
	int[] array = null;
	int i = 0;
	while(stringtokenizer.hasMoreElements()) {
	    boolean flag = false;
	    String token = stringtokenizer.nextToken();
		// A token with the marker suffix loses its last character and its value is negated.
		if(token.endsWith("")) {
			flag = true;
			token = token.substring(0, token.length() - 1);
		}
		try {
		    int value = Integer.parseInt(token);
		    // Storage starts at 4 slots and doubles when full: 6 values grow it from 4 to 8, and
		    // it is then trimmed to 6.
		    if(array == null)
		    	array = new int[4];
		    else if(i == array.length) {
				int[] grown = new int[2 * array.length];
				System.arraycopy(array, 0, grown, 0, array.length);
				array = grown;
			}
			array[i] = flag ? (-1) * value : value;
			i++;
		}
		catch(NumberFormatException numberformatexception) {
			return null;
		}
	}
	// With no tokens the array is still null and is returned as is.
	if(i <= 0 || i == array.length)
    	return array;
	int[] trimmed = new int[i];
	System.arraycopy(array, 0, trimmed, 0, i);
	return trimmed;
}

/**
 * Draws each area's outline in XOR mode with the document's outlineStroke, the selected shape in
 * red and the others in black, plus 4 by 4 handle squares.
 */
public void paint(Graphics g, Rectangle bounds, Rectangle clip)
{
	boolean renderFlag = RenderFlags.disabled;
	// getShapeAt depends on this, so hit tests use the last painted position.
	offset = bounds;
	for(int k=0; k < shapes.size(); k++) {
	    Shape shape = (Shape)shapes.elementAt(k);
	    if(renderFlag == false && shape != null && (shape instanceof Polygon)) {
			Polygon polygon = (Polygon)shape;
			int npoints = polygon.npoints;
			polygon.translate(bounds.x, bounds.y);
			int[] xpoints = polygon.xpoints;
			int[] ypoints = polygon.ypoints;
			// The caller's stroke is saved and restored after each shape.
			Stroke previousStroke = ((Graphics2D) g).getStroke();
			((Graphics2D)g).setStroke(document.outlineStroke);
			// In XOR mode, drawing the same figure twice erases it.
			g.setXORMode(Color.white);
			if(renderFlag) {
			    g.drawPolygon(polygon);
			} else {
			    if(polygon == selectedShape) {
					g.setColor(Color.red);
				    // Only the selected polygon can be left open, since drawPolyline does not join
				    // the last point back to the first.
				    if(showOutline) 
				        g.drawPolyline(polygon.xpoints, polygon.ypoints, polygon.npoints);
				    else 
				        g.drawPolygon(polygon);
				} else {
					g.setColor(Color.black);
					g.drawPolygon(polygon);
				}
			}
			int j=0;
			do {
			    if(j>=npoints)
			    	break;
			    // Centres a handle on each vertex: a vertex at (50, 40) gets a square from (48,
			    // 38).
			    g.drawRect(xpoints[j]-2, ypoints[j]-2, 4, 4);
			    j++;
			}
			while (true);
			
			g.setPaintMode();
			// Moves the shape back so stored coordinates stay relative to the image.
			polygon.translate(-bounds.x, -bounds.y);
			((Graphics2D)g).setStroke(previousStroke);
			continue;
		}
	    if(renderFlag == false && (shape instanceof CircleBounds)) {
			Stroke previousStroke = ((Graphics2D)g).getStroke();
			((Graphics2D)g).setStroke(document.outlineStroke);
			g.setXORMode(Color.white);
			Rectangle circle = (Rectangle)shape;
			// selectedShape is matched by identity, not by equal bounds.
			if(circle == selectedShape)
			    g.setColor(Color.red);
			else
			    g.setColor(Color.black);
			circle.translate(bounds.x, bounds.y);
			// The oval fills the bounding box, and handles mark the box's four corners.
			g.drawOval(circle.x, circle.y, circle.width, circle.height);
			int x = circle.x;
			int y = circle.y;
			int width = circle.width;
			int height = circle.height;
			g.drawRect(x - 2, y - 2, 4, 4);
			g.drawRect((x - 2) + width, y - 2, 4, 4);
			g.drawRect((x - 2) + width, (y - 2) + height, 4, 4);
			g.drawRect(x - 2, (y - 2) + height, 4, 4);
			circle.translate(-bounds.x, -bounds.y);
			g.setPaintMode();
			((Graphics2D)g).setStroke(previousStroke);
			continue;
		}
		if(renderFlag ? false : shape == null)
			continue;
		// Shapes of any other type are not drawn.
		if(!(shape instanceof Rectangle))
			continue;
		Stroke previousStroke = ((Graphics2D)g).getStroke();
		((Graphics2D)g).setStroke(document.outlineStroke);
		g.setXORMode(Color.white);
		Rectangle rect = (Rectangle)shape;
		if(rect == selectedShape)
		    g.setColor(Color.red);
		else
		    g.setColor(Color.black);
		rect.translate(bounds.x, bounds.y);
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
		int x = rect.x;
		int y = rect.y;
		int width = rect.width;
		int height = rect.height;
		g.drawRect(x - 2, y - 2, 4, 4);
		g.drawRect((x - 2) + width, y - 2, 4, 4);
		g.drawRect((x - 2) + width, (y - 2) + height, 4, 4);
		g.drawRect(x - 2, (y - 2) + height, 4, 4);
		rect.translate(-bounds.x, -bounds.y);
		g.setPaintMode();
		((Graphics2D)g).setStroke(previousStroke);
	}
}

// Decodes an obfuscated string literal by XOR-ing each char with a rotating key
private static String decryptString(String str) {
	char[] charArr = str.toCharArray();
    int i = 0, length = charArr.length;
    boolean checkEnd = true;
    // Alternates a bounds check with transforming one character, and returns a new String of the
    // same length once every character is done.
    while (true) {
	    if (checkEnd) {
			if (i >= length)
			    return new String(charArr);
			checkEnd = false;
			continue;
		}
	
	    int j = charArr[i];
	    // The key for each character is chosen by its position modulo 5.
	    switch (i % 5) {
			case 0: 
			    charArr[i] = (char) (j ^ 13);
			    break;
			    
			case 1:
			    charArr[i] = (char) (j ^ 25);
			    break;
			
			case 2:
			    charArr[i] = (char) (j ^ 3);
			    break;
			    
			case 3:
			    charArr[i] = (char) (j ^ 106);
			    break;
			    
			default:
			    charArr[i] = (char) (j ^ 82);
			    break;
		}
	
	    i++;
	    if (length != 0)
	    	checkEnd = true;
	}
	}

}
