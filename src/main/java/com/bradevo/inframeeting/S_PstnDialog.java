package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.inframeeting.intf.OnNotify;

import java.util.ArrayList;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_PstnDialog
{
    private Context mContext = null;
    private View mView;
    private ArrayList<PstnItem> mPstnList;
    private ListView mList;
    private PstnListAdapter mAdapter;
    private View mLayoutList;
    private View mLayoutSelect;
    private Button mButtonExtend;
    private TextView mTextSelectPhone;
    private OnNotify mOnSelect = null;

    private S_PstnDialog(Context xContext)
    {
        mContext = xContext;

        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_pstn, null);

        mLayoutList = mView.findViewById(R.id.layout_list);
        mLayoutSelect = mView.findViewById(R.id.layout_select);
        mTextSelectPhone = (TextView)mView.findViewById(R.id.text_phone_number);

        if (S_MjUtil.isEmpty(S_Define.gRoomVoiceCode))
        {
            mLayoutList.setVisibility(View.GONE);
        }
        else
        {
            mLayoutList.setVisibility(View.VISIBLE);
        }

        if (mLayoutList.getVisibility() == View.VISIBLE)
        {
            mButtonExtend = (Button)mView.findViewById(R.id.button_expand);
            mList = (ListView)mView.findViewById(R.id.list_pstn);

            mPstnList = new ArrayList<>();
            mAdapter = new PstnListAdapter(mContext, mPstnList);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    PstnItem item = mPstnList.get(i);
                    mTextSelectPhone.setText(item.getDisplayCallNumber());
                }
            });

            mButtonExtend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    String opt = mButtonExtend.getText().toString();
                    if ("+".equals(opt))
                    {
                        loadPstn("");
                        mButtonExtend.setText("-");
                    }
                    else
                    {
                        loadPstn(S_Define.gPhoneCountryCode);
                        mButtonExtend.setText("+");
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });

            loadPstn(S_Define.gPhoneCountryCode);
            mAdapter.notifyDataSetChanged();

            if (mPstnList.size() > 0)
            {
                mList.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mList.requestFocusFromTouch();
                        mList.setSelection(0);
                        mList.requestFocus();
                    }
                });
            }
        }

        if (S_Define.gPhoneCountryNumber.equals(S_Define.gRoomCountryNumber))
        {
            mTextSelectPhone.setText(S_Define.gRoomPhoneNumber);
        }
        else
        {
            mTextSelectPhone.setText(getInternationalTelephoneNumber(S_Define.gInternationalNumber, S_Define.gRoomCountryNumber, S_Define.gRoomPhoneNumber));
        }
    }

    private class PstnListAdapter extends BaseAdapter
    {
        private ArrayList<PstnItem> mList;
        private Context mContext;

        public PstnListAdapter(Context xContext, ArrayList<PstnItem> xList)
        {
            mContext = xContext;
            mList = xList;
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Object getItem(int i)
        {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            PstnItem item = mList.get(i);
            View currentView = view;
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                currentView = inflater.inflate(R.layout.pstn_list_item, null);
            }
            TextView country = (TextView) currentView.findViewById(R.id.text_country);
            TextView city = (TextView) currentView.findViewById(R.id.text_city);
            TextView phone = (TextView) currentView.findViewById(R.id.text_phone_number);
            country.setText(item.CountryName);
            city.setText(item.CityName);
            phone.setText("+" + item.CountryNumber + " " + item.PhoneNumber);
            return currentView;
        }
    }

    private static String getInternationalTelephoneNumber(String xPhoneNumber, String xCountryNumber, String xTelNumber)
    {
        String cNumber = xTelNumber;
        if ("0".equals(S_MjUtil.firstChar(xTelNumber)))
        {
            cNumber = S_MjUtil.deleteFirstChar(xTelNumber);
        }

        return xPhoneNumber + " +" + xCountryNumber + " " + cNumber;
    }

    public class PstnItem
    {
        public String CountryCode = "";
        public String CountryNumber = "";
        public String CountryName = "";
        public String CityName = "";
        public String PhoneNumber = "";

        public PstnItem(String xCountryCode, String xCountryName, String xCountryNumber, String xCityName, String xTelNumber)
        {
            CountryCode = xCountryCode;
            CountryName = xCountryName;
            CountryNumber = xCountryNumber;
            CityName = xCityName;
            PhoneNumber = xTelNumber;
        }

        public String getCallNumber()
        {
            if (S_Define.gPhoneCountryNumber.equals(CountryNumber))
            {
                return PhoneNumber;
            }
            else
            {
                return S_Define.gInternationalNumber + CountryNumber + PhoneNumber;
            }
        }

        public String getDisplayCallNumber()
        {
            if (S_Define.gPhoneCountryNumber.equals(CountryNumber))
            {
                return PhoneNumber;
            }
            else
            {
                return getInternationalTelephoneNumber(S_Define.gInternationalNumber, CountryNumber, PhoneNumber);
            }
        }
    }

    private void loadPstn(String xFindCode)
    {
        String[] oList = S_MjUtil.getListFromText(S_Define.gPSTNList, S_Constant.x01);
        mPstnList.clear();

        PstnItem Current = new PstnItem("", "Default", S_Define.gRoomCountryNumber, "Default", S_Define.gRoomPhoneNumber);

        mPstnList.add(Current);
        if (!S_MjUtil.isEmpty(S_Define.gRoomVoiceCode))
        {
            for (String s : oList)
            {
                if (!S_MjUtil.isEmpty(s))
                {
                    String[] oListDetail = S_MjUtil.getListFromText(s, "\u0006");
                    if (oListDetail.length >= 10)
                    {
                        if (S_MjUtil.isEmpty(xFindCode) || xFindCode.equalsIgnoreCase(oListDetail[1]))
                        {
                            PstnItem p = new PstnItem(oListDetail[1], oListDetail[2], oListDetail[3], oListDetail[4], oListDetail[5]);
                            mPstnList.add(p);
                        }
                    }
                }
            }
        }
    }

    private void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.want_to_call);
        builder.setView(mView);

        builder.setNegativeButton(R.string.default_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (mOnSelect != null)
                {
                    mOnSelect.onNotify(null);
                }
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (mOnSelect != null)
                {
                    String phoneNumber = mTextSelectPhone.getText().toString().replace(" ", "").replace("+", "");
                    mOnSelect.onNotify(phoneNumber);
                }
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public static void showDialog(Context xContext, OnNotify xOnSelect)
    {
        S_PstnDialog oDialog = new S_PstnDialog(xContext);
        oDialog.mOnSelect = xOnSelect;
        oDialog.showDialog();
    }
}
