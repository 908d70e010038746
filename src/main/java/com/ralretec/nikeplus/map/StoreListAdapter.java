/*
 * Supplies store rows to a list view from a list held by reference. getView inflates store_item
 * only when no reusable row with a holder is offered, and it caches the four child views in a
 * holder stored as the row's tag. Each row shows name, address and phone, and the icon is visible
 * only when gubun equals "01".
 */
package com.ralretec.nikeplus.map;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.service.vo.StoreInfoResult;

import java.util.ArrayList;

public class StoreListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<StoreInfoResult> storeInfoResults = new ArrayList<>();

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class StoreInfoResultItemHolder
	{
		TextView title;
		TextView address;
		TextView tel;
		ImageView icon;
	}

	public StoreListAdapter(final Activity c, final ArrayList<StoreInfoResult> list) {
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list reference; changes to that list show after the adapter is
        // refreshed, and a null list makes getCount throw.
        this.storeInfoResults = list;
    }

    @Override
    public int getCount() {
        return this.storeInfoResults.size();
    }

    @Override
    public Object getItem(int position) {
        return this.storeInfoResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StoreInfoResultItemHolder holder;

		// A recycled view without a tag cannot supply a holder, so it is replaced by a fresh
		// inflation.
		if (convertView == null || convertView.getTag() == null) {
			convertView = this.inflater.inflate(R.layout.store_item, null);
			holder = new StoreInfoResultItemHolder();

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.icon = (ImageView) convertView.findViewById(R.id.member_icon);

			convertView.setTag(holder);
		} else {
			holder = (StoreInfoResultItemHolder) convertView.getTag();
		}

		final StoreInfoResult storeInfoResult = (StoreInfoResult) getItem(position);

		holder.title.setText(storeInfoResult.storeName);
		holder.address.setText(storeInfoResult.postAddress);
		holder.tel.setText(storeInfoResult.tel);

		// Both visibilities are set because a recycled row keeps its previous state; a null gubun
		// throws here.
		if(storeInfoResult.gubun.equals("01"))
			holder.icon.setVisibility(View.VISIBLE);
		else 
			holder.icon.setVisibility(View.GONE);

		return convertView;
	}

}
