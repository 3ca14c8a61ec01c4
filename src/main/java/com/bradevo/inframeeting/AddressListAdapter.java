/*
 * Backs a two-level expandable list of address groups and their entries, each carrying a check
 * state that the rows mirror. Groups own their items, and each item keeps a back-reference to its
 * group, which newAddress sets when it adds the item. Every group and child row is inflated fresh,
 * filled from the model, and given a click listener that writes the checkbox state back to the
 * model. Checking a group copies its state to all its items, while checking an item recomputes
 * whether its whole group is checked. Both paths then call notifyDataSetChanged so every visible
 * row redraws from the model.
 */
package com.bradevo.inframeeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import briberix.ebs.mjutil.S_MjUtil;

public class AddressListAdapter extends BaseExpandableListAdapter{
	public static class AddressGroup
	{
		private String mGroupName = "";
		private boolean mIsChecked = false;
		private ArrayList<AddressItem> mAddressList;
		
		public AddressGroup(String gp)
		{
			mAddressList = new ArrayList<>();
			mGroupName = gp;
		}
		
		public ArrayList<AddressItem> getAddressList(){return mAddressList;}
		
		/**
		 * Matches either another group or a plain String against the group name, so a group can be
		 * found by its name string; any other object is unequal.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof AddressGroup
					? ((AddressGroup)o).mGroupName.equals(mGroupName)
							: o instanceof String
									?((String)o).equals(mGroupName)
									:false;
		};
		
		/**
		 * Skips the add when an item with this id already exists, comparing through
		 * AddressItem.equals with a String, so the first item's nickname, flag and check state are
		 * kept.
		 */
		public void newAddress(String id,String nick,boolean reg,boolean check)
		{
			for(AddressItem item : mAddressList) {
				if(item.equals(id))
					return;
			}

			AddressItem item = new AddressItem(id,nick, reg);
			item.setChecked(check);
			// The back-reference lets the child row's click listener recount the sibling items and
			// update this group's check state.
			item.mGroup = this;
			mAddressList.add(item);
		}
		
		public int getCount()
		{
			return mAddressList.size();
		}
		
		public boolean isChecked()
		{
			return mIsChecked;
		}
		
		public void setChecked(boolean chk)
		{
			mIsChecked = chk;
		}
		
		public String getGroupName()
		{
			return mGroupName;
		}
	}
	
	public static class AddressItem
	{
		private String 		mID 	 = "";
		private String 		mNick 	 = "";
		private boolean 	mRegister = false;
		private boolean		mIsChecked = false;
		private AddressGroup mGroup;
		
		/**
		 * Private, so items are created through newAddress, which also sets mGroup.
		 */
		private AddressItem(String id,String nick,boolean reg)
		{
			mID = id;mNick = nick;
			mRegister = reg;
			
		}
		
		@Override
		public boolean equals(Object o) {
			return o instanceof AddressItem
					? ((AddressItem)o).mID.equals(mID):
						o instanceof String
						?((String)o).equals(mID):false;
		}
		
		public String getID()
		{
			return mID;
		}
		
		public String getNickName()
		{
			return mNick;
		}
		
		public boolean isRegister()
		{
			return mRegister;
		}
		
		public boolean isChecked()
		{
			return mIsChecked;
		}
		
		public void setChecked(boolean chk)
		{
			mIsChecked = chk;
		}
	}
	
	public static class GroupHolder
	{
		public CheckBox mGroupCheck;
		public TextView mGroupName;
		public TextView mChildCount;
	}
	
	public static class AddressHolder
	{
		public CheckBox mCheckNick;
		public TextView mRegister;
		public AddressItem mAddressItem;
		
		/**
		 * Each call installs a new listener, so the checkbox writes its state to whichever item
		 * was set most recently.
		 */
		public void setItem(AddressItem item)
		{
			mAddressItem = item;
			
			mCheckNick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mAddressItem.setChecked(isChecked);
				}
			});
		}		
	}
	
	private Context 			   mContext;
	private ArrayList<AddressGroup> mGroup;
	
	
	public AddressListAdapter(Context context,ArrayList<AddressGroup> group)
	{
		mContext = context;
		mGroup = group;
	}
	
	@Override
	public int getGroupCount() {return mGroup.size();}

	@Override
	public int getChildrenCount(int groupPosition) {		
		AddressGroup group = mGroup.get(groupPosition);
		return group.getCount();
	}

	@Override
	public Object getGroup(int groupPosition) {return mGroup.get(groupPosition);}

	@Override
	public Object getChild(int groupPosition, int childPosition) {						
		return mGroup.get(groupPosition).mAddressList.get(childPosition);
	}
 
	/**
	 * Ids are plain positions, which agrees with hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {return groupPosition;}

	@Override
	public long getChildId(int groupPosition, int childPosition) {return childPosition;}

	@Override
	public boolean hasStableIds() {return false;}
 
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View gView = null;
		
		final AddressGroup group = (AddressGroup)getGroup(groupPosition);
		
		if(group != null)
		{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call instead of reusing convertView, so no earlier
			// listener or check state carries over into the new row.
			gView = inflater.inflate(R.layout.expand_address_group, null);
			
			CheckBox groupCheck = (CheckBox)gView.findViewById(R.id.check_group);
			TextView groupName = (TextView) gView.findViewById(R.id.text_group_name);
			TextView childCount = (TextView) gView.findViewById(R.id.text_group_count);
			
			groupCheck.setChecked(group.isChecked());
			groupName.setText(group.getGroupName());
			childCount.setText(S_MjUtil.int2str(group.getCount()));
			
			// Applies the clicked state to the group and to every item in it, so
			// notifyDataSetChanged then redraws the child rows with their new checks.
			groupCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean check = ((CheckBox)v).isChecked();
					group.setChecked(check);
										
					for(AddressItem item : group.mAddressList)
						item.setChecked(check);
					
					notifyDataSetChanged();
				}
			});
		}
		
		return gView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View cView = null;
		final AddressItem address = (AddressItem)getChild(groupPosition, childPosition);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cView = inflater.inflate(R.layout.expand_address_item,	null);	
		
		CheckBox chkNick = ((CheckBox)cView.findViewById(R.id.check_nickname));
		TextView regist = ((TextView)cView.findViewById(R.id.text_description));
		
		chkNick.setText(address.mNick);
		chkNick.setChecked(address.isChecked());
		// Unregistered entries show an empty description.
		regist.setText(address.isRegister() ? mContext.getString(R.string.registered) : "");

		chkNick.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean check = ((CheckBox)v).isChecked();
						address.setChecked(check);
						
						// 각 아이템의 선택상태를 비교하여, 상태를 그룹에 적용한다.
						int nCheckCount = 0;
						
						// Example: in a group of three items where two are checked, nCheckCount is
						// 2 and the group is unchecked; checking the third raises it to 3 and the
						// group becomes checked.
						for(AddressItem item : address.mGroup.mAddressList)
							if(item.isChecked())nCheckCount++;
						
						// 모두 체크된경우
						if(nCheckCount == address.mGroup.mAddressList.size())
							address.mGroup.setChecked(true);
						else // 모두 체크된 경우가 아니면 
							address.mGroup.setChecked(false);
												
						notifyDataSetChanged();
					}
				});
		
	
		return cView;
	}
	
	/**
	 * Children never report selection, so interaction happens only through the checkbox listeners.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
