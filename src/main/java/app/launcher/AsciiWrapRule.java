/*
 * Allows a line break only after a node whose policy type is 1 or 10. The break also needs the
 * offset and row derived from nodeWidth, and the line length, to stay inside the configured
 * limits, and both nodes must agree on whether their values fit US-ASCII.
 */
package app.launcher;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public final class AsciiWrapRule implements LineLayout.LineBreakPolicy {
    private CharsetEncoder encoder;
    private int maxRows;
    private int maxWidth;
    private int maxHeight;

    public AsciiWrapRule(int maxWidth, int maxRows, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxRows = maxRows;
        this.maxHeight = maxHeight;
        this.encoder = Charset.forName("US-ASCII").newEncoder();
    }

    @Override
    public boolean shouldBreak(LineLayout.LayoutNode lastNodeOnThisLine,
                               LineLayout.LayoutNode nextNodeToAdd,
                               int nodeWidth, int cartNumber, int lineLength) {
        boolean isAttemptingToCreateNewCart = false;
        if (lastNodeOnThisLine.lineBreakPolicy != null
                && (lastNodeOnThisLine.lineBreakPolicy.type == 1
                || lastNodeOnThisLine.lineBreakPolicy.type == 10)) {
            // nodeWidth is split by cartNumber into a remainder and a quotient: nodeWidth 23 with
            // cartNumber 10 gives offset 3 and row 2; a cartNumber of 0 throws
            // ArithmeticException.
            int nodeOffsetOnLine = nodeWidth % cartNumber;
            int currentRowNumber = nodeWidth / cartNumber;
            boolean lineTruncationSustained = false;

            // A switch between ASCII and non-ASCII content between the two nodes blocks the break
            if (lastNodeOnThisLine.lineBreakPolicy != null && nextNodeToAdd.lineBreakPolicy != null) {
                // When the next node has no policy, this check is skipped and cannot block the
                // break.
                lineTruncationSustained = encoder.canEncode(lastNodeOnThisLine.lineBreakPolicy.value) != encoder.canEncode(nextNodeToAdd.lineBreakPolicy.value);
            }
            isAttemptingToCreateNewCart = nodeOffsetOnLine > 0 &&
                    nodeOffsetOnLine < maxWidth &&
                    currentRowNumber < maxRows &&
                    lineLength < maxHeight &&
                    !lineTruncationSustained;

        }
        return isAttemptingToCreateNewCart;
    }
}
