/* Drone SDK stand-in (stubs/, written from the callers alone): product models. */
package dji.common.product;

public enum Model {
	UNKNOWN_AIRCRAFT, PHANTOM_4, PHANTOM_4_PRO, MAVIC_PRO, INSPIRE_2, MATRICE_600, A3
}
