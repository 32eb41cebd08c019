/*
 * Argument and state checks that throw on failure and otherwise return quietly.
 */
package app.util;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class Preconditions {
    /**
     * Private, so the class is used only through its static methods.
     */
    private Preconditions() {
    }

    /**
     * Returns the reference unchanged, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * String.valueOf turns a null message into the text "null".
     */
    public static void checkStateWithMessage(boolean expression, @Nullable Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
