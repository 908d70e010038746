/*
 * Runs a store search screen where the user finds stores either by region, through a city spinner
 * and a district spinner, or by a typed store name. On creation it asks PostService for the city
 * list; postListener fills the first spinner, and picking a city asks for that city's districts,
 * which refill the second spinner. The search button, depending on which radio button is checked,
 * calls StoreService by district or by name. storeListener stores the reply in the static
 * listStore and calls setUI, which swaps the search form for a result count and list. Tapping a
 * row opens SingleStoreActivity for that store.
 */
package com.ralretec.nikeplus.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralretec.nikeplus.BaseActivity;
import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.SoftKeyboardDectectorView;
import com.ralretec.nikeplus.service.PostService;
import com.ralretec.nikeplus.service.StoreService;
import com.ralretec.nikeplus.service.vo.PostCityResult;
import com.ralretec.nikeplus.service.vo.PostDongResult;
import com.ralretec.nikeplus.service.vo.StoreInfoResult;
import com.ralretec.nikeplus.utils.Logger;

import java.util.ArrayList;

/**
 * One instance handles button clicks, list row taps and spinner selections, telling the sources
 * apart by view id.
 */
public class DetailStoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	protected PostService postService;
	protected StoreService storeService;

	private ImageButton closeBtn;
	private LinearLayout detailBtn;
	private LinearLayout nearstoreBtn;
	private LinearLayout memberBtn;
	private ImageButton searchBtn;
	private ListView storelist;
	private LinearLayout wrap;
	private LinearLayout btn_layout;
	private LinearLayout title_wrap;

	private RadioButton radio2;
	private RadioGroup radioGroup2;
	private RadioButton radio1;
	private RadioGroup radioGroup1;
	private TextView detail_title;

	private LinearLayout search_wrap;
	private ScrollView scrollView1;
	private LinearLayout nostore;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, each carrying its message in
	 * the Bundle.
	 */
	protected static final int DIALOG_ALERT_DONG = 0;
	protected static final int DIALOG_ALERT_STORE = 10;

	ArrayList<String> citylist;
	ArrayList<String> donglist;

	/**
	 * Static, so it holds the most recently created instance of this screen; onCreateDialog checks
	 * it before building a dialog.
	 */
	public static Context mContext;
	/**
	 * Both start empty and are updated from the spinners in onItemSelected; selectedGugun is the
	 * key sent for a region search.
	 */
	String selectedCity = "";
	String selectedGugun = "";

	EditText storeName;

	private ArrayList<StoreInfoResult> arrStore;
	private StoreListAdapter storeListAdapter;

	/**
	 * Static and replaced by each non-null search reply; setUI reads it to rebuild the list.
	 */
	public static StoreInfoResult[] listStore;

	protected static final int REQUEST_STORE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actList.add(this);
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_detail_map);

		postService = new PostService(this);
		postService.setEventListener(postListener);

		storeService = new StoreService(this);
		storeService.setEventListener(storeListener);

		closeBtn = (ImageButton)findViewById(R.id.close);
		closeBtn.setOnClickListener(this);

		nearstoreBtn = (LinearLayout)findViewById(R.id.nearstore_btn);
		nearstoreBtn.setOnClickListener(this);

		memberBtn = (LinearLayout)findViewById(R.id.member_btn);
		memberBtn.setOnClickListener(this);

		detailBtn = (LinearLayout)findViewById(R.id.detail_btn);
		detailBtn.setOnClickListener(this);

		storelist = (ListView)findViewById(R.id.store_list);
		storelist.setOnItemClickListener(this);
		storelist.setDivider(null);
		searchBtn = (ImageButton)findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);

		wrap = (LinearLayout)findViewById(R.id.wrap);
		btn_layout = (LinearLayout)findViewById(R.id.btn_layout);
		title_wrap = (LinearLayout)findViewById(R.id.title_wrap);
		detail_title= (TextView)findViewById(R.id.detail_title);

		radioGroup1 = (RadioGroup)findViewById(R.id.radiogroup1);
		radioGroup2 = (RadioGroup)findViewById(R.id.radiogroup2);

		radio1 = (RadioButton)findViewById(R.id.radio1);
		radio1.setOnClickListener(this);

		radio2 = (RadioButton)findViewById(R.id.radio2);
		radio2.setOnClickListener(this);

		// Initial city request; the reply arrives in postCityData_onResult. The same call with a
		// city name and "1" is how onItemSelected fetches districts.
		postService.postData("0", "", "0");

		storeName = (EditText)findViewById(R.id.store_name);
		storeName.setOnKeyListener(new EditMessageOnKeyListener());

		search_wrap=(LinearLayout)findViewById(R.id.search_wrap);
		scrollView1=(ScrollView)findViewById(R.id.scrollView1);
		// Must run after scrollView1 and storeName are found, because the keyboard listener it
		// installs uses both.
		assignSoftkeyListeners();

		nostore=(LinearLayout)findViewById(R.id.nostore);
	}

	/**
	 * Closes the soft keyboard through storeName's window token once a search has been started.
	 */
	private void hideKeyboard(){
		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( storeName.getWindowToken(), 0);
	}

	/**
	 * Index 0 is a placeholder label, so spinner positions are shifted by one from the result
	 * array: with 3 cities the spinner has 4 entries and position 2 shows al[1].
	 */
	private void setSpinner1(PostCityResult[] al){
		citylist = new ArrayList<String>();
		citylist.add("시/도");
		for(int i = 0;i<al.length;i++){
			citylist.add(al[i].sidoName);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, citylist);
		Spinner sp = (Spinner)findViewById(R.id.spinner1);
		adapter.notifyDataSetChanged();
		sp.setAdapter(adapter);
		// Selections go to onItemSelected, which dispatches on the spinner's id.
		sp.setOnItemSelectedListener(this);
	}

	/**
	 * Each call replaces the district list, with a placeholder at index 0 that the search button
	 * treats as "no district chosen".
	 */
	private void setSpinner2(PostDongResult[] al){
		donglist = new ArrayList<String>();
		donglist.add("구/군");
		for(int i = 0;i<al.length;i++){
			donglist.add(al[i].gugunName);

		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, donglist);
		Spinner sp = (Spinner)findViewById(R.id.spinner2);
		adapter.notifyDataSetChanged();
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(this);
	}

	/**
	 * Null replies are ignored and faults are only logged, so the spinners keep whatever they
	 * showed before.
	 */
	protected PostService.EventListener postListener = new PostService.EventListener() {

		@Override
		public void postCityData_onResult(PostCityResult[] result) {
			Logger.i("KOH", "PostService " + result);
			if (result != null) {
				setSpinner1(result);
			}
		}
		@Override
		public void postDongData_onResult(PostDongResult[] result) {
			Logger.i("KOH", "PostService " + result);
			if (result != null) {
				setSpinner2(result);
			}
		}
		@Override
		public void postCityData_onFault() {
			Logger.i("KOH", "PostCityService failed ");
		}
		@Override
		public void postDongData_onFault() {
			Logger.i("KOH", "PostDongService failed ");
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()){
		case R.id.spinner1 :
			Logger.d("KOH", "spinner 1 : " + citylist.get(position));
			postService.postData("", citylist.get(position), "1");
			selectedCity = parent.getItemAtPosition(position).toString();
			break;
		case R.id.spinner2 :
			Logger.d("KOH", "spinner 2 : " + donglist.get(position));
			selectedGugun = parent.getItemAtPosition(position).toString();
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d("KOH", "position " + position);
		StoreInfoResult sr = arrStore.get(position);
		Intent intent = new Intent(this, SingleStoreActivity.class);
		intent.putExtra("title", sr.storeName + "  " + sr.tel);
		intent.putExtra("lat", sr.mapXposVal);
		intent.putExtra("lon", sr.mapYposVal);
		intent.putExtra("address", sr.postAddress);
		startActivity(intent);
	}

	/**
	 * Does nothing while listStore is null. Otherwise it copies the results into a new list and
	 * adapter and shows the count. For example, 5 results put "5" at the start of the title and
	 * hide nostore, while 0 results leave an empty list with nostore shown.
	 */
	private void setUI(){
		if(listStore != null){
			arrStore = new ArrayList<StoreInfoResult>();
			for(int i = 0;i<listStore.length;i++){
				StoreInfoResult sr = listStore [i];
				arrStore.add(sr);
			}
			storelist.setVisibility(View.VISIBLE);
			storeListAdapter = new StoreListAdapter(this, arrStore);
			storelist.setAdapter(storeListAdapter);
			detail_title.setText(listStore.length + "개의 매장이 검색되었습니다.");
			detail_title.invalidate();
			storeListAdapter.notifyDataSetChanged();
			storelist.invalidate();
			Logger.d("KOH", detail_title.getText() + "");

			search_wrap.setVisibility(View.GONE);
			title_wrap.setVisibility(View.VISIBLE);
			if(listStore.length>0){
				nostore.setVisibility(View.GONE);
			}else{
				nostore.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.close :
			finish();
			break;
		// Switching to a sibling screen starts it with no transition animation and finishes this
		// one, so the screens replace each other rather than stacking.
		case R.id.nearstore_btn :
			Intent intent = new Intent(this, NearStoreActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.member_btn :
			Intent intent2 = new Intent(this, MemberStoreActivity.class);
			startActivity(intent2);
			overridePendingTransition(0, 0);
			finish();
			break;
		// Returns from the result view to the search form.
		case R.id.detail_btn :
			search_wrap.setVisibility(View.VISIBLE);
			title_wrap.setVisibility(View.GONE);
			storelist.setVisibility(View.GONE);
			nostore.setVisibility(View.GONE);
			break;
		// The two radio buttons sit in separate groups, so each click clears the other group by
		// hand to keep only one search mode checked.
		case R.id.radio1 :
			Logger.d("KOH", "radio1 ");
			radioGroup2.clearCheck();
			radio1.setChecked(true);
			break;
		case R.id.radio2 :
			Logger.d("KOH", "radio2 ");
			radioGroup1.clearCheck();
			radio2.setChecked(true);
			break;
		case R.id.search_btn :
			String text="";

			Logger.d("KOH", "radio1 " + radio1.isChecked());
			Logger.d("KOH", "radio2 " + radio2.isChecked());

			// Region mode. A null selection leaves text empty; empty or placeholder text shows the
			// district alert, and the break leaves the switch without searching.
			if(radio1.isChecked()){
				Spinner spinner = (Spinner)findViewById(R.id.spinner2);

				if(spinner.getSelectedItem()!=null){
					text = spinner.getSelectedItem().toString();
				}

				if (text.equals("구/군") || text.equals("")){
					Bundle args = new Bundle();
					args.putString("message", getResources().getString(R.string.dong_alert));
					showDialog(DIALOG_ALERT_DONG, args);
					break;
				}else{
					// selectedGugun matches spinner2's current item because onItemSelected updates
					// it on every selection.
					storeService.storeInfo(selectedGugun);

					hideKeyboard();
				}
			}else if(radio2.isChecked()){
				requestStoreInfoByName();
				hideKeyboard();
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if(mContext!=null){
			if(!((Activity) mContext).isFinishing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				switch (id) {
				case DIALOG_ALERT_DONG:
					String message = args.getString("message");
					builder.setMessage(message);
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					return builder.create();
				case DIALOG_ALERT_STORE:
					String message2 = args.getString("message");
					builder.setMessage(message2);
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After the empty-name alert, focus goes back to the name field.
							storeName.requestFocus();
						}
					});
					return builder.create();
				default:
					break;
				}
			}
		}
		return super.onCreateDialog(id, args);
	}

	/**
	 * A non-null reply, even an empty array, replaces listStore and redraws; a fault is only
	 * logged and the display stays as it was.
	 */
	protected StoreService.EventListener storeListener = new StoreService.EventListener() {
		@Override
		public void storeInfo_onResult(StoreInfoResult[] result) {
			Logger.i("KOH", "StoreService " + result);
			if (result != null) {
				listStore = result;
				setUI();
			}
		}
		@Override
		public void storeInfo_onFault() {
			Logger.i("KOH", "StoreService failed ");
		}
	};

	private void requestStoreInfoByName(){
		Logger.d("KOH", "requestStoreInfoByName ");
		// Input that is blank after trimming shows the store alert; otherwise the text is sent
		// untrimmed.
		if(storeName.getText().toString().trim().equals("")){
			Bundle args = new Bundle();
			args.putString("message", getResources().getString(R.string.store_alert));
			showDialog(DIALOG_ALERT_STORE, args);
		}else{
			storeService.storeInfoByName(storeName.getText().toString());
		}
	}

	/**
	 * Attached to storeName in onCreate; keys other than Enter return false, so the EditText
	 * handles them normally.
	 */
	class EditMessageOnKeyListener implements View.OnKeyListener{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean processed = false;
			// Enter starts the name search once, on key up; returning true consumes both the down
			// and the up so the EditText does not handle it too.
			if(keyCode==KeyEvent.KEYCODE_ENTER){
				if(event.getAction()==KeyEvent.ACTION_UP){
					requestStoreInfoByName();
					hideKeyboard();
				}
				processed = true;
			}
			return processed;
		}
	}

	// 키보드
	public void assignSoftkeyListeners() {
		// Adds a full-size detector view on top of the content via addContentView to learn when
		// the soft keyboard appears or hides.
		SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(this);
		addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {

			@Override
			public void onShowSoftKeyboard() {
				Logger.e("KOH","키등장");
				// Posting defers the scroll to a later turn of the UI thread's queue, after the
				// keyboard-driven layout change, so scrolling to the bottom brings the name field
				// into view before it takes focus.
				scrollView1.post(new Runnable() {
					public void run() {
						scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
						storeName.requestFocus();
					}
				});
			}
		});

		softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				// Hiding the keyboard is only logged; the scroll position is left as it is.
				Logger.e("KOH","키 사라짐");
			}
		});
	}

}
