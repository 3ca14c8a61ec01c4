/*
 * Reads the per-cell battery voltages from the shared SDK cache and hands them to a caller's
 * completion callback as boxed integers, or passes along the cache's error. The constructor fixes
 * the battery index used to build the cache key.
 */
package dji.sdk.battery;

import android.support.annotation.NonNull;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.internal.callback.CallbackUtils;
import dji.log.DJILog;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.cache.key.KeyBuilder;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

public class BatteryCellVoltages extends BatteryBase {
    private static String TAG;

    static {
        // The log tag is the fully qualified class name.
        TAG = BatteryCellVoltages.class.getName();
    }

    public BatteryCellVoltages() {
        // The voltage read never consults this cell count; the result length comes from the reply.
        this.numberOfCells = 3;
        this.index = 0;
    }

    @Override
    public void getCellVoltages(@NonNull final CommonCallbacks.CompletionCallbackWith<Integer[]> callback) {
        // The result arrives through the callback rather than as a return value.
        DJISDKCache.getInstance().getValue(new KeyBuilder().component("Battery").index(this.index).paramKey("CellVoltages").build(), new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                DJILog.d(BatteryCellVoltages.TAG, "value: " + value);
                // The cached data must be an int[]; any other type throws ClassCastException here.
                int[] data = (int[]) value.getData();
                // Sized from the reply, so callers get one slot per reported cell.
                Integer[] integers = new Integer[data.length];
                // Values are copied when the cell count matches the reply
                if (data.length == integers.length) {
                    // Each element is boxed in order, so a reply of {3800, 3790, 3810} becomes
                    // Integer[]{3800, 3790, 3810}.
                    for (int i = 0; i < integers.length; i++) {
                        integers[i] = data[i];
                    }
                }
                // Success is reported with the copied values.
                CallbackUtils.invokeSuccess(callback, integers);
            }

            @Override
            public void onFails(DJIError error) {
                DJILog.d(BatteryCellVoltages.TAG, "false: " + error.getDescription());
                // The cache's error object is forwarded unchanged.
                CallbackUtils.invokeFailure(callback, error);
            }
        });
    }
}
