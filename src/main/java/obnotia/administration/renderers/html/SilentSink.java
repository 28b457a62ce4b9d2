package obnotia.administration.renderers.html;

class SilentSink extends NullSink
  implements RenderSink
{
  private final RtfReader context2;

  SilentSink(RtfReader context2)
  {
    super(context2);
    this.context2 = context2;
  }
}
