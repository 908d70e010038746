/*
 * Lets the user type a 12-digit barcode, one digit per field, and turns it into a product-page
 * link. A shared TextWatcher moves focus forward as digits arrive, and dispatchKeyEvent moves
 * focus back on Delete in an empty field. A Done action from any field joins the fields and passes
 * the string to BarcodeService.searchBarcode. dataListener turns a found item into a URL returned
 * as the activity result, and shows an alert dialog when nothing is found or the search fails. The
 * camera button instead returns a fixed marker value as the result.
 */
package com.ralretec.nikeplus.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretec.nikeplus.BaseActivity;
import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.service.BarcodeService;
import com.ralretec.nikeplus.service.vo.SearchBarcodeResult;
import com.ralretec.nikeplus.utils.Logger;

import org.apache.commons.lang.StringUtils;

public class InputBarcodeActivity extends BaseActivity implements View.OnClickListener {

	protected static final int DIALOG_ALERT_FAILED = 0;

	protected static final int DIALOG_ALERT = 10;

	/**
	 * Result extras: EXTRA_SCAN_RESULT holds either a product URL or the EXTRA_SCAN_RESULT_CODE
	 * marker, and EXTRA_SCAN_RESULT_FORMAT holds the format passed to dispatchScanResult.
	 */
	public final static String EXTRA_SCAN_RESULT = "SCAN_RESULT";
	public final static String EXTRA_SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
	public final static String EXTRA_SCAN_RESULT_CODE = "scan_code";
	public final static String EXTRA_SCAN_RESULT_USER_INPUT_CODE = "user_input_code";

	Context mContext;
	protected BarcodeService service;

	private ImageButton closeBtn;
	private LinearLayout cameraBtn;
	private EditText et1;
	private EditText et2;
	private EditText et3;
	private EditText et4;
	private EditText et5;
	private EditText et6;
	private EditText et7;
	private EditText et8;
	private EditText et9;
	private EditText et10;
	private EditText et11;
	private EditText et12;
	private TextWatcher watcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_barcode);

		mContext = this;
		// The listener is registered here, before any field can trigger requestService.
		service = new BarcodeService(mContext);
		service.setEventListener(dataListener);

		closeBtn = (ImageButton) findViewById(R.id.close);
		closeBtn.setOnClickListener(this);
		cameraBtn = (LinearLayout) findViewById(R.id.camera_btn);
		cameraBtn.setOnClickListener(this);
		et1 = (EditText) findViewById(R.id.edit1);
		et2 = (EditText) findViewById(R.id.edit2);
		et3 = (EditText) findViewById(R.id.edit3);
		et4 = (EditText) findViewById(R.id.edit4);
		et5 = (EditText) findViewById(R.id.edit5);
		et6 = (EditText) findViewById(R.id.edit6);
		et7 = (EditText) findViewById(R.id.edit7);
		et8 = (EditText) findViewById(R.id.edit8);
		et9 = (EditText) findViewById(R.id.edit9);
		et10 = (EditText) findViewById(R.id.edit10);
		et11 = (EditText) findViewById(R.id.edit11);
		et12 = (EditText) findViewById(R.id.edit12);

		// Focus starts in the first field, so the first digit typed goes into field 1.
		et1.requestFocus();
		setTextWatcher();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				finish();
				break;
			// Returns RESULT_OK with the constant EXTRA_SCAN_RESULT_CODE rather than a URL, so the
			// caller can tell a camera request apart from a found product.
			case R.id.camera_btn:
				Intent data = new Intent();
				data.putExtra(EXTRA_SCAN_RESULT, EXTRA_SCAN_RESULT_CODE);
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
		}
	}

	private void setTextWatcher() {
		// Moves focus to the next field as soon as the current one receives a digit.
		watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One watcher is shared by every field, so the branch is chosen by which field has
				// focus, not by the text s. A field that is still empty after a change, such as
				// one just cleared, keeps focus.
				if (et1.isFocused()) {
					if (!"".equals(et1.getText().toString())) {
						Logger.d("Barcode", "et1 : " + et1.getText().toString());
						et2.requestFocus();
					}
				} else if (et2.isFocused()) {
					if (!"".equals(et2.getText().toString())) {
						et3.requestFocus();
					}
				} else if (et3.isFocused()) {
					if (!"".equals(et3.getText().toString())) {
						et4.requestFocus();
					}
				} else if (et4.isFocused()) {
					if (!"".equals(et4.getText().toString())) {
						et5.requestFocus();
					}
				} else if (et5.isFocused()) {
					if (!"".equals(et5.getText().toString())) {
						et6.requestFocus();
					}
				} else if (et6.isFocused()) {
					if (!"".equals(et6.getText().toString())) {
						et7.requestFocus();
					}
				} else if (et7.isFocused()) {
					if (!"".equals(et7.getText().toString())) {
						et8.requestFocus();
					}
				} else if (et8.isFocused()) {
					if (!"".equals(et8.getText().toString())) {
						et9.requestFocus();
					}
				} else if (et9.isFocused()) {
					if (!"".equals(et9.getText().toString())) {
						et10.requestFocus();
					}
				} else if (et10.isFocused()) {
					if (!"".equals(et10.getText().toString())) {
						et11.requestFocus();
					}
				} else if (et11.isFocused()) {
					if (!"".equals(et11.getText().toString())) {
						et12.requestFocus();
					}
				} else if (et12.isFocused()) {
					if (!"".equals(et12.getText().toString())) {
						Logger.d("Barcode", "et12 : " + et12.getText().toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logger.d("Barcode", "before 1 " + "".equals(et12.getText().toString()));
			}

			@Override
			public void afterTextChanged(Editable s) {
				Logger.d("Barcode", "after 1 " + "".equals(et12.getText().toString()));
			}
		};
		// Field 12 gets no watcher, because there is no next field to move to.
		et1.addTextChangedListener(watcher);
		et2.addTextChangedListener(watcher);
		et3.addTextChangedListener(watcher);
		et4.addTextChangedListener(watcher);
		et5.addTextChangedListener(watcher);
		et6.addTextChangedListener(watcher);
		et7.addTextChangedListener(watcher);
		et8.addTextChangedListener(watcher);
		et9.addTextChangedListener(watcher);
		et10.addTextChangedListener(watcher);
		et11.addTextChangedListener(watcher);

		// Each listener returns true for every action, not only Done, so the keyboard's default
		// handling is always consumed.
		et1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et6.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et7.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et8.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et9.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et10.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et11.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
		et12.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestService();
				}
				return true;
			}
		});
	}

	private void requestService() {
		// Empty fields add nothing, so gaps shift later digits left. For example, "8","8","0", an
		// empty field 4 and "1" in field 5 give "8801". The outcome is handled by dataListener,
		// which onCreate registered.
		String content = et1.getText().toString() + et2.getText().toString() + et3.getText().toString()
				+ et4.getText().toString() + et5.getText().toString() + et6.getText().toString() + et7.getText().toString()
				+ et8.getText().toString() + et9.getText().toString() + et10.getText().toString() + et11.getText().toString()
				+ et12.getText().toString();

		Logger.d("Barcode", "content : " + content);
		service.searchBarcode(content);
	}

	protected BarcodeService.EventListener dataListener = new BarcodeService.EventListener() {

		@Override
		public void searchBarcode_onResult(SearchBarcodeResult result) {
			Logger.i("Barcode", "dataservice barcode " + result);

			// A null result means no product matched. The dialog bundle has a message but no
			// title, so onCreateDialog shows it untitled.
			if (result == null) {
				Bundle data = new Bundle();
				data.putString("message", getResources().getString(R.string.search_barcode_not_found_message));
				removeDialog(DIALOG_ALERT);
				showDialog(DIALOG_ALERT, data);
			} else
				dispatchScanResult(Constant.getlotteM_webName() + "/mobile/goods/showGoodsDetail.lecs?goodsNo=" + result.goodsNo
						+ "&optionValueCode=" + result.optValCd, "barcode");
		}

		@Override
		public void searchBarcode_onFault() {
			Logger.i("Barcode", "dataservice barcode failed ");

			Bundle data = new Bundle();
			data.putString("title", getResources().getString(R.string.search_capture_failed_title));
			data.putString("message", getResources().getString(R.string.search_barcode_failed_message));

			// The failure dialog is only shown while the activity is not finishing.
			if (!((Activity) mContext).isFinishing()) {
				removeDialog(DIALOG_ALERT);
				showDialog(DIALOG_ALERT, data);
			}
		}
	};

	/**
	 * The Activity creates each managed dialog once per id and reuses it, so each DIALOG_ALERT is
	 * removed before it is shown and built again with its own title and message.
	 */
	protected Dialog onCreateDialog(int id, Bundle data) {
		// With no context or a finishing activity, no dialog is built and the base class decides.
		if (mContext == null || ((Activity) mContext).isFinishing())
			return super.onCreateDialog(id, data);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		switch (id) {
			// DIALOG_ALERT_FAILED builds nothing and falls through to the base class.
			case DIALOG_ALERT_FAILED:

				break;
			case DIALOG_ALERT:
				String title = data.getString("title");
				String message = data.getString("message");

				// The title is optional. The not-found case passes only a message, while the
				// failure case passes both.
				if (!StringUtils.isEmpty(title))
					builder.setTitle(title);

				builder.setMessage(message);
				// The button's handler does nothing, so pressing it only closes the dialog.
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				return builder.create();
		}
		return super.onCreateDialog(id, data);
	}

	protected void dispatchScanResult(String contents, String format) {

		Logger.i("Barcode", "Barcode dispatchScanResult " + contents);
		// A null or empty link becomes "", so the caller never receives null in EXTRA_SCAN_RESULT.
		final String codeResult = StringUtils.isEmpty(contents) ? "" : contents;

		final Intent data = new Intent();
		data.putExtra(EXTRA_SCAN_RESULT, codeResult);
		data.putExtra(EXTRA_SCAN_RESULT_FORMAT, format);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d("Barcode", "onKeyDown" + keyCode);
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (keyCode) {
					// Back finishes the activity here, and the event is still passed to the base
					// class afterward.
					case KeyEvent.KEYCODE_BACK:
						finish();
						break;
				}
				break;
			case KeyEvent.ACTION_UP:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.d("Barcode", "dispatch " + event.toString());

		// This runs on key press, before the focused field takes the key. A field that holds a digit
		// keeps Delete for that digit; Delete in an empty field 2 to 12 moves back one field and
		// clears it. Field 1 has no case, so Delete there only edits field 1.
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DEL:
						View v = getCurrentFocus();
						if (v instanceof EditText && ((EditText) v).length() > 0) break;
						// setText("") fires the shared watcher, but the focused field is now
						// empty, so the watcher leaves focus where it is.
						switch (v.getId()) {
							case R.id.edit2:
								et1.requestFocus();
								et1.setText("");
								break;
							case R.id.edit3:
								et2.requestFocus();
								et2.setText("");
								break;
							case R.id.edit4:
								et3.requestFocus();
								et3.setText("");
								break;
							case R.id.edit5:
								et4.requestFocus();
								et4.setText("");
								break;
							case R.id.edit6:
								et5.requestFocus();
								et5.setText("");
								break;
							case R.id.edit7:
								et6.requestFocus();
								et6.setText("");
								break;
							case R.id.edit8:
								et7.requestFocus();
								et7.setText("");
								break;
							case R.id.edit9:
								et8.requestFocus();
								et8.setText("");
								break;
							case R.id.edit10:
								et9.requestFocus();
								et9.setText("");
								break;
							case R.id.edit11:
								et10.requestFocus();
								et10.setText("");
								break;
							case R.id.edit12:
								et11.requestFocus();
								et11.setText("");
								break;
						}
						break;
				}
				break;
		}
		// The Delete still reaches the newly focused field, which is already empty, so no further
		// character is removed.
		return super.dispatchKeyEvent(event);
	}

}
