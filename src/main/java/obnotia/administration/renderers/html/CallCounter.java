package obnotia.administration.renderers.html;

/** Counter read by the RTF sinks as a guard; it stays 0. */
class CallCounter {
    static int count = 0;
}
