/* Drone SDK stand-in (stubs/, written from the callers alone): a TapFly mission: fly towards a
 * point of the camera image (fractions of its size) at a speed (m/s). */
package dji.common.mission.tapfly;

import android.graphics.PointF;

public class TapFlyMission {
	public TapFlyMode tapFlyMode;
	public float speed;
	public PointF target;
}
