/* Drone SDK stand-in (stubs/, written from the callers alone): where an Observable delivers. */
package dji.thirdparty.rx;

import java.util.concurrent.Executor;

public class Scheduler {
	final Executor mExecutor;

	public Scheduler(Executor executor) {
		mExecutor = executor;
	}
}
