package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

/**
 * What every API request holds: the context, the SDK's preferences, the message DB and the API
 * manager that sends it.
 */
public class BaseRequest {
	protected Context mContext;
	protected Prefs mPrefs;
	protected PMSDB mDB;
	protected APIManager apiManager;

	public BaseRequest(Context context) {
		mContext = context;
		mPrefs = new Prefs(context);
		mDB = PMSDB.getInstance(context);
		apiManager = new APIManager(context);
	}
}
