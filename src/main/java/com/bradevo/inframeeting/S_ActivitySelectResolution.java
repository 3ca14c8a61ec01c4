/*
 * Lists the camera resolutions that S_Define.gCameraUtil reports for index 0 as radio-button rows,
 * and closes as soon as any row is tapped. onCreate copies the strings once into a list and hands
 * it to ResolutionListAdapter, which inflates radio_record rows and labels each button with its
 * string. The tap handler does not record which row was chosen.
 */
package com.bradevo.inframeeting;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;

public class S_ActivitySelectResolution extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final ArrayList<String> fResolutionList = new ArrayList<String>();
        
        // The copy loop keeps the array order, so a row's position equals its index in the
        // returned array.
        String[] resolution = S_Define.gCameraUtil.getResolutionList(0); 
        for( int i=0; i<resolution.length; i++){
        	fResolutionList.add(resolution[i]);
        }

        ResolutionListAdapter fResolutionListAdapter = new ResolutionListAdapter(this, R.layout.radio_record, fResolutionList);
        setListAdapter(fResolutionListAdapter);
        
        ListView view = (ListView) findViewById(R.id.radio_record_list);
        
    }
    
    @Override
    public void onListItemClick (ListView l, View v, int position, long id){
        // Every tap, whatever its position, simply finishes the activity.
        finish();
    }
	@Override
        protected void onResume() {
                super.onResume();

                
                S_Define.gTopActivity = this;
        }

	/**
	 * Adapter whose rows map one-to-one onto farraySrc by position; item ids are just the
	 * positions.
	 */
	class ResolutionListAdapter extends BaseAdapter {
        Context fMaincontext;
        LayoutInflater fInflater;
        ArrayList<String> farraySrc;
        int fLayout;
        
        public ResolutionListAdapter(Context context, int Alayout, ArrayList<String> AarSrc) {
            fMaincontext = context;
            fInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            farraySrc = AarSrc;
            fLayout = Alayout;
        }
        
        @Override
        public int getCount() {
            return farraySrc.size();
        }
 
        @Override
        public String getItem(int position) {
            return farraySrc.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; inflating with attachToRoot false leaves
            // adding the row to the ListView itself.
            if (convertView == null) {
                convertView = fInflater.inflate(fLayout, parent, false);
            }
            
            RadioButton c_Check = (RadioButton)convertView.findViewById(R.id.radio_resolution);
            // If a layout lacks radio_resolution, the row stays unlabeled instead of throwing.
            if ( c_Check != null ) c_Check.setText(farraySrc.get(position));
 
            return convertView;
        }
    }

}
