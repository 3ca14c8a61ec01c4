/*
 * List adapter for the home drawer menu, with two row kinds chosen by each item's fType. Type 0
 * inflates the icon-and-name row and fills in its icon, text and second icon; any other type
 * inflates the clock layout and returns it unchanged. Because getViewTypeCount returns 2 and
 * ListView needs each view type to be below that count, fType must be 0 or 1.
 */
package com.bradevo.inframeeting;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class S_MenuHomeAdapter extends BaseAdapter {
    /**
     * The inflater is taken from the main activity when the adapter is built, so
     * S_Define.gMainActivity must already be set.
     */
    LayoutInflater fInflater = (LayoutInflater)S_Define.gMainActivity.getSystemService(S_Define.gMainActivity.LAYOUT_INFLATER_SERVICE);
    /**
     * The same list object is shared with the drawer and the click listener; changes to it show
     * once notifyDataSetChanged is called.
     */
    ArrayList<HomeMenuItem> farraySrc;
    int fLayout1;
    int fLayout2;
    
    public S_MenuHomeAdapter(ArrayList<HomeMenuItem> AarSrc) {
        farraySrc = AarSrc;
        fLayout1 = R.layout.icon_name_record;
        fLayout2 = R.layout.clock_analog_digital;
    }

    @Override
    public int getCount() {
        return farraySrc.size();
    }

    @Override
    public HomeMenuItem getItem(int position) {
        return farraySrc.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow the list order.
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        return farraySrc.get(position).fType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already fits this row's kind, because ListView only reuses views
        // with the same getItemViewType.
        if (convertView == null) {
        	if (farraySrc.get(position).fType == 0){
        		convertView = fInflater.inflate(fLayout1, parent, false);
        	} else {
        		convertView = fInflater.inflate(fLayout2, parent, false);
        	}
        }

    	if (farraySrc.get(position).fType == 0){
           	 // For icon rows the height in the existing layout params is set to 40 dp.
           	 ViewGroup.LayoutParams params = convertView.getLayoutParams();
    		if (params == null) {
    		    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,S_Define.dp2pixel(40));
    		} else {
    		    params.height = S_Define.dp2pixel(40);
    		}

	    	 ImageView img = (ImageView)convertView.findViewById(R.id.img);
	    	// A negative icon id means the image is not set.
	    	if (farraySrc.get(position).fICon >= 0) img.setImageResource(farraySrc.get(position).fICon);
	    	 TextView txt = (TextView)convertView.findViewById(R.id.text);
	    	 txt.setText(farraySrc.get(position).fName);
	
	  	 	 txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	  	 	 txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
	
	    	 txt.setTextColor(Color.LTGRAY);
	    	 
	    	 ImageView img1 = (ImageView)convertView.findViewById(R.id.img1);
	    	 if (farraySrc.get(position).fICon1 >= 0) img1.setImageResource(farraySrc.get(position).fICon1);
    	}
        
        return convertView;
    }
}
