/*
 * Adapts a list of StoreInfoResult to rows showing each store's name, address and phone. getView
 * inflates member_store_item only when no reusable view carrying a holder is given, and caches the
 * three text views in the view's tag so recycled rows skip the lookups. The constructor keeps the
 * caller's list itself rather than a copy.
 */
package com.ralretec.nikeplus.map;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.service.vo.StoreInfoResult;

import java.util.ArrayList;

public class MemberStoreAdapter extends BaseAdapter {
	private ArrayList<StoreInfoResult> storeInfoResults = new ArrayList<StoreInfoResult>();
	
	private LayoutInflater inflater;
	
	public MemberStoreAdapter(Activity activity, ArrayList<StoreInfoResult> arrList) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		storeInfoResults = arrList;
	}
	@Override
	public int getCount() {
		return storeInfoResults.size();
	}
	@Override
	public Object getItem(int position) {
		return storeInfoResults.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The item id is just the position, so ids follow list order rather than the store.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreInfoResultItemHolder holder;
		
		if(convertView != null && convertView.getTag() != null) {
			holder = (StoreInfoResultItemHolder)convertView.getTag();
		}
		else {
			convertView = inflater.inflate(R.layout.member_store_item, null);
			
			holder = new StoreInfoResultItemHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.address = (TextView)convertView.findViewById(R.id.address);
			holder.tel = (TextView)convertView.findViewById(R.id.tel);
			
			convertView.setTag(holder);
		}
		
		StoreInfoResult storeInfoResult = (StoreInfoResult) getItem(position);
		holder.title.setText(storeInfoResult.storeName);
		holder.address.setText(storeInfoResult.postAddress);
		holder.tel.setText(storeInfoResult.tel);
		
		return convertView;
	}

	private static class StoreInfoResultItemHolder {
		TextView title;
		TextView address;
		TextView tel;
	}
}
