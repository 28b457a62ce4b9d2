/*
 * Declares an empty package-private class with no fields or methods.
 */
package obnotia.administration.renderers;

class ReservedHolder {}
