/* Drone SDK stand-in (stubs/, written from the callers alone): a one-argument action. */
package dji.thirdparty.rx.functions;

public interface Action1<T> {
	void call(T value);
}
