package app.launcher;

import android.os.Bundle;

import java.util.Set;

/**
 * Holds the level-independent view of a notification's remote input (a reply field or a choice
 * list), so that the builders can turn RemoteInputCompat into the platform RemoteInput.
 */
public final class RemoteInputSupport {
    private RemoteInputSupport() {
    }

    public abstract static class Input {
        public abstract String getResultKey();

        public abstract CharSequence getLabel();

        public abstract CharSequence[] getChoices();

        /**
         * MIME types accepted as data; null or empty when the input takes only text.
         */
        public abstract Set<String> getAllowedDataTypes();

        public abstract boolean allowsInput();

        public abstract Bundle getExtras();

        /**
         * Marks the object that makes inputs of one class.
         */
        public interface Callback {
        }
    }
}
