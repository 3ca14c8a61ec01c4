/*
 * Receives panorama mission events built from state updates by PanoramaMissionOperator.
 */
package dji.sdk.mission.panorama;

import android.support.annotation.NonNull;

import dji.common.mission.panorama.PanoramaMissionEvent;

public interface PanoramaMissionOperatorListener {
    public void onReceive(@NonNull PanoramaMissionEvent event);
}
