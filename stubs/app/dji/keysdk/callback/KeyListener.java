/* Drone SDK stand-in (stubs/, written from the callers alone): hears a value of a key change. */
package dji.keysdk.callback;

public interface KeyListener {
	void onValueChange(Object oldValue, Object newValue);
}
