/*
 * Declares an aspect-ratio setter plus pause and resume hooks for a view.
 */
package com.bradevo.widget;

public interface AspectRatioViewInterface {
	public void setAspectRatio(final double aspectRatio);
	
	public void onPause();
	
	public void onResume();
}
