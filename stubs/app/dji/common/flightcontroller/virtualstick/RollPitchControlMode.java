/* Drone SDK stand-in (stubs/, written from the callers alone): a virtual stick control mode. */
package dji.common.flightcontroller.virtualstick;

public enum RollPitchControlMode {
	VELOCITY
}
