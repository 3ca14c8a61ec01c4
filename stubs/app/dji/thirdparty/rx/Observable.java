/* Drone SDK stand-in (stubs/, written from the callers alone): a stream of the events of one class
 * that a publisher hands to its subscribers (see MissionEventBus). */
package dji.thirdparty.rx;

import java.util.List;

import dji.thirdparty.rx.functions.Action1;

public class Observable<T> {
	private final List<Subscriber<?>> mSubscribers;
	private final Class<T> mType;
	private final Scheduler mScheduler;

	/** Subscribers join the publisher's list; null scheduler: delivered on the publishing thread. */
	public Observable(List<Subscriber<?>> subscribers, Class<T> type, Scheduler scheduler) {
		mSubscribers = subscribers;
		mType = type;
		mScheduler = scheduler;
	}

	public Observable<T> observeOn(Scheduler scheduler) {
		return new Observable<>(mSubscribers, mType, scheduler);
	}

	public Subscription subscribe(Action1<? super T> action) {
		Subscriber<T> o = new Subscriber<>(this, action);
		mSubscribers.add(o);
		return o;
	}

	public static class Subscriber<T> implements Subscription {
		private final Observable<T> mSource;
		private final Action1<? super T> mAction;
		private volatile boolean mUnsubscribed;

		Subscriber(Observable<T> source, Action1<? super T> action) {
			mSource = source;
			mAction = action;
		}

		/** Called by the publisher for every event; takes those of its class. */
		public void onNext(Object event) {
			if (mUnsubscribed || !mSource.mType.isInstance(event)) return;
			Runnable o = () -> { if (!mUnsubscribed) mAction.call(mSource.mType.cast(event)); };
			if (mSource.mScheduler == null) o.run();
			else mSource.mScheduler.mExecutor.execute(o);
		}

		@Override
		public boolean isUnsubscribed() {
			return mUnsubscribed;
		}

		@Override
		public void unsubscribe() {
			mUnsubscribed = true;
			mSource.mSubscribers.remove(this);
		}
	}
}
