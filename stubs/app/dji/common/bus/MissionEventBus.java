/* Drone SDK stand-in (stubs/, written from the callers alone): the bus on which the mission
 * abstractions publish their state events and the operators subscribe to them. */
package dji.common.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.thirdparty.rx.Observable;

public class MissionEventBus {
	private static final MissionEventBus sInstance = new MissionEventBus();
	private final List<Observable.Subscriber<?>> mSubscribers = new CopyOnWriteArrayList<>();

	public static MissionEventBus getInstance() {
		return sInstance;
	}

	public <T> Observable<T> register(Class<T> type) {
		return new Observable<>(mSubscribers, type, null);
	}

	public void post(Object event) {
		for (Observable.Subscriber<?> o : mSubscribers) o.onNext(event);
	}
}
