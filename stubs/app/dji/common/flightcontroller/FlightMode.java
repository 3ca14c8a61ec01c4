/* Drone SDK stand-in (stubs/, written from the callers alone): flight modes. */
package dji.common.flightcontroller;

public enum FlightMode {
	GO_HOME, AUTO_LANDING, CONFIRM_LANDING
}
