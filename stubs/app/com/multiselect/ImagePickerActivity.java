package com.multiselect;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the multi-select image picker library (not served): lists the device's images
 * and/or videos from MediaStore, newest first, and returns the chosen ones. Extras: "KIND" is
 * "IMAGE", "VIDEO" or "IMAGE/VIDEO" (images when absent), "MULTI" allows several (a tap returns
 * one otherwise). Result: RESULT_OK with "TAG_IMAGE_URI", a Parcelable[] of content Uris.
 */
public class ImagePickerActivity extends Activity {
	public static final String EXTRA_KIND = "KIND";
	public static final String EXTRA_MULTI = "MULTI";
	public static final String RESULT_URIS = "TAG_IMAGE_URI";

	private final List<Item> mItems = new ArrayList<>();
	private ListView mList;

	private static class Item implements Comparable<Item> {
		final Uri fUri;
		final String fName;
		final long fDate;

		Item(Uri xUri, String xName, long xDate) {
			fUri = xUri;
			fName = xName;
			fDate = xDate;
		}

		@Override
		public int compareTo(Item o) {
			return Long.compare(o.fDate, fDate);
		}

		@Override
		public String toString() {
			return fName;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String cKind = getIntent().getStringExtra(EXTRA_KIND);
		boolean bMulti = getIntent().getBooleanExtra(EXTRA_MULTI, false);
		if (cKind == null || cKind.contains("IMAGE") || !cKind.contains("VIDEO"))
			load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (cKind != null && cKind.contains("VIDEO"))
			load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		Collections.sort(mItems);

		LinearLayout oRoot = new LinearLayout(this);
		oRoot.setOrientation(LinearLayout.VERTICAL);
		mList = new ListView(this);
		mList.setAdapter(new ArrayAdapter<>(this, bMulti ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1, mItems));
		oRoot.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (bMulti) {
			mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			Button oDone = new Button(this);
			oDone.setText(android.R.string.ok);
			oDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Uri> oChosen = new ArrayList<>();
					SparseBooleanArray aChecked = mList.getCheckedItemPositions();
					for (int i = 0; i < mItems.size(); i++)
						if (aChecked.get(i))
							oChosen.add(mItems.get(i).fUri);
					finishWith(oChosen);
				}
			});
			oRoot.addView(oDone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					finishWith(Collections.singletonList(mItems.get(position).fUri));
				}
			});
		}
		setContentView(oRoot);
	}

	private void load(Uri xTable) {
		String[] aColumns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
		try (Cursor oCursor = getContentResolver().query(xTable, aColumns, null, null, null)) {
			while (oCursor != null && oCursor.moveToNext())
				mItems.add(new Item(ContentUris.withAppendedId(xTable, oCursor.getLong(0)), oCursor.getString(1), oCursor.getLong(2)));
		} catch (RuntimeException e) {
			// no media store or no permission to read it: the list stays empty
		}
	}

	private void finishWith(List<Uri> xUris) {
		Intent oData = new Intent();
		oData.putExtra(RESULT_URIS, xUris.toArray(new Parcelable[0]));
		setResult(RESULT_OK, oData);
		finish();
	}
}
