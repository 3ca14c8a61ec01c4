/* Drone SDK stand-in (stubs/, written from the callers alone): a subscription to an Observable. */
package dji.thirdparty.rx;

public interface Subscription {
	boolean isUnsubscribed();

	void unsubscribe();
}
