package com.bradevo.inframeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MovieItem;
import com.bradevo.zzikgo.MovieList;
import com.bradevo.zzikgo.MovieListAdapter;
import com.bradevo.zzikgo.RecordOptionDialog;
import com.bradevo.zzikgo.ZZGFolderEditActivity;
import com.bradevo.zzikgo.ZZGGroupEditActivity;
import com.bradevo.zzikgo.ZZGSelectFolderActivity;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * Main screen holding the movie folder list and the group list. Each offers owner-only long-press
 * menus, and a handler rejoins the current room.
 */
public class S_ActivityMain extends Activity
{
	
	/*
	 * event handler
	 */
	private OnNotifyDomain	m_OnAlive 			= new OnNotifyDomain()
												{
													@Override
													public void onNotify(String xDomain, String xMsg) 
													{
														String		cLocate		= "";
														
														// Activity(Context)가 죽지 않은 상태에서만 유효함
														
														if(S_Define.gPanelActivity == null)
															return;
														// A non-empty message naming the room already held
														// in gCurRoomId skips the rejoin. An empty message
														// never skips it.
														if(!xMsg.isEmpty() && S_Define.gCurRoomId.equals(xMsg))
															return;
														
														// cLocate starts with its own separator, so with GPS
														// off it stays empty and nothing extra follows
														// FORCE_JOINROOM=1.
														if(uInfraLocation.useGPS)
														{
															// With GPS on, the tail becomes x01 LAT=<lat> x01
															// LON=<lon> x01 ADDR=<addr>, appended straight after
															// FORCE_JOINROOM=1.
															cLocate		= S_Constant.x01 +
																			"LAT="+S_Define.glastLatitude+S_Constant.x01+
																			"LON="+S_Define.glastLongitude+S_Constant.x01+
																			"ADDR="+S_Define.glastAddress;
														}
														
														// Fields are joined with S_Constant.x01 in a fixed
														// order: nickname, room id, room password,
														// FORCE_JOINROOM=1, then the optional location
														// fields. Reordering them changes what each position
														// means in message 1202.
														DomainList.domainList().domainConn().sendMsgServer("1202", 
																		DomainList.domainList().nickName()
																		+S_Constant.x01+S_Define.gCurRoomId
																		+S_Constant.x01+S_Define.gCurRoomPassword
																		+S_Constant.x01+"FORCE_JOINROOM=1"+cLocate);
													}
												};
									
	private AdapterView.OnItemLongClickListener mLongClickMovieItem = new AdapterView.OnItemLongClickListener()
														{
															@Override
															public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) 
															{
																final MovieItem item = mMovieList.get(position);
																
																// Only the owner of a folder gets the edit menu.
																// Everyone else sees a permission message.
																if(DomainList.gMyID.equals(item.getUID()))
																{
																	String[] menu 	= new String[]{
																			getString(R.string.delete_folder),
																			getString(R.string.edit_folder),
																			getString(R.string.move_group),
																	};
																	S_PopupMenuDialog.showMenu(S_ActivityMain.this, S_PopupMenuDialog.makeMenu(menu), null, 
																			new S_PopupMenuDialog.OnSelectPopupMenu()
																			{
																				@Override
																				public void onSelectItem(int position, String name)
																				{
																					// Menu choices are matched by their displayed label,
																					// so each branch must use the same string resource
																					// that built the menu.
																					if(name.equals(getString(R.string.delete_folder)))
																					{
																						AlertDialog.Builder dlg	= new AlertDialog.Builder(S_ActivityMain.this);
																			
																						dlg.setTitle(S_Define.resString(R.string.delete_folder)+":"+item.getTitle());
																						dlg.setMessage(getString(R.string.do_you_want_delete_folder));
																						dlg.setPositiveButton(R.string.default_ok,
																								new DialogInterface.OnClickListener()
																								{
																									@Override
																									public void onClick(DialogInterface dialog, int which) 
																									{
																										try
																										{
																											// The local list is changed only after the send call
																											// returns. If sending throws, the folder stays
																											// listed and no message is shown.
																											DomainList.domainList().domainConn().sendMsgServer("1703", DomainList.gMyID+S_Constant.x01+item.getKey());
																											mMovieList.remove(item);
																											mMovieListAdapter.refresh();
																										}
																										catch(Exception e){}
																									}
																								});
																						dlg.setNegativeButton(R.string.default_cancel, null);
																						dlg.show();
																					}
																					else if(name.equals(getString(R.string.edit_folder)))
																					{
																						Intent intent	= new Intent(S_ActivityMain.this, ZZGFolderEditActivity.class);
																						
																						intent.putExtra("MODE", "edit_folder");
																						intent.putExtra("DOMAIN", MasterGroup.mSelectedGroupDomain);
																						intent.putExtra("GROUP_KEY", MasterGroup.mSelectedGroupKey);
																						intent.putExtra("KEY", item.getKey());
							
																						// The thumbnail is handed to the edit screen through
																						// the static gSelectThumbnail, not the intent. It
																						// must be set before the activity starts.
																						S_Define.gSelectThumbnail	= item.getThumbnail();
																						
																						// Request code 10 marks the folder-edit result. It
																						// must stay distinct from 13 (group edit) and 15
																						// (move to group).
																						startActivityForResult(intent, 10);
																					}
																					else if(name.equals(getString(R.string.modify_folder_title)))
																					{
																						RecordOptionDialog.showTitleDialog(S_ActivityMain.this,
																															getString(R.string.default_modify),
																															item.getTitle(),
																															new RecordOptionDialog.OnDialogResult()
																															{
																																@Override
																																public void onResult(String result_string, boolean result) 
																																{
																																	if(result && !result_string.equals(item.getTitle()))
																																	{
																																		item.setTitle(result_string);
																																		DomainList.domainList().domainConn().sendMsgServer
																																							("1712",
																																							S_MjUtil.concat(S_Constant.x01,
																				                                                                                  DomainList.gMyID,
																				                                                                                  item.getKey(),
																				                                                                                  item.getTitle(),
																				                                                                                  item.getTag(),
																				                                                                                  ""));
																																		
																																		mMovieListAdapter.notifyDataSetInvalidated();
																																	}
																																}
																															});
																					}
																					else if(name.equals(getString(R.string.view_folder)))
																					{
																						showMasterView(item.getDomain(), item.getKey());
																					}
																					else if(name.equals(getString(R.string.move_group)))
																					{
																						Intent doInvite = new Intent(S_ActivityMain.this, ZZGSelectFolderActivity.class);
																						doInvite.putExtra("LEVEL", "GROUP");
																						doInvite.putExtra("DOMAIN", MasterGroup.mSelectedGroupDomain);
																						doInvite.putExtra("GROUP_KEY", MasterGroup.mSelectedGroupKey);
																						doInvite.putExtra("FOLDER_KEY", item.getKey());
																						
																						// The move screen opens with private access when the
																						// selected group lives in the user's own domain, and
																						// public access otherwise.
																						if(MasterGroup.mSelectedGroupDomain.equals(DomainList.gMyID))
																						{
																							doInvite.putExtra("ACCESS", "private");
																						}
																						else
																						{
																							doInvite.putExtra("ACCESS", "public");
																						}
																						
																						startActivityForResult(doInvite, 15);
																					}
																				}
																			});
																}
																else
																{
																	S_Define.showMessage(getString(R.string.have_not_permission_edit_folder));
																}
																
																// Returning true consumes the long press, so no
																// normal item click follows it.
																return true;
															}
														};
										
	private AdapterView.OnItemLongClickListener mLongClickGroupItem = new AdapterView.OnItemLongClickListener()
														{
															@Override
															public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) 
															{
																final MasterGroup.MasterGroupItem item = mMasterGroup.getItem(position);
																
																// Only the group owner (mOwnerID) may delete or
																// modify it. Other users get a permission message.
																if(DomainList.gMyID.equals(item.mOwnerID))
																{
																	String[] menu 	= new String[]{
																			getString(R.string.delete_group),
																			getString(R.string.modify_group),
																	};
																	S_PopupMenuDialog.showMenu(S_ActivityMain.this, S_PopupMenuDialog.makeMenu(menu), null, 
																			new S_PopupMenuDialog.OnSelectPopupMenu()
																			{
																				@Override
																				public void onSelectItem(int position, String name)
																				{
																					if(name.equals(getString(R.string.delete_group)))
																					{
																						AlertDialog.Builder dlg	= new AlertDialog.Builder(S_ActivityMain.this);
																			
																						dlg.setTitle(S_Define.resString(R.string.delete_group)+":"+item.mGroupTitle);
																						dlg.setMessage(getString(R.string.do_you_delete_group));
																						dlg.setPositiveButton(R.string.default_ok,
																								new DialogInterface.OnClickListener()
																								{
																									@Override
																									public void onClick(DialogInterface dialog, int which) 
																									{
																										try
																										{
																											// Groups whose domain is the user's own ID are
																											// deleted over the personal connection. All others
																											// go over the domain connection. The payload is the
																											// same either way.
																											if(DomainList.gMyID.equals(item.mDomain))
																												DomainList.domainList().personalConn().sendMsgServer("1723", 
																																												S_MjUtil.concat(S_Constant.x01,
																																																"action=delete",
																																																"group_key="+item.getGroupKey(),
																																																"user="+DomainList.gMyID));
																											else
																												DomainList.domainList().domainConn().sendMsgServer("1723", 
																																												S_MjUtil.concat(S_Constant.x01,
																																																"action=delete",
																																																"group_key="+item.getGroupKey(),
																																																"user="+DomainList.gMyID));
																											
																											// Like folder deletion, the group leaves the local
																											// list only if the send call did not throw.
																											mMasterGroup.remove(item);
																											mMasterGroup.refresh();
																										}
																										catch(Exception e){}
																									}
																								});
																						dlg.setNegativeButton(R.string.default_cancel, null);
																						dlg.show();
																					}
																					else if(name.equals(getString(R.string.modify_group)))
																					{
																						Intent intent	= new Intent(S_ActivityMain.this, ZZGGroupEditActivity.class);
																						
																						intent.putExtra("MODE", "edit_group");
																						intent.putExtra("DOMAIN", item.mDomain);
																						intent.putExtra("GROUP_KEY", item.getGroupKey());
																						intent.putExtra("GROUP_TITLE", item.mGroupTitle);
																						intent.putExtra("GROUP_THUMB", item.mThumbUrl);
																						intent.putExtra("UP_FILE_KEY", item.mUploadFileKey);
																						intent.putExtra("ACCESS", item.mAccess);
																						
																						// As with folders, the group thumbnail travels
																						// through the static gSelectThumbnail before the
																						// edit screen opens.
																						S_Define.gSelectThumbnail	= item.mThumbnail;
							
																						startActivityForResult(intent, 13);
																					}
																				}
																			});
																}
																else
																{
																	S_Define.showMessage(getString(R.string.have_not_permission_edit_group));
																}
																
																// Consumes the long press so no normal item click
																// follows it.
																return true;
															}
														};
									
	/**
	 * Tracks whether the movie list has been scrolled to its last row.
	 */
	private AbsListView.OnScrollListener mOnMovieListScroll = new AbsListView.OnScrollListener()
													{
														boolean		lastitemVisibleFlag		= false;
                                        
	                                                    @Override
	                                    				public void onScrollStateChanged(AbsListView view, int scrollState) 
	                                    				{
	                                                    	if(scrollState == 0)
	                                                        {
	                                                    		if(lastitemVisibleFlag & !isLockMovieScroll())
	                                                    		{

	                                                    		}
	                                                        }
	                                                    }
	
	                                                    @Override
	                                                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	                                                    {
	                                                    	// True when the last row is on screen. With
	                                                    	// first=10, visible=5 and total=15, 10+5 >= 15 gives
	                                                    	// true. An empty list (total 0) never counts as
	                                                    	// reaching the end.
	                                                    	this.lastitemVisibleFlag	=  (totalItemCount > 0) && 
	                                                    			((firstVisibleItem + visibleItemCount >= totalItemCount));
	                                                    }
	
													};
                                                    
	/*
	 * Principal Area
	 */
	private MovieList		mMovieList;
	private MovieListAdapter	mMovieListAdapter;
	private MasterGroup			mMasterGroup;

}
