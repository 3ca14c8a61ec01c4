/* Drone SDK stand-in (stubs/, written from the callers alone; in the package of the project's
 * battery class, as the SDK's): a battery with its cell count and index. */
package dji.sdk.battery;

import dji.common.util.CommonCallbacks;

public abstract class BatteryBase {
	protected int numberOfCells;
	protected int index;

	public abstract void getCellVoltages(CommonCallbacks.CompletionCallbackWith<Integer[]> callback);
}
