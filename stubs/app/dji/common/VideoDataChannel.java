/* Drone SDK stand-in (stubs/, written from the callers alone): video channels of the air link. */
package dji.common;

public enum VideoDataChannel {
	HD_GIMBAL
}
