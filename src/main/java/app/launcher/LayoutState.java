package app.launcher;

/**
 * The line-break policy of the scrolling drawer page: every group of apps goes on in the line of
 * the one before, so the apps flow as one grid with no gaps between letters. Only the prediction
 * line stays apart.
 */
public final class LayoutState implements LineLayout.LineBreakPolicy {

    @Override
    public boolean shouldBreak(LineLayout.LayoutNode lastNodeOnThisLine,
                               LineLayout.LayoutNode nextNodeToAdd,
                               int nodeWidth, int cartNumber, int lineLength) {
        final int type = lastNodeOnThisLine.lineBreakPolicy.type;
        return type == LineLayout.TYPE_ICON || type == LineLayout.TYPE_FOLDER;
    }
}
