/*
 * Keeps NullSink's behaviour unchanged: all input is ignored and reported as handled.
 */
package obnotia.administration.renderers.html;

class SilentSink extends NullSink
  implements RenderSink
{
  private final RtfReader context;

  SilentSink(RtfReader context)
  {
    super(context);
    this.context = context;
  }
}
