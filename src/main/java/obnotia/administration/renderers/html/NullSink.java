/*
 * Ignores all input: text, bytes, flush, properties and finish do nothing, while handleTag and
 * handleOption report every tag and option as handled.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;

class NullSink
  implements RenderSink
{
  private final RtfReader context;

  NullSink(RtfReader context)
  {
    this.context = context;
  }

  public void writeText(String text)
  {
  }

  public void writeBytes(byte[] data)
  {
  }

  public boolean handleTag(String tag)
  {
    return true;
  }

  public boolean handleOption(String key, int value)
  {
    return true;
  }

  public void flush()
  {
  }

  public void setProperties(Dictionary props)
  {
  }

  public void finish()
  {
  }
}
