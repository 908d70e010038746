/*
 * Renders a list of LinkMenuItem entries as icon-and-label rows for a dialog menu. getView reuses
 * row views through a holder stored in each view's tag and styles each row by the item's index.
 * Indexes 0 to 8 each pick an icon and a text color. Index 7 also shows a red badge with the
 * unread count from the shared "push_count" preference. A row's position doubles as its item id.
 */
package com.ralretec.nikeplus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class MenuListAdapter extends BaseAdapter{
    /**
     * Assigned from MainApplication.prefs each time a message row is drawn.
     */
    SharedPreferences prefs;

    private LayoutInflater inflater;
    private ArrayList<LinkMenuItem> items = new ArrayList<LinkMenuItem>();

    public MenuListAdapter(Activity activity,ArrayList<LinkMenuItem> menu_items) {
        // LayoutInflater는 보통 dialog를 실행시킨 Activity의 것을 얻어옵니다.
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE );

        // Keeps the caller's list itself rather than a copy, so later changes to it appear after
        // notifyDataSetChanged.
        items = menu_items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem( int position ) {
        return items.get( position );
    }

    @Override
    public long getItemId( int position ) {
        // The position serves as the id, so ids do not stay with items if the list is reordered.
        return position;
    }

    @Override
    public View getView( int position,
                         View convertView, ViewGroup parent ) {
        MenuItemHolder holder;
        // A recycled view is reused only if it carries a holder tag. Otherwise a fresh row is
        // inflated, and its child views are looked up once and cached in the tag.
        if(convertView != null&&convertView.getTag() != null){
            holder = (MenuItemHolder) convertView.getTag();
        } else {
            /**
             * custom_dialog_item.xml 파일이
             * 각 아이템별 레이아웃파일입니다.
             */
            convertView = inflater.inflate( R.layout.custom_dialog_item, null );
            holder = new MenuItemHolder();
            holder.icon = (ImageView) convertView.findViewById( R.id.lv_image );
            holder.icon2 = (ImageView) convertView.findViewById( R.id.message_bg );
            holder.name = (TextView) convertView.findViewById( R.id.lv_text );
            holder.count = (TextView) convertView.findViewById( R.id.message_cnt );
            convertView.setTag(holder);
        }

        LinkMenuItem item = (LinkMenuItem) getItem( position );

        holder.name.setText(item.name);

        // Indexes 0–2 use white text, 3 light grey and 4–8 darker grey. An index outside 0–8
        // matches no case, so the row keeps whatever icon and colors the recycled view already
        // had.
        switch(item.index) {
            case 0: {
                holder.icon.setImageResource(R.drawable.phone_icon );
                holder.name.setTextColor(Color.parseColor("#ffffff"));
                holder.icon2.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                break;
            }
            case 1: {
                holder.icon.setImageResource(R.drawable.card_icon );
                holder.name.setTextColor(Color.parseColor("#ffffff"));
                holder.icon2.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                break;
            }
            case 2: {
                holder.icon.setImageResource(R.drawable.nike_icon );
                holder.name.setTextColor(Color.parseColor("#ffffff"));
                holder.icon2.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                break;
            }
            case 3: {
                holder.icon.setImageResource(R.drawable.barcode_icon );
                holder.name.setTextColor(Color.parseColor("#e5e5e5"));
                holder.icon2.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                break;
            }
            case 4: {
                holder.icon.setImageResource(R.drawable.ticket_icon );
                holder.name.setTextColor(Color.parseColor("#999999"));
                holder.icon2.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                break;
            }
            case 5: {
                holder.icon.setImageResource(R.drawable.gift_icon );
                holder.name.setTextColor(Color.parseColor("#999999"));
                holder.icon2.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                break;
            }
            case 6: {
                holder.icon.setImageResource(R.drawable.location_icon );
                holder.name.setTextColor(Color.parseColor("#999999"));
                holder.icon2.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                break;
            }
            case 7: {
                holder.icon.setImageResource(R.drawable.message_icon );
                holder.name.setTextColor(Color.parseColor("#999999"));
                // Reads the static prefs, which MainApplication sets in its onCreate.
                prefs = MainApplication.prefs;
                String msgCount = prefs.getString("push_count", "");
                // An empty or "0" count hides the badge with INVISIBLE, which keeps its space,
                // while other rows use GONE. A count of "3" shows the red dot with 3 on it.
                if (StringUtils.isEmpty(msgCount) || msgCount.equals("0")) {
                    holder.icon2.setVisibility(View.INVISIBLE);
                    holder.count.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.icon2.setImageResource(R.drawable.red_dot);
                    holder.icon2.setVisibility(View.VISIBLE);
                    holder.count.setVisibility(View.VISIBLE);
                    holder.count.setText(msgCount);
                }
                break;
            }
            case 8: {
                holder.icon.setImageResource(R.drawable.setting_icon );
                holder.name.setTextColor(Color.parseColor("#999999"));
                holder.icon2.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                break;
            }
        }


        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    private static class MenuItemHolder {
        ImageView icon;
        ImageView icon2;
        TextView name;
        TextView count;
    }
}
