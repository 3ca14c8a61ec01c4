/* Drone SDK stand-in (stubs/, written from the callers alone): the computation scheduler, one
 * background thread, so that events keep their order. */
package dji.thirdparty.rx.schedulers;

import java.util.concurrent.Executors;

import dji.thirdparty.rx.Scheduler;

public class Schedulers {
	private static final Scheduler sComputation = new Scheduler(Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "rx-computation");
		t.setDaemon(true);
		return t;
	}));

	public static Scheduler computation() {
		return sComputation;
	}
}
