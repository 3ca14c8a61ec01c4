/* Drone SDK stand-in (stubs/, written from the callers alone): the bus of the aircraft's pushes. A
 * subscriber's public onEventBackgroundThread(T) methods receive each posted T, here on the
 * posting thread (the stand-in aircraft posts from the thread that changes its state). */
package dji.thirdparty.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
	private static final EventBus sDefault = new EventBus();
	private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();

	public static EventBus getDefault() {
		return sDefault;
	}

	public void register(Object subscriber) {
		if (!mSubscribers.contains(subscriber)) mSubscribers.add(subscriber);
	}

	public void unregister(Object subscriber) {
		mSubscribers.remove(subscriber);
	}

	public void post(Object event) {
		for (Object o : mSubscribers) {
			for (Method m : o.getClass().getMethods()) {
				if (!m.getName().equals("onEventBackgroundThread") || m.getParameterCount() != 1
						|| !m.getParameterTypes()[0].isInstance(event)) continue;
				try {
					m.setAccessible(true);  // a subscriber may be a private class
					m.invoke(o, event);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				}
			}
		}
	}
}
