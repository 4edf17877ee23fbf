/*
 * Holds a boolean that starts unset, stored atomically as -1, 0 or 1, so isTrue reports false
 * until set(true) is called.
 */
package app.launcher;

import java.util.concurrent.atomic.AtomicInteger;

public class TriState {
    private AtomicInteger state = new AtomicInteger(-1);
    
    public boolean isSet() {
	return state.get() != -1;
    }

    public void set(boolean b) {
	state.set(b ? 1 : 0);
    }
    
    public boolean isTrue() {
	return state.get() == 1;
    }
}
