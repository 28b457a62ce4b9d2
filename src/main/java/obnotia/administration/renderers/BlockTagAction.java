package obnotia.administration.renderers;

/**
 * The action for custom block tags: BlockTagAction2 under the name the reader uses.
 */
class BlockTagAction extends BlockTagAction2 {

    BlockTagAction(StyledHtmlReader reader) {
        super(reader);
    }
}
