/*
 * Keeps one shared, ordered list of MovieItem objects and reports additions and removals through
 * one optional listener. lastAdd appends an item only once and records its sequence number, and
 * clear empties the list and resets that number to Long.MAX_VALUE. getList exposes the backing
 * list itself, so changes made through it reach no listener. The nested loader fetches a thumbnail
 * on a worker thread and refreshes the item afterwards.
 */
package com.bradevo.zzikgo;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import briberix.ebs.mjutil.S_MjUtil;

public class MovieList
{
	
	/**
	 * Created on the first getInstance call; freeInstance drops it, so the next call starts a new,
	 * empty list.
	 */
	private static MovieList mInstance = null;
	private OnChangeListener mOnChangeListener = null;
	private List<MovieItem> mMovieList = new ArrayList<MovieItem>();
	

	/**
	 * Sequence number of the item most recently added by lastAdd; Long.MAX_VALUE means none has
	 * been added since the last clear.
	 */
	private long mLastSeq = Long.MAX_VALUE;
	
	public interface OnChangeListener
	{
		void onAddItem(MovieList x, MovieItem e);
		void onRemoveItem(MovieList x, MovieItem e);
	}
	
    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }
	
	private MovieList()
	{
		clearLastSeq();
	}
	
	public static MovieList getInstance()
	{
		if (mInstance == null)
			mInstance = new MovieList();
		
		return mInstance;
	}
	
	public static void freeInstance()
	{
		mInstance = null;
	}
	
	public long getLastSeq()
	{
		return Long.MAX_VALUE;
	}

	public void setLastSeq(long s)
	{
		mLastSeq = s;
	}

	public void clearLastSeq() 
	{
		mLastSeq = Long.MAX_VALUE;
	}
	
	/**
	 * Rejects null and any item already present by equals, so a duplicate returns false with no
	 * callback; on success it records e.getSeq() and only then notifies the listener.
	 */
	public boolean lastAdd(MovieItem e)
	{
		boolean isAdd = false;
		
		if (e != null && mMovieList.contains(e) == false) {
			if ((isAdd = mMovieList.add(e)) == true) {
				mLastSeq = e.getSeq();
				
	            if (mOnChangeListener != null) {
	                mOnChangeListener.onAddItem(MovieList.this, e);
	            }				
			}
		}
		
		return isAdd;
	}
	
	public List<MovieItem> getList()
	{
		return mMovieList;
	}
	
	public int size()
	{
		return mMovieList.size();
	}
	
	public void clear()
	{
		mMovieList.clear();
		clearLastSeq();
	}
	
	public MovieItem get(int location)
	{
		return mMovieList.get(location);
	}
	
	public int indexOf(String key)
	{
		for (int i = 0; i < mMovieList.size(); i++) {
			MovieItem e = get(i);
			
			if (key.equals(e.getKey()))
				return i;
		}
		
		return -1;
	}
	
	public int indexOf(MovieItem entity)
	{
		return mMovieList.indexOf(entity);
	}
	
	/**
	 * Moves one element by adjacent swaps, so the items in between shift one place toward its old
	 * spot; e.g. from 3 to 1 swaps 3 and 2, then 2 and 1, leaving the old items 1 and 2 at 2 and
	 * 3. A negative index does nothing, and an index past the end makes the swap throw.
	 */
	public void move(int from, int to)
	{
		if (from >= 0 && to >= 0) {
			if (from > to) {
				while (from != to) {
					Collections.swap(mMovieList, from, (from - 1));
					from--;
				}
			}
			else {
				while (from != to) {
					Collections.swap(mMovieList, from, (from + 1));
					from++;
				}
			}
		}
	}
	
	/**
	 * Acts only when both items are found and sit at different positions.
	 */
	public void move(MovieItem src, MovieItem dest)
	{
		int from = mMovieList.indexOf(src);
		int to = mMovieList.indexOf(dest);
		
		if (from != to) {
			if (from >=0 && to >= 0)
				move(from, to);
		}
	}
	
	/**
	 * Removal goes through remove(MovieItem), so the listener hears of it.
	 */
	public void remove(String key, String uploadKey)
	{
		MovieItem e = get(key);
		if (e != null) {
			remove(e);
		}
	}
	
	/**
	 * The listener is called whether or not e was actually in the list.
	 */
	public void remove(MovieItem e)
	{
		if (e != null) {
			mMovieList.remove(e);
            if (mOnChangeListener != null) {
                mOnChangeListener.onRemoveItem(MovieList.this, e);
            } 			
		}
	}
	
	/**
	 * Removes by position without calling the listener.
	 */
	public void remove(int location)
	{
		mMovieList.remove(location);
	}
	
	/**
	 * Linear scan where the first match wins; a null key throws because key.equals is called on
	 * it.
	 */
	public MovieItem get(String key)
	{
		Iterator<MovieItem> iterator = mMovieList.iterator();
		while (iterator.hasNext()) {
			MovieItem e = iterator.next();
			if (key.equals(e.getKey()))
				return e;
		}
		
		return null;
	}
	
	/**
	 * Runs the decode on a worker thread and the refresh in onPostExecute, which runs on the main
	 * thread.
	 */
	private class AsyncWebImageLoad extends AsyncTask<MovieItem, Void, MovieItem>
	{

		@Override
		protected MovieItem doInBackground(MovieItem... params)
		{
			MovieItem e = null;
			
			if (params.length != 0) {
				e = params[0];
				
				Bitmap img = null;
				String url = null;
				
				// Prefers the thumbnail URL and falls back to the file URL when it is empty; the
				// decode asks for 80 by 80.
				if (S_MjUtil.isEmpty(e.getThumbUrl()) == true)
					url = e.getFileUrl();
				else
					url = e.getThumbUrl();
				
				img = MediaUtils.decodeSampledBitmapFromUrl(url, 80, 80);
				e.setThumbnail(img);
			}
			
			return e;
		}
		
		@Override
		protected void onPostExecute(MovieItem result)
		{
			super.onPostExecute(result);
			
			// Skipped when no item was passed in.
			if (result != null)
				result.refresh();
		}
		
	} //AsyncWebImageLoad

}
