/*
 * Lets the user create or edit a folder inside a group, setting its title, who it is shared with
 * (only the user, the whole group, or chosen members) and an optional thumbnail. onCreate reads
 * the DOMAIN, MODE, GROUP_KEY and KEY extras, picks the connection manager for the domain, and
 * registers reply listeners on it. It then starts a TCP fetch of the group's members and, in edit
 * mode, asks the server for the folder's current data. Saving builds a member string from the
 * radio state and mShareMembers and sends it to the server. The reply listeners send a push and
 * finish with a result, and onDestroy removes the listeners again.
 */
package com.bradevo.zzikgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.S_NewConnectionManager;
import com.bradevo.inframeeting.TCPFetchClient;
import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.multiselect.ImagePickerActivity;
import com.squareup.picasso.Picasso;

import bradevo.iseeusee.R;

import java.util.ArrayList;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * All shared-selection state lives in mShareMembers and the three radio buttons; setShareMode and
 * refreshMasterMember must be used together so the label under the radios matches that state.
 */
public class ZZGFolderEditActivity extends Activity {

    /**
     * Values for the MODE extra. onCreate treats any MODE other than EDIT_FOLDER as a new folder,
     * but the save click calls newFolder only for an exact NEW_FOLDER match, so callers are
     * expected to pass exactly one of these two.
     */
    public static final String NEW_FOLDER 		= "new_folder";
    public static final String EDIT_FOLDER 		= "edit_folder";

    /**
     * Request codes that onActivityResult uses to tell apart the results of activities started for
     * a result.
     */
    private static final int REQUEST_ADDRESS_BOOK 	= 100;
    private static final int REQUEST_FOLDER_THUMB 	= 101;

    private TextView mTxtTitle;
    private EditText mEditFolderTitle;

    private RadioButton mRadioNone;
    private RadioButton mRadioAll;
    private RadioButton mRadioSelect;
    private ImageView mImageThumbnail;
    private TextView mTxtSelected;

    /**
     * Looked up from DomainList by the DOMAIN extra and may be null; every server send and
     * listener registration checks it first, so with no manager the screen does nothing on save.
     */
    private S_NewConnectionManager mConnMan 	= null;
    private String mDomain                    	= "";
    private String mMode						= "";
    private String mGroupKey                  	= "";
    /**
     * Folder key: taken from the KEY extra when editing, or generated once in onCreate for a new
     * folder, so the save message and the returned result carry the same key.
     */
    private String mKey							= "";

    private String mFolderTitle 				= "";
    /**
     * Thumbnail file key sent on edit when no new image is uploaded; it comes from field 7 of the
     * folder info, or becomes the literal "delete" when the user removes the image.
     */
    private String mUploadFileKey 				= "";
    private String mTag                 		= "";
    private String mOwner 						= "";
    private String mOwnerNick					= "";
    private String mShare 						= "";
    /**
     * Local path of the picked thumbnail; uploadThumbnail uploads only when this and mThumbnail
     * are both set.
     */
    private String mSelectThumbFile				= "";
    /**
     * Bitmap owned by this activity; it is recycled before it is replaced or cleared, so nothing
     * else should keep a reference to it.
     */
    private Bitmap mThumbnail					= null;
    private String mThumbUrl					= "";
    /**
     * Raw member text, everything after the first x01 separator of the folder info, or the
     * address-book result; parseMasterMember turns it into IDs.
     */
    private String mFolderMember				= "";

    /**
     * Group members filled by requestGroupInfo; the dialog adapter wraps this same list and
     * toggles isSelect on its items in place.
     */
    private ArrayList<MemberItem> mGroupMembers	= new ArrayList<MemberItem>();
    /**
     * IDs chosen for sharing; addUploadMember keeps it free of duplicates and empty IDs, and
     * SharedNone clears it.
     */
    private Vector<String> mShareMembers        = new Vector<String>();

    /**
     * Share modes accepted by setShareMode; only compared, never stored.
     */
    private final static int SharedNone 		= 0;
    private final static int SharedSelect 		= 1;
    private final static int SharedAll 			= 2;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title text, OK and Apply all save; Cancel and Close leave without a result.
            switch (v.getId()) {
                case R.id.title:
                case R.id.button_ok:
                case R.id.button_apply:
                    // Any mode other than NEW_FOLDER goes to editFolder.
                    if(NEW_FOLDER.equals(mMode))
                        newFolder();
                    else
                        editFolder();
                    break;
                case R.id.button_cancel:
                case R.id.button_close:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
                case R.id.select_shared_none: {
                    setShareMode(SharedNone);
                }
                break;
                case R.id.select_shared_all: {
                    setShareMode(SharedAll);
                }
                break;
                case R.id.select_shared_select: {
                    setShareMode(SharedSelect);
                    // Choosing "selected members" opens the member dialog every time, even when
                    // that mode is already checked.
                    showMemberList();
                }
                break;
                case R.id.button_select_folder_image: {
                    Intent intent = new Intent(ZZGFolderEditActivity.this, ImagePickerActivity.class);
                    // Asks the picker for a single image or video; the chosen URI comes back in
                    // onActivityResult under REQUEST_FOLDER_THUMB.
                    intent.putExtra("KIND", "IMAGE/VIDEO");
                    intent.putExtra("MULTI", false);
                    startActivityForResult(intent, REQUEST_FOLDER_THUMB);
                }
                break;
                case R.id.button_delete_folder_image: {
                    mSelectThumbFile = "";
                    // Clearing the path and the bitmap makes uploadThumbnail return "", so
                    // editFolder falls back to this "delete" key and sends
                    // "upload_file_key=delete".
                    mUploadFileKey = "delete";

                    if(mThumbnail != null){
                        mThumbnail.recycle();
                        mThumbnail = null;
                    }

                    setThumbnail(null);
                }
                break;
                default:
                    break;
            }
        }
    };

    private OnNotifyDomain mOnTags = new OnNotifyDomain() {
        @Override
        public void onNotify(String xDomain, String xMsg) {
            // Only the global tag list is updated; mTag, which is sent on save, is not touched
            // here.
            S_Define.gTagList = xMsg;
        }
    };

    private OnNotifyDomain mOnZZGMasterInfo = new OnNotifyDomain() {
        @Override
        public void onNotify(String xDomain, String xMsg) {
            // The reply splits at the first x01 into an info part and a member list; the info part
            // is then split on "\006".
            String cInfo = S_MjUtil.leftOf(xMsg, S_Constant.x01);
            mFolderMember = S_MjUtil.rightOf(xMsg, S_Constant.x01);
            String oInfo[] = S_MjUtil.getListFromText(cInfo, "\006");

            // At least 7 fields are needed, though only 0 to 5 are read here; with fewer fields
            // the screen keeps its defaults and only the label is refreshed.
            if(oInfo.length >= 7) {
                String key 		= oInfo[0];
                mOwner 			= oInfo[1];
                mOwnerNick 		= oInfo[2];
                mTag 			= oInfo[3];
                mFolderTitle 	= oInfo[4];
                mShare = oInfo[5];

                mEditFolderTitle.setText(mFolderTitle);
                // The "*" suffix is added to the folder title only in the screen title, never to
                // the edit box.
                setActivityTitle(mFolderTitle + "*");

                // A share value of "*" means the whole group; any other value loads the member
                // list and selects that mode, though setShareMode still forces "none" in a private
                // group.
                if("*".equals(mShare))
                    setShareMode(SharedAll);
                else {
                    parseMasterMember(mFolderMember);
                    setShareMode(SharedSelect);
                }

                //####폴더 썸네일
                if(oInfo.length >= 10){
                    mUploadFileKey = oInfo[7];
                    mThumbUrl = oInfo[8];
                }

                // A bitmap left in the global gSelectThumbnail takes priority and is cleared after
                // one use; otherwise the stored URL is encoded and loaded with Picasso, resized to
                // 512x512 and center-cropped.
                if(S_Define.gSelectThumbnail != null){
                    setThumbnail(S_Define.gSelectThumbnail);
                    S_Define.gSelectThumbnail = null;
                }else if(!S_MjUtil.isEmpty(mThumbUrl)){
                    String loadUrl = S_Define.encodeUrl(mThumbUrl);

                    Picasso.with(ZZGFolderEditActivity.this)
                            .load(loadUrl)
                            .resize(512, 512)
                            .centerCrop()
                            .into(mImageThumbnail);
                }
            }

            // Runs even when the info was too short, so the member label always reflects the
            // current radio state.
            refreshMasterMember();
        }
    };

    private OnNotifyDomain mOnNewFolder = new OnNotifyDomain() {
        @Override
        public void onNotify(String xDomain, String xMsg) {
            // The reply is a result word, then x01, then a message; only a case-insensitive "OK"
            // counts as success.
            String cRet = S_MjUtil.leftOf(xMsg, S_Constant.x01);
            String cMsg = S_MjUtil.rightOf(xMsg, S_Constant.x01);

            if ("OK".equalsIgnoreCase(cRet)) {
                if (!S_MjUtil.isEmpty(cMsg)) {
                }

                // The push is built from the current radio state and mShareMembers, so it must go
                // out before either of them changes.
                sendPush(true);

                // The caller gets the folder key plus "*" for the whole group, or otherwise the
                // getFolderShareMember string, which is just the user's own ID when "none" is
                // checked, since that mode cleared mShareMembers.
                Intent intent = new Intent();
                intent.putExtra("KEY", mKey);
                if(mRadioAll.isChecked())
                    intent.putExtra("SELECT_MEMBER", "*");
                else
                    intent.putExtra("SELECT_MEMBER", getFolderShareMember());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // On failure the user is told, and the screen closes as cancelled.
                S_Define.showMessage(getString(R.string.filed_zzg_new));
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    };

    private OnNotifyDomain mOnEditFolder = new OnNotifyDomain() {
        @Override
        public void onNotify(String xDomain, String xMsg) {
            String cRet = S_MjUtil.leftOf(xMsg, S_Constant.x01);
            String cMsg = S_MjUtil.rightOf(xMsg, S_Constant.x01);

            if ("OK".equalsIgnoreCase(cRet)) {
                if (!S_MjUtil.isEmpty(cMsg)) {
                }

                // Same push as for a new folder, but with is_new=false; the edit result carries no
                // extras.
                sendPush(false);

                setResult(RESULT_OK);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zzgfolder_edit);

        // The title text is also a save button (see the click listener).
        mTxtTitle = (TextView) findViewById(R.id.title);

        mEditFolderTitle = (EditText)findViewById(R.id.edit_folder_title);
        mRadioNone = (RadioButton)findViewById(R.id.select_shared_none);
        mRadioAll = (RadioButton)findViewById(R.id.select_shared_all);
        mRadioSelect = (RadioButton)findViewById(R.id.select_shared_select);
        mImageThumbnail = (ImageView)findViewById(R.id.thumbnail_image);
        mTxtSelected = (TextView)findViewById(R.id.text_selected_member);


        mRadioNone.setOnClickListener(mOnClickListener);
        mRadioAll.setOnClickListener(mOnClickListener);
        mRadioSelect.setOnClickListener(mOnClickListener);

        mEditFolderTitle = (EditText)findViewById(R.id.edit_folder_title);

        findViewById(R.id.button_select_folder_image).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_delete_folder_image).setOnClickListener(mOnClickListener);

        findViewById(R.id.button_cancel).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_ok).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_close).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_apply).setOnClickListener(mOnClickListener);

        findViewById(R.id.title).setOnClickListener(mOnClickListener);

        ((LinearLayout) findViewById(R.id.layout_share)).removeView(mRadioNone);
        ((LinearLayout) findViewById(R.id.layout_share)).removeView(mRadioSelect);

        ((LinearLayout) findViewById(R.id.layout_share)).addView(mRadioSelect);
        ((LinearLayout) findViewById(R.id.layout_share)).addView(mRadioNone);

        mRadioSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if("private".equalsIgnoreCase(MasterGroup.mSelectedGroupAccess) && isChecked){
                }
            }
        });

        // In a public group all three share options are enabled; otherwise only "none" stays
        // usable and the others are greyed out, matching setShareMode, which forces "none" in a
        // private group.
        if("public".equalsIgnoreCase(MasterGroup.mSelectedGroupAccess)){
            setRadioEnabled(mRadioAll, true);
            setRadioEnabled(mRadioSelect, true);
            setRadioEnabled(mRadioNone, true);
        }else{
            setRadioEnabled(mRadioAll, false);
            setRadioEnabled(mRadioSelect, false);
            setRadioEnabled(mRadioNone, true);
        }

        // The domain chooses the connection manager; a null manager turns off every later server
        // call.
        mDomain = getIntent().getStringExtra("DOMAIN");
        mConnMan = DomainList.domainList().getConnMan(mDomain);

        mMode = getIntent().getStringExtra("MODE");
        mGroupKey = getIntent().getStringExtra("GROUP_KEY");

        if(EDIT_FOLDER.equals(mMode)) {
            mKey = getIntent().getStringExtra("KEY");
            setActivityTitle(getString(R.string.edit_folder));
        } else {
            // A new folder gets its key here, before anything is sent.
            mKey = UploadList.newKey();
            setActivityTitle(S_Define.resString(R.string.make_new_folder));

            // A new folder starts shared with the whole group when any of these S_Define checks is
            // true, and private to the user otherwise.
            if(S_Define.isConDocu() || S_Define.isMyMento() || S_Define.isCNT()
                    || S_Define.isViewSpot() || S_Define.isQMento())
                setShareMode(SharedAll);
            else
                setShareMode(SharedNone);
        }

        // The member fetch uses its own TCP client, not mConnMan's listeners; its reply refreshes
        // the member label.
        requestGroupInfo();

        if(mConnMan != null) {
            mConnMan.setOnZZikGoTags(mOnTags);
            // Both the create and the edit reply listeners are registered whatever the mode.
            mConnMan.setOnZZikGoModifyMaster(mOnNewFolder, mOnEditFolder);

            // Only when editing a known key: the info listener is registered before message 1714
            // (user ID and folder key) is sent, so it is in place before any reply can arrive.
            if(EDIT_FOLDER.equals(mMode) && !S_MjUtil.isEmpty(mKey)) {
                mConnMan.setOnZZikGoMasterInfo(mOnZZGMasterInfo);
                mConnMan.sendMsgServer("1714", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, mKey));
            }
        }

        // Fullscreen is set after the layout and all requests.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        // Removes every callback this screen registered, so the shared connection manager keeps
        // none that point into the finished activity.
        if(mConnMan != null){
            mConnMan.setOnZZikGoTags(null);
            mConnMan.setOnZZikGoModifyMaster(null, null);
            mConnMan.setOnZZikGoMasterInfo(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADDRESS_BOOK:
                if(resultCode == RESULT_OK) {
                    // The address-book result is parsed the same way as the server's member list
                    // and then shown.
                    mFolderMember = data.getStringExtra("_result_select_member_");
                    parseMasterMember(mFolderMember);
                    refreshMasterMember();
                }
                break;
            case REQUEST_FOLDER_THUMB: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns a Parcelable array, which is copied into a Uri array
                    // before its paths are resolved.
                    Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");

                    Uri[] aFiles = new Uri[parcelableUris.length];
                    System.arraycopy(parcelableUris, 0, aFiles, 0, parcelableUris.length);

                    // The remote URL is dropped so the new local picture replaces it; with single
                    // selection the loop keeps the one path it resolves.
                    mThumbUrl = "";
                    for (Uri oUri : aFiles) {
                        String cFilePath = briberix.ebs.mjutil.FileUtils.getPath(ZZGFolderEditActivity.this, oUri);
                        mSelectThumbFile = cFilePath;
                    }
                    // The old bitmap is recycled first; a video gets a mini frame thumbnail and an
                    // image is scaled to 512, and the result is shown right away.
                    if(!S_MjUtil.isEmpty(mSelectThumbFile)){
                        if(mThumbnail != null){
                            mThumbnail.recycle();
                            mThumbnail = null;
                        }

                        if( MediaUtils.getType(mSelectThumbFile) == "video" )                                  //동영상
                            mThumbnail = MediaUtils.getVideoThumbMini(mSelectThumbFile);
                        else if( MediaUtils.getType(mSelectThumbFile) == "image" )                             //이미지
                            mThumbnail = MediaUtils.getImageThumbSize(mSelectThumbFile, 512);

                        setThumbnail(mThumbnail);
                    }
                }
            }
            break;
        }
    }

    /**
     * Sets the enabled state and changes the text color to match (black when enabled, dark gray
     * when disabled).
     */
    private void setRadioEnabled(RadioButton xRdo, boolean value){
        xRdo.setEnabled(value);
        if(value){
            xRdo.setTextColor(getResources().getColor(R.color.Black));
        }else{
            xRdo.setTextColor(getResources().getColor(R.color.DarkGray));
        }
    }

    /**
     * Shows a dialog over mGroupMembers, where checkboxes change isSelect directly.
     * setMemberSelect first copies mShareMembers into the checkboxes. OK copies the checked items
     * back into mShareMembers, and Cancel resets the checkboxes from mShareMembers, discarding the
     * edits.
     */
    private void showMemberList() {
        LayoutInflater factory = LayoutInflater.from(ZZGFolderEditActivity.this);
        View v = factory.inflate(R.layout.dialog_select_member, null);
        ListView oListView = (ListView)v.findViewById(R.id.list_member);
        MemberListAdapter oAdapter = new MemberListAdapter(ZZGFolderEditActivity.this, mGroupMembers);

        setMemberSelect();
        oListView.setAdapter(oAdapter);
        oAdapter.notifyDataSetChanged();

        v.findViewById(R.id.button_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMemberSelectAll(true);
                oAdapter.notifyDataSetChanged();
            }
        });

        v.findViewById(R.id.button_deselect_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMemberSelectAll(false);
                oAdapter.notifyDataSetChanged();
            }
        });

        new AlertDialog.Builder(new ContextThemeWrapper(ZZGFolderEditActivity.this, dji.midware.R.style.AppBaseTheme))
                .setTitle(R.string.select_upload_share_member)
                .setIcon(R.drawable.ic_share_green_64)
                .setView(v)
                .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMemberSelect();
                        refreshMasterMember();
                    }
                })
                .setNegativeButton(R.string.default_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setMemberSelect();
                        refreshMasterMember();
                    }
                })
                .show();
    }

    /**
     * Sets each group member's checkbox from whether its ID is in mShareMembers.
     */
    private void setMemberSelect() {
        for(MemberItem oItem : mGroupMembers) {
            oItem.isSelect = mShareMembers.contains(oItem.ID);
        }
    }

    private void setMemberSelectAll(boolean xFlag) {
        for(MemberItem oItem : mGroupMembers) {
            oItem.isSelect = xFlag;
        }
    }

    /**
     * Rebuilds mShareMembers from the checked items only, so selected IDs missing from the group
     * list are lost; refreshMasterMember later adds the user's own ID back.
     */
    private void getMemberSelect() {
        mShareMembers.clear();
        for(MemberItem oItem : mGroupMembers) {
            if(oItem.isSelect)
                addUploadMember(oItem.ID);
        }
    }

    private void addUploadMember(String xID) {
        if(!S_MjUtil.isEmpty(xID) && !mShareMembers.contains(xID)) {
            mShareMembers.add(xID);
        }
    }

    /**
     * Linear search by exact ID; it returns "" for an unknown ID, which refreshMasterMember skips.
     */
    private String getMemberNick(String xID){
        for(MemberItem oItem : mGroupMembers) {
            if( oItem.ID.equals(xID) ){
                return oItem.Nick;
            }
        }

        return "";
    }

    /**
     * Returns silently without a key; a missing group or an empty trimmed title shows a message
     * instead. Members are the user's own ID for "none", "*" for all, or the joined selection. The
     * thumbnail is uploaded first to get its file key, then message 1713 carries user ID, key,
     * title, tag, members, file key and group key.
     */
    private void newFolder() {
        if(S_MjUtil.isEmpty(mKey)){
            return;
        }

        if(S_MjUtil.isEmpty(mGroupKey)) {
            S_Define.showMessage(getString(R.string.not_selected_group));
        } else {
            mFolderTitle = mEditFolderTitle.getText().toString().trim();
            if(S_MjUtil.isEmpty(mFolderTitle)) {
                S_Define.showMessage(getString(R.string.enter_folder_title));
            } else {
                String cMember = "";
                if(mRadioNone.isChecked()) {
                    cMember = DomainList.gMyID;
                } else if(mRadioAll.isChecked()) {
                    cMember = "*";
                } else {
                    cMember = getFolderShareMember();
                }

                String cUpFileKey = uploadThumbnail();

                if(mConnMan != null)
                    mConnMan.sendMsgServer("1713",
                            S_MjUtil.concat(S_Constant.x01,
                                    DomainList.gMyID, mKey, mFolderTitle, mTag, cMember, cUpFileKey, mGroupKey));
            }
        }
    }

    /**
     * Same checks and member rules as newFolder, but message 1712 has no group key and sends the
     * file key as "upload_file_key=...".
     */
    private void editFolder() {
        if(S_MjUtil.isEmpty(mKey)){
            return;
        }

        if(S_MjUtil.isEmpty(mGroupKey)) {
            S_Define.showMessage(getString(R.string.not_selected_group));
        } else {
            mFolderTitle = mEditFolderTitle.getText().toString().trim();
            if(S_MjUtil.isEmpty(mFolderTitle)) {
                S_Define.showMessage(getString(R.string.enter_folder_title));
            } else {
                String cMember = "";
                if(mRadioNone.isChecked()) {
                    cMember = DomainList.gMyID;
                } else if(mRadioAll.isChecked()) {
                    cMember = "*";
                } else {
                    cMember = getFolderShareMember();
                }

                // keep the existing thumbnail key when no new image is uploaded
                String cUpFileKey = uploadThumbnail();
                // With no new upload the stored key is reused, e.g. "delete" after the user
                // removed the image.
                if(S_MjUtil.isEmpty(cUpFileKey)){
                    cUpFileKey = mUploadFileKey;
                }

                if(mConnMan != null)
                    mConnMan.sendMsgServer("1712",
                            S_MjUtil.concat(S_Constant.x01,
                                    DomainList.gMyID, mKey, mFolderTitle, mTag, cMember, "upload_file_key=" + cUpFileKey));
            }
        }
    }

    /**
     * A null bitmap clears the image view.
     */
    private void setThumbnail(Bitmap xBitmap){
        if(xBitmap == null){
            mImageThumbnail.setImageBitmap(null);
        }else{
            mImageThumbnail.setImageBitmap(xBitmap);
            mImageThumbnail.invalidate();
        }
    }

    /**
     * The user's own ID always comes first and appears once. For example, own ID "a" and members
     * [a, b, c] give "a\006b\006c\006", and deleteLastChar drops the trailing separator.
     */
    private String getFolderShareMember() {
        String cMember = DomainList.gMyID + "\006";
        for(String xID : mShareMembers) {
            if(!DomainList.gMyID.equals(xID))
                cMember += xID + "\006";
        }
        cMember = S_MjUtil.deleteLastChar(cMember);
        return cMember;
    }

    /**
     * Returns "" when the user's ID equals the domain, and also when "none" is checked, so
     * sendPush then does nothing. Otherwise "*" for all, or the selected IDs without the user's
     * own, e.g. own ID a with [a, b] gives "b".
     */
    private String getPushMember(){
        String cMember = "";
        if(DomainList.gMyID.equalsIgnoreCase(mDomain)){
            cMember = "";
        }
        else if(mRadioAll.isChecked()){
            cMember = "*";
        }else if(mRadioSelect.isChecked()){
            for(String xID : mShareMembers){
                if(!DomainList.gMyID.equalsIgnoreCase(xID)){
                    cMember += xID +	"\006";
                }
            }

            cMember = S_MjUtil.deleteLastChar(cMember);
        }

        return cMember;
    }

    /**
     * Only runs with both a bitmap and a picked path, and a connection. It saves the bitmap as
     * JPEG at quality 60 under a new file ID, registers that file with UploadList and returns the
     * upload key from it. It posts message 610 (with the group key) and 10219 to the app handlers.
     * Otherwise it returns "".
     */
    private String uploadThumbnail(){
        String cUpFileKey = "";
        if(mThumbnail != null && !S_MjUtil.isEmpty(mSelectThumbFile)){
            if(mConnMan == null)
                return "";

            S_Define.postMessage(S_Define.gMainHandler, 610, mGroupKey);

            byte [] oJpegData	= MediaUtils.bitmap2JPEG(mThumbnail, 60);
            String cFileId	= UploadList.newUploadFileKey();
            String cLocalFile	= MediaUtils.internalThumbPath(cFileId);
            MediaUtils.saveImage(cLocalFile, oJpegData);

            UploadList.UploadItem oUpItem = UploadList.getList().newLocalThumb(mDomain, mConnMan.zzikgoUrl(), mGroupKey, cFileId, cLocalFile);
            cUpFileKey = oUpItem.getUpFileKey();

            S_Define.postMessage(S_Define.gServiceHandler, 10219, null);
        }

        return cUpFileKey;
    }

    /**
     * Entries are split on x01 and each ID is the text before the first "\006"; empty entries or
     * IDs are skipped. The list is replaced, not merged, and the user's own ID is added only when
     * a connection exists.
     */
    private void parseMasterMember(String xMemeber){
        String cMember[] = S_MjUtil.getListFromText(xMemeber, S_Constant.x01);
        mShareMembers.clear();
        for(String xMember : cMember) {
            if(S_MjUtil.isEmpty(xMember)){
                continue;
            }

            String cId = S_MjUtil.leftOf(xMember, "\006");
            if(S_MjUtil.isEmpty(cId)){
                continue;
            }

            mShareMembers.add(cId);
        }

        if(!mShareMembers.contains(DomainList.gMyID)) {
            if(mConnMan != null)
                mShareMembers.add(DomainList.gMyID);
        }
    }

    /**
     * Holds the caller's list by reference, so checkbox clicks change the activity's MemberItem
     * objects directly.
     */
    public static class MemberListAdapter extends BaseAdapter {

        private boolean mIsEnabled							= true;
        private Context mContext							= null;
        private ArrayList<MemberItem> mList	= null;

        public MemberListAdapter(Context xContext, ArrayList<MemberItem> xList) {
            mContext = xContext;
            mList = xList;
        }

        private void setEnabled(boolean xFlag) {
            mIsEnabled = xFlag;
            notifyDataSetChanged();
        }

        private boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int xPosition) {
            return mList.get(xPosition);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated for every call, and convertView is never reused. The checkbox
         * shows the nickname, the text view shows the ID, and a click writes the checked state
         * back to the item.
         */
        @Override
        public View getView(int xPosition, View xConvertView, ViewGroup xParent) {
            final MemberItem xItem = mList.get(xPosition);
            View oView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.member_select_item, null);

            CheckBox oCheckName = (CheckBox)oView.findViewById(R.id.check_nickname);
            TextView oText = (TextView)oView.findViewById(R.id.text_description);

            oCheckName.setText(xItem.Nick);
            oCheckName.setChecked(xItem.isSelect);
            oText.setText(xItem.ID);

            oCheckName.setEnabled(mIsEnabled);
            oCheckName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xItem.isSelect = ((CheckBox) v).isChecked();
                }
            });

            return oView;
        }
    }

    /**
     * One group member as listed in the dialog; isSelect is the checkbox state only and is copied
     * to mShareMembers on OK.
     */
    public static class MemberItem {
        public boolean isSelect		= false;
        public String ID		= "";
        public String Nick	= "";
    }

    /**
     * Updates the label under the radios: the user's own nick for "none", a fixed string for all,
     * or the nicks of the selected members. In select mode it also adds the user's ID to
     * mShareMembers. IDs not yet in mGroupMembers are skipped, so the label may be empty until
     * requestGroupInfo's reply refreshes it.
     */
    private void refreshMasterMember(){
        if(mRadioNone.isChecked()){
            if(mConnMan != null)
                mTxtSelected.setText(" <" + mConnMan.originalNick() + "> ");
        }
        else if(mRadioAll.isChecked()){
            mTxtSelected.setText(R.string.shared_all);
        }else{
            if(!mShareMembers.contains(DomainList.gMyID)) {
                if(mConnMan != null)
                    mShareMembers.add(DomainList.gMyID);
            }

            String cTxt = "";
            for(String cMember : mShareMembers){
                String cNick = getMemberNick(cMember);
                if(S_MjUtil.isEmpty(cNick)){
                    continue;
                }

                cTxt += " <" + cNick + "> ";
            }

            mTxtSelected.setText(cTxt);
        }
    }

    /**
     * Sends message 1738 (user ID and group key) to the manager's host and TCP port. The reply's
     * info part is not used. Its member part holds x01-separated "id\006nick" entries. Entries
     * missing either part are dropped and the list is replaced. Errors are ignored.
     */
    private void requestGroupInfo(){
        if(mConnMan == null){
            return;
        }

        TCPFetchClient.newInstance()
                .domain(mConnMan.domain(), mConnMan.ip(), mConnMan.tcpPort())
                .result(new TCPFetchClient.OnFetchResult() {

            @Override
            public void onResult(String xDomain, String xAction, boolean xResult, String xMsg) {
                String cInfo = S_MjUtil.leftOf(xMsg, S_Constant.x01);
                String cMember = S_MjUtil.rightOf(xMsg, S_Constant.x01);

                String oInfo[] = S_MjUtil.getListFromText(cInfo, "\006");

                if(oInfo.length >= 8) {

                }

                String oMembers[] = S_MjUtil.getListFromText(cMember, S_Constant.x01);
                mGroupMembers.clear();
                for(String xMember : oMembers) {
                    if(S_MjUtil.isEmpty(xMember)){
                        continue;
                    }

                    String cId 		= S_MjUtil.leftOf(xMember, "\006");
                    String cNick 	= S_MjUtil.rightOf(xMember, "\006");

                    if(S_MjUtil.isEmpty(cId) || S_MjUtil.isEmpty(cNick)){
                        continue;
                    }

                    MemberItem oItem = new MemberItem();
                    oItem.ID = cId;
                    oItem.Nick = cNick;
                    mGroupMembers.add(oItem);
                }

                refreshMasterMember();
            }

            @Override
            public void onError(String xDomain, String xAction, String xMsg) {

            }
        }).fetch("1738", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, mGroupKey));
    }

    /**
     * A private group always ends up in "none" whatever is asked. "none" clears the selection,
     * while "all" and "select" keep it, so switching from all back to select restores earlier
     * choices.
     */
    private void setShareMode(int xMode){
        if("private".equalsIgnoreCase(MasterGroup.mSelectedGroupAccess)){
            mRadioNone.setChecked(true);
            mRadioAll.setChecked(false);
            mRadioSelect.setChecked(false);
            mShareMembers.clear();
        }else {
            if (xMode == SharedNone) {
                mRadioNone.setChecked(true);
                mRadioAll.setChecked(false);
                mRadioSelect.setChecked(false);
                mShareMembers.clear();
            }
            else if (xMode == SharedAll) {
                mRadioNone.setChecked(false);
                mRadioAll.setChecked(true);
                mRadioSelect.setChecked(false);
            }
            else if (xMode == SharedSelect) {
                mRadioNone.setChecked(false);
                mRadioAll.setChecked(false);
                mRadioSelect.setChecked(true);
            }
        }

        refreshMasterMember();
    }

    /**
     * The title view is always set, and the action bar only for a non-empty title when an action
     * bar exists.
     */
    private void setActivityTitle(String xTitle){
        mTxtTitle.setText(xTitle);

        if(!S_MjUtil.isEmpty(xTitle)){
            if(this.getActionBar() != null)
                this.getActionBar().setTitle(xTitle);
        }
    }

    /**
     * Skips the push when getPushMember returns "". mConnMan is used without a null check here;
     * this method is only called from the reply listeners, which are registered only when mConnMan
     * exists.
     */
    private void sendPush(boolean xNew){
        String cPushMember = getPushMember();

        if(S_MjUtil.isEmpty(cPushMember)){
            return;
        }

        // The payload is key=value pairs joined by "\006", with tag always empty.
        String cPush = S_MjUtil.concat("\006",
                "action=master",
                "domain=" + mDomain,
                "group_key=" + mGroupKey,
                "key=" + mKey,
                "is_new=" + ((xNew)? "true" : "false"),
                "uid=" + DomainList.gMyID,
                "nick=" + mConnMan.originalNick(),
                "tag=",
                "title=" + mFolderTitle);

        // Sent through the login connection, not this domain's manager, as message 1733 with
        // domain, user ID, payload and target members.
        TCPFetchClient.newInstance()
                .domain(DomainList.domainList().loginConn().domain(), DomainList.domainList().loginConn().ip(), DomainList.domainList().loginConn().tcpPort())
                .fetch("1733", S_MjUtil.concat(S_Constant.x01, mDomain, DomainList.gMyID, cPush, cPushMember));
    }
}
