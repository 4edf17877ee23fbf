/*
 * Abstract base for MessageLite types with a self-referencing type parameter and a protected
 * memoized hash field that starts at zero.
 */
package app.launcher;

import com.google.protobuf.MessageLite;

public abstract class MessageBase<MessageType extends MessageBase<MessageType, BuilderType>, BuilderType> implements MessageLite {
    private static boolean debugEnabled;

    static {
        MessageBase.debugEnabled = false;
    }

    protected int memoizedHash;

    protected MessageBase() {
        this.memoizedHash = 0;
    }
}
