/*
 * Shows a one-shot, untitled list dialog of text items, with an optional check mark on those in a
 * selection set. The static showMenu builds a fresh instance, stores the callback and opens the
 * dialog. The private showMenu copies the labels into mMenus. The adapter reads mMenus and mSelect
 * for every row, and a row click reports its position and label, then dismisses the dialog.
 */
package com.bradevo.inframeeting;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

public class S_PopupMenuDialog
{
    private Context mContext;
    private View mView;
    private Dialog mDialog;
    private MenuAdapter mAdapter;
    private ListView mList;
    /**
     * Owned copy of the labels; the adapter and the click handler index into it by row position.
     */
    private ArrayList<String> mMenus = new ArrayList<String>();
    /**
     * Kept as the caller's own vector, not copied, so later changes to it show up when rows are
     * redrawn.
     */
    private Vector<String> mSelect = null;
    private OnSelectPopupMenu mOnSelect;

    public interface OnSelectPopupMenu
    {
        void onSelectItem(int position, String value);
    }

    private S_PopupMenuDialog(Context context)
    {
        mContext = context;

        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_popup_menu, null);
        mList = (ListView)mView.findViewById(R.id.popup_menu_list);

        mAdapter = new MenuAdapter();
        mList.setAdapter(mAdapter);
        // The callback runs before the dismiss, and the dialog closes even when no callback is
        // set.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                if (mOnSelect != null)
                {
                    // Rows map one to one onto mMenus, so position i gives the label shown in that
                    // row.
                    String value = mMenus.get(i);
                    mOnSelect.onSelectItem(i, value);
                }
                if (mDialog != null)
                {
                    mDialog.dismiss();
                }
            }
        });

    }

    private class MenuAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mMenus.size();
        }

        @Override
        public Object getItem(int i)
        {
            return mMenus.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A recycled row is reused and only its text and check state are reset; the inflater
            // is still fetched on every call.
            final String item = mMenus.get(i);

            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null)
            {
                view = inflater.inflate(R.layout.dialog_popup_menu_item, null);
            }

            ImageView oCheck = (ImageView)view.findViewById(R.id.image_check);
            TextView oMenu = (TextView)view.findViewById(R.id.text_menu);

            // With no selection, the check column is removed entirely. Otherwise unselected rows
            // hide the icon but keep its space so labels stay aligned. For example, menus A, B, C
            // with selection {B} give B a visible check and A and C blank slots.
            if (mSelect == null || mSelect.size() == 0)
            {
                oCheck.setVisibility(View.GONE);
            }
            else
            {
                // Matching uses equals on the label, so duplicate labels are all checked together.
                if (mSelect.contains(item))
                {
                    oCheck.setVisibility(View.VISIBLE);
                }
                else
                {
                    oCheck.setVisibility(View.INVISIBLE);
                }
            }

            oMenu.setText(item);

            return view;
        }
    }

    /**
     * Copies the array into a Vector in the same order, keeping duplicates; a null array throws
     * when iterated.
     */
    public static Vector<String> makeMenu(String[] xMenu)
    {
        Vector<String> oMenu = new Vector<String>();
        for (String menu : xMenu)
        {
            oMenu.add(menu);
        }
        return oMenu;
    }

    /**
     * Must run after the constructor, since it attaches the view inflated there to a new Dialog.
     */
    private void showMenu(Vector<String> xMenus, Vector<String> xSelect)
    {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);

        mSelect = xSelect;
        // Cleared first so the list holds exactly xMenus.
        mMenus.clear();
        for (String menu : xMenus)
        {
            mMenus.add(menu);
        }

        mDialog.show();
    }

    /**
     * Each call makes a new instance and dialog; nothing is shared between calls.
     */
    public static void showMenu(Context xContext, Vector<String> xMenus, Vector<String> xSelect, OnSelectPopupMenu xOnSelect)
    {
        S_PopupMenuDialog oPopupMenu = new S_PopupMenuDialog(xContext);
        oPopupMenu.mOnSelect = xOnSelect;
        oPopupMenu.showMenu(xMenus, xSelect);
    }

}
