/*
 * Point with float x, y and a Draw flag, set by the constructor.
 */
package com.bradevo.inframeeting;

class PVertex
{
	float x;
	float y;
	boolean Draw;
	PVertex(float ax, float ay, boolean ad)
	{
		x=ax;
		y=ay;
		Draw=ad;
	}
}
