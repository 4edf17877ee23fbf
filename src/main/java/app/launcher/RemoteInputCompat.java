/*
 * Exposes private per-instance remote input values through getters that override
 * RemoteInputSupport.Input. A static initializer picks one of three empty Impl classes by SDK
 * level and stores it in a field shared by all instances. A shared default Callback built with no
 * overrides is also published.
 */
package app.launcher;

import android.os.Build;
import android.os.Bundle;

import java.util.Set;

public final class RemoteInputCompat extends RemoteInputSupport.Input {

    private String resultKey;
    private CharSequence label;
    private CharSequence[] choices;
    private Set<String> allowedDataTypes;
    private boolean allowInput;
    private Bundle extras;

    /**
     * Set once when the class is initialized and shared by every instance.
     */
    private static Impl impl;

    @Override
    public String getResultKey() {
        return resultKey;
    }

    @Override
    public CharSequence getLabel() {
        return label;
    }

    @Override
    public CharSequence[] getChoices() {
        return choices;
    }

    @Override
    public Set<String> getAllowedDataTypes() {
        return allowedDataTypes;
    }

    @Override
    public boolean allowsInput() {
        return allowInput;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    interface Impl {}

    static class Impl20 implements Impl {}

    static class Impl16 implements Impl {}

    static class ImplBase implements Impl {}

    /**
     * An anonymous Callback subclass with an empty body, so it keeps every inherited behavior.
     */
    public static final Callback
            defaultCallback = new Callback(){};

    static {
        // Checks from newest to oldest: API 20 and up gets Impl20, 16 to 19 gets Impl16, anything
        // lower gets ImplBase; for example, SDK 18 fails the first test and gets Impl16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            impl = new RemoteInputCompat.Impl20();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new RemoteInputCompat.Impl16();
        } else {
            impl = new RemoteInputCompat.ImplBase();
        }
    }

}
