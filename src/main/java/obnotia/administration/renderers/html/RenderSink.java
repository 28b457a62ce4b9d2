/*
 * The callbacks a destination of parsed input receives: text, bytes, tags and integer options that
 * report whether they were handled, flushing, properties and finishing.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;

interface RenderSink {
  public abstract void writeText(String text);

  public abstract void writeBytes(byte[] data);

  public abstract boolean handleTag(String tag);

  public abstract boolean handleOption(String key, int value);

  public abstract void flush();

  public abstract void setProperties(Dictionary properties);

  public abstract void finish();
}
