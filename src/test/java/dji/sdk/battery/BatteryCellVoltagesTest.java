/*
 * Checks that BatteryCellVoltages.getCellVoltages answers with the millivolt values stored in
 * DJISDKCache under its battery index's CellVoltages key, whatever their count. It also checks
 * that an index with nothing stored answers DJIError.COMMON_DISCONNECTED once the product
 * connection is stopped.
 */
package dji.sdk.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.cache.key.KeyBuilder;

/** A battery's cell voltages, read from what the aircraft reports. */
@RunWith(RobolectricTestRunner.class)
public class BatteryCellVoltagesTest {
    /**
     * Returns what the callback received: the Integer[] on success or the DJIError on failure. It
     * reads the reference straight after the call, so it gives null if no answer has come by then.
     */
    private static Object read(BatteryCellVoltages xBattery) {
        AtomicReference<Object> o = new AtomicReference<>();
        xBattery.getCellVoltages(new CommonCallbacks.CompletionCallbackWith<Integer[]>() {
            @Override public void onSuccess(Integer[] x) { o.set(x); }
            @Override public void onFailure(DJIError x) { o.set(x); }
        });
        return o.get();
    }

    private static void cells(int xIndex, int... xMillivolts) {
        // Stores a plain int[] for battery xIndex; the tests expect it back boxed, so 3800, 3810
        // comes back as Integer[] {3800, 3810}.
        DJISDKCache.getInstance().store(new KeyBuilder().component("Battery").index(xIndex).paramKey("CellVoltages").build(), xMillivolts);
    }

    @Test
    public void readsTheThreeCellsOfTheFirstBattery() {
        cells(0, 3800, 3810, 3790);
        assertArrayEquals(new Integer[] {3800, 3810, 3790}, (Integer[]) read(new BatteryCellVoltages()));
    }

    @Test
    public void anotherCellCountGivesThoseCellsAndNoValueFails() {
        cells(0, 3800, 3810);
        assertArrayEquals(new Integer[] {3800, 3810}, (Integer[]) read(new BatteryCellVoltages()));
        BatteryCellVoltages o = new BatteryCellVoltages();
        o.index = 7;
        DJISDKManager.getInstance().stopConnectionToProduct();
        assertSame(DJIError.COMMON_DISCONNECTED, read(o));
    }
}
