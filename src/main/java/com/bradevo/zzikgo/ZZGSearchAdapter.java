package com.bradevo.zzikgo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * Results of a search (reply 1725): folders, uploads and replies, one row each.
 * Rows of the reply are joined by x01, each row
 * kind \u0006 key \u0006 fileKey \u0006 replySeq \u0006 title \u0006 nick \u0006 date
 * with kind folder, upload or reply.
 */
public class ZZGSearchAdapter extends BaseAdapter {

	public static final String KIND_FOLDER = "folder";
	public static final String KIND_UPLOAD = "upload";
	public static final String KIND_REPLY = "reply";

	/** The row last chosen with selectItem, null when none. */
	public static Item mSelectItem = null;

	public static class Item {
		public String mKind;
		public String mKey;
		public String mFileKey;
		public int mReplySeq;
		public String mTitle;
		public String mNick;
		public String mDate;

		public boolean isFolder() {
			return KIND_FOLDER.equals(mKind);
		}

		public boolean isUpload() {
			return KIND_UPLOAD.equals(mKind);
		}
	}

	private Context mContext;
	private ArrayList<Item> mList = new ArrayList<Item>();
	private int mSelectPos = -1;

	public ZZGSearchAdapter(Context context) {
		mContext = context;
	}

	/** Replaces the rows with those of a 1725 reply body; rows with too few fields are skipped. */
	public void setData(String reply) {
		mList.clear();
		mSelectPos = -1;
		mSelectItem = null;
		if (S_MjUtil.isEmpty(reply))
			return;

		String[] rows = S_MjUtil.getListFromText(reply, S_Constant.x01);
		for (String row : rows) {
			String[] fields = S_MjUtil.getListFromText(row, "\u0006");
			if (fields.length < 7)
				continue;
			Item item = new Item();
			item.mKind = fields[0];
			item.mKey = fields[1];
			item.mFileKey = fields[2];
			item.mReplySeq = S_MjUtil.str2intDef(fields[3], 0);
			item.mTitle = fields[4];
			item.mNick = fields[5];
			item.mDate = fields[6];
			mList.add(item);
		}
	}

	public int size() {
		return mList.size();
	}

	public void clear() {
		mList.clear();
		mSelectPos = -1;
		mSelectItem = null;
	}

	/** Selects a row and sets mSelectItem; -1 (or any position outside the list) clears it. */
	public void selectItem(int position) {
		if (position >= 0 && position < mList.size()) {
			mSelectPos = position;
			mSelectItem = mList.get(position);
		} else {
			mSelectPos = -1;
			mSelectItem = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);

		Item item = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.mTitle);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.mNick + "  " + item.mDate);
		convertView.setBackgroundResource(position == mSelectPos ? android.R.color.holo_blue_light : android.R.color.transparent);
		return convertView;
	}
}
