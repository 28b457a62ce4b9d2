package obnotia.administration.renderers;

/**
 * A view that knows whether its style hides it.
 */
public interface StyleAware {
    boolean isHidden();
}
