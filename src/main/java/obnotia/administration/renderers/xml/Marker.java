/*
 * Has no members; TreeWalker passes null for it when building each Cursor.
 */
package obnotia.administration.renderers.xml;

class Marker {

}
