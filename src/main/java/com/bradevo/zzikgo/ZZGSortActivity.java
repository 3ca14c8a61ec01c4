/*
 * Lets the user reorder either groups or movie folders, chosen by the "KIND" intent extra, and
 * returns the new order as semicolon-joined keys. onCreate copies the source list into mSortList
 * as SortItem rows. For groups, a caption row is inserted before the first item owned by the
 * current user's domain and before the first item from any other domain. SortAdapter draws each
 * row with up and down buttons. These edit mSortList in place and refresh the list. OK turns the
 * current order into result extras, while Cancel returns RESULT_CANCELED.
 */
package com.bradevo.zzikgo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.inframeeting.DomainList;

import bradevo.iseeusee.R;

import java.util.ArrayList;
import java.util.List;

public class ZZGSortActivity extends Activity {
	public static final String Kind_Folder = "folder";
	public static final String Kind_Group = "group";
	private ArrayList<SortItem>  mSortList = new ArrayList<SortItem>();
	private SortAdapter          mSortAdapter  = null;
	private ListView             mSortView    = null;
	
	private List<MasterGroup.MasterGroupItem>   mGroupList  = null;
	private List<MovieItem>   mFolderList = null;
	
	private String            mKind = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zzgsort);
			
		// If the extra is absent, mKind is null; Kind_Group.equals(null) is false, so a missing
		// kind falls through to the folder branch.
		mKind = getIntent().getStringExtra("KIND");
		
		mSortView = (ListView)findViewById(R.id.list_sort);
		// The adapter is attached while mSortList is still empty; group2SortItem and
		// folder2SortItem fill the list and call notifyDataSetChanged afterwards.
		mSortAdapter = new SortAdapter(this);
		mSortView.setAdapter(mSortAdapter);		
			
		findViewById(R.id.button_ok).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_cancel).setOnClickListener(mOnClickListener);		
		
		if (Kind_Group.equals(mKind)) {
		  mGroupList = MasterGroup.getInstance(this).getList();
		  group2SortItem();
		}
		else {
		  mFolderList = MovieList.getInstance().getList();
		  folder2SortItem();
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	

	// Build sort string
	private String getSortString() {
		// Caption rows are skipped, and every key gets a trailing separator: keys A and B give
		// "A;B;", and an empty list gives "".
		String cResult = "";
		
		for (SortItem item : mSortList) {
			if (!item.mIsSplit)
			  cResult += (item.mSortKey + ";");
		}
		
		return cResult;
	}
	
	private String getPublicSortString() {
		String cResult = "";
		
		for (SortItem item : mSortList) {
			// Public keys are the non-caption rows whose domain differs from DomainList.gMyID,
			// kept in their current on-screen order.
			if (!item.mIsSplit && !item.mDomain.equals(DomainList.gMyID))
			  cResult += (item.mSortKey + ";");
		}
		
		return cResult;
	}	
	
	private String getPrivateSortString() {
		String cResult = "";
		
		for (SortItem item : mSortList) {
			// The complement of getPublicSortString: only rows in the user's own domain, so each
			// group key lands in exactly one of the two strings.
			if (!item.mIsSplit && item.mDomain.equals(DomainList.gMyID))
			  cResult += (item.mSortKey + ";");
		}
		
		return cResult;
	}		
		
	/**
	 * A new view is inflated on every getView call; convertView is not reused.
	 */
	private class SortAdapter extends BaseAdapter
	{					         
		 private Context  mContext;    // View context
			             
		 public SortAdapter(Context context) {
		    mContext = context;
		 }
			
		 @Override
		 public int getCount() {
		    return mSortList.size();
		 }

		 @Override
		 public Object getItem(int position) {
		    return mSortList.get(position);
		 }

		 @Override
		 public long getItemId(int position) {
		    return position;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			  SortItem   currItem = mSortList.get(position);
			  SortItem   prevItem = null;
			  SortItem   nextItem = null;
			  
			  LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  View          view      = null;

			  // Caption rows get the split layout with only a caption and no move buttons.
			  if (currItem.mIsSplit) {
				  view = inflater.inflate(R.layout.zzg_sort_split, null);
				  TextView oTxtCaption = (TextView)view.findViewById(R.id.text_caption);
				  oTxtCaption.setText(currItem.mTitle);
			  }
			  else {
				  // prevItem and nextItem stay null at the list ends or next to a caption, and
				  // that null disables the matching button below, so a row cannot be moved across
				  // a section boundary.
				  if (position > 0) {
					  prevItem = mSortList.get(position - 1);
					  if (prevItem.mIsSplit)
						  prevItem = null;
				  }
				  if (position < mSortList.size() - 1) {
					  nextItem = mSortList.get(position + 1);
					  if (nextItem.mIsSplit)
						  nextItem = null;
				  }
				  
				  view = inflater.inflate(R.layout.zzg_sort_item, null);
				  
				  TextView    oTxtSelect = (TextView)view.findViewById(R.id.text_selected);
				  ImageView   oImgIcon   = (ImageView)view.findViewById(R.id.image_icon);
				  TextView    oTxtTitle  = (TextView)view.findViewById(R.id.text_title);
				  TextView    oTxtDate   = (TextView)view.findViewById(R.id.text_date);
				  ImageButton oBtnUp     = (ImageButton)view.findViewById(R.id.button_up);
				  ImageButton oBtnDw     = (ImageButton)view.findViewById(R.id.button_down);
				  
				  oTxtSelect.setVisibility(View.GONE);
				  oImgIcon.setVisibility(View.GONE);
				  
				  oTxtTitle.setText(currItem.mTitle);				  
				  oTxtDate.setText(currItem.mDate);
				  
				  oBtnUp.setEnabled(prevItem != null);
				  oBtnDw.setEnabled(nextItem != null);
				  
				  // The item itself is stored as the tag rather than the position, because the
				  // position goes stale after a move. The listeners look the index up again with
				  // indexOf, which matches by identity since SortItem does not override equals.
				  oBtnUp.setTag(currItem);
				  oBtnUp.setOnClickListener(new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {										 
						  SortItem currItem = (SortItem)v.getTag();
						  if (currItem != null) {
							  int nIdx = mSortList.indexOf(currItem);
							  // The index check also rejects -1, which indexOf returns when the
							  // item is no longer in the list.
							  if (nIdx > 0) {
								  SortItem prevItem = mSortList.get(nIdx - 1);
								  if (!prevItem.mIsSplit) {
								    // Removing and then reinserting one slot earlier swaps the
								    // item with its neighbour. For [S, A, B], pressing up on B
								    // gives [S, B, A].
								    mSortList.remove(nIdx);
								    mSortList.add(nIdx - 1, currItem);
								    mSortAdapter.notifyDataSetChanged();
								  }
								}
								}
					  }
				  });
				  oBtnUp.setOnLongClickListener(new View.OnLongClickListener() {
					  @Override
					  public boolean onLongClick(View v) {										 
						  SortItem currItem = (SortItem)v.getTag();
						  if (currItem != null) {
							  int nIdx = mSortList.indexOf(currItem);
							  if (nIdx > 0) {
								  // A long press jumps the item to the top of its section. For [S,
								  // A, B, C], C at 3 scans back to the caption at 0, so it goes to
								  // index 1 and the list becomes [S, C, A, B]. Without captions it
								  // goes to index 0.
								  int newIndex = getTopIndex(nIdx);
								  mSortList.remove(nIdx);
								  mSortList.add(newIndex, currItem);
								  mSortAdapter.notifyDataSetChanged();
							  }
							}							  						  
						  return true;
					  }
				  });				  
				  
				  oBtnDw.setTag(currItem);
				  oBtnDw.setOnClickListener(new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {										 
						  SortItem currItem = (SortItem)v.getTag();
						  if (currItem != null) {
							  int nIdx = mSortList.indexOf(currItem);
							  if (nIdx < mSortList.size() - 1) {
								  SortItem nextItem = mSortList.get(nIdx + 1);
								  if (!nextItem.mIsSplit) {
								    mSortList.remove(nIdx);
								    mSortList.add(nIdx + 1, currItem);
								    mSortAdapter.notifyDataSetChanged();
								  }
								}
								}
					  }
				  });	
				  
				  oBtnDw.setOnLongClickListener(new View.OnLongClickListener() {
					  @Override
					  public boolean onLongClick(View v) {										 
						  SortItem currItem = (SortItem)v.getTag();
						  if (currItem != null) {
							  int nIdx = mSortList.indexOf(currItem);
							  if (nIdx < mSortList.size() - 1) {
								  // The bottom index is computed before removal, and removing
								  // shifts the later rows up by one, so the item lands just after
								  // the old last row. For [A, B, C, S, D], A gets bottom 2, and
								  // the list becomes [B, C, A, S, D].
								  int newIndex = getBottomIndex(nIdx);
								  mSortList.remove(nIdx);
								  mSortList.add(newIndex, currItem);
								  mSortAdapter.notifyDataSetChanged();								  
								}
							}							  						  
						  
						  return true;
					  }
				  });					  
			  }
			  
			  return view;
		 }
	}
	
	
	// Button click
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
	     @Override
	     public void onClick(View v) {	    	   
	    	 switch (v.getId()) {
	    	   case R.id.button_ok :
	    		// Group results carry two strings, PRIVATE and PUBLIC. Folder results carry a
	    		// single SORT string.
	    		Intent intent = new Intent();
	    			
	    		if (Kind_Group.equals(mKind)) {
	    	      intent.putExtra("PRIVATE", getPrivateSortString());
	    		  intent.putExtra("PUBLIC",  getPublicSortString());	    			
	    		}
	    		else
	    		  intent.putExtra("SORT", getSortString());
	    		
	    	    setResult(RESULT_OK, intent);
	    	    finish();
	    	    break;
	    	    
	    	   case R.id.button_cancel :
	    		 setResult(RESULT_CANCELED);
	    	     finish();
	    	     break;
	    	 }
	     }
	};
		
	
	private void addSplit(String caption) {
		SortItem sort = new SortItem();
		
		// Placeholder values keep caption rows non-null for the domain comparisons in the
		// sort-string builders.
		sort.mDomain  = "-";
		sort.mSortKey = "-";
		sort.mTitle   = caption;
		sort.mDate    = "";
		sort.mUser    = "";
		sort.mNick    = "";
		sort.mIsSplit = true;
		
		mSortList.add(sort);
		
	}
	
	/**
	 * The list is rebuilt from scratch. Each flag makes sure its caption is added only once, just
	 * before the first item of that kind, so the section layout depends on the incoming order.
	 */
	private void group2SortItem() {
	   if (mGroupList != null) {
		  boolean addPrivate = false;
		  boolean addPublic  = false;
		  
	      mSortList.clear();
	      
		  for (MasterGroup.MasterGroupItem item : mGroupList) {
		 	 SortItem sort = new SortItem();
		  
			 sort.mDomain  = item.mDomain;
			 sort.mSortKey = item.getGroupKey();
		     sort.mTitle   = item.getGroupTitle();
		     sort.mDate    = item.mCreateDate;
		     sort.mUser    = item.getOwner();
		     sort.mNick    = item.mOwnerNick;

		     // Items from DomainList.gMyID go under the private caption, and every other domain
		     // goes under the public one.
		     if (item.mDomain.equals(DomainList.gMyID)) {
		    	 if (!addPrivate) {
		    		 addPrivate = true;		    		 
		    		 addSplit(getString(R.string.group_private));
		    	 }
		     }
		     else if (!addPublic) {
		    	 addPublic = true;
		    	 
		    	 addSplit(getString(R.string.group_public));		    	 
		     }
		     		     
		     mSortList.add(sort);
		  }
		  
		  mSortAdapter.notifyDataSetChanged();
	   }		
	}

	/**
	 * Folders get no caption rows, so moves range over the whole list.
	 */
	private void folder2SortItem() {
	   if (mFolderList != null) {
	      mSortList.clear();
		  for (MovieItem item : mFolderList) {
		 	 SortItem sort = new SortItem();
		  
			 sort.mDomain  = item.getDomain();
			 sort.mSortKey = item.getKey();
		     sort.mTitle   = item.getTitle();
		     sort.mDate    = item.getCreateTime();
		     sort.mUser    = item.getUID();
		     sort.mNick    = item.getNickname();
		     
		     mSortList.add(sort);
		  }
		  
		  mSortAdapter.notifyDataSetChanged();
	   }
	}
	
		
	// Find the first index of the section containing the given index
	private int getTopIndex(int nIndex) {
		// Defaults to 0 when no caption lies above the index.
		int nTopIndex = 0;
		
		for (int i = nIndex - 1; i >= 0; i--) {
			SortItem item = mSortList.get(i);
			if (item.mIsSplit) {
				nTopIndex = i + 1;
				break;
			}
		}
		
		return nTopIndex;
	}
	
	private int getBottomIndex(int nIndex) {
		// Defaults to the last index when no caption lies below the index.
		int nBottomIndex = mSortList.size() - 1;
		
		for (int i = nIndex + 1; i < mSortList.size(); i++) {
			SortItem item = mSortList.get(i);
			if (item.mIsSplit) {
				nBottomIndex = i - 1;
				break;
			}
		}
		
		return nBottomIndex;
	}
	
    //------------------------------------------------
    // Sort Item
    // ------------------------------------------------ 
    private class SortItem {
    	public SortItem() {
    		mIsSplit = false;
    	}
    	
    	private String  mDomain;
    	private String  mSortKey;
    	private String  mTitle;
    	private String  mDate;
    	private String  mUser;
    	private String  mNick;

    	/**
    	 * Only addSplit sets this flag to true. It marks a caption row, which is never moved and
    	 * never written to a result.
    	 */
    	private boolean mIsSplit = false;
    }	
}
