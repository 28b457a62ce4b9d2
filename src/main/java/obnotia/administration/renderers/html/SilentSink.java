package obnotia.administration.renderers.html;

class SilentSink extends NullSink
  implements RenderSink
{
  private final RenderContext context2;

  SilentSink(RenderContext context2)
  {
    super(context2);
    this.context2 = context2;
  }
}
