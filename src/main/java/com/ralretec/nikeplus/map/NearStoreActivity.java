/*
 * Shows nearby stores on a map together with the user's position. onCreate builds the views and a
 * StoreService, then asks for coarse and fine location permission. Once permission is granted it
 * checks GPS, possibly sending the user to location settings first, then reads a location and
 * requests the store list. When the list arrives, markers are placed once the map is ready, and a
 * handler message re-reads the location three seconds later. That read repeats every three seconds
 * while canGetLocation is true and both coordinates are still zero. latitude, longitude,
 * mGoogleMap, circle and canGetLocation are shared state: location callbacks write them, and the
 * camera, circle and marker code read them.
 */
package com.ralretec.nikeplus.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.manager.GPAlertManager;
import com.ralretec.nikeplus.manager.NPPermissionManager;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.service.StoreService;
import com.ralretec.nikeplus.service.vo.StoreInfoResult;
import com.ralretec.nikeplus.utils.Logger;

import java.util.ArrayList;

public class NearStoreActivity extends FragmentActivity implements View.OnClickListener, LocationListener {

    /**
     * Message code handled by mMapHandler to run getMyLocation. The close and navigation buttons
     * and onDestroy remove pending copies so no read runs after the screen is left.
     */
    static final int GET_LOCATION           = 2;
    /**
     * Used only by getLocation's requestLocationUpdates calls; getMyLocation registers with 1 ms
     * and 1 m instead.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;		// 10m당 한번씩 위치 업데이트
    /**
     * 1000 * 60 * 1 = 60000 ms between updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;		// 1분당 한번씩 위치 업데이트

    protected static final int DIALOG_ALERT_FAILED      = 0;
    protected static final int DIALOG_ALERT             = 10;

    protected StoreService service;
	private ImageButton closeBtn;
    private LinearLayout detailBtn;
    private LinearLayout memberBtn;
	
    private GoogleMap mGoogleMap;
	private Context mContext;
	/**
	 * Set to true by getLocation as soon as GPS or network is enabled, even when no fix exists
	 * yet, and never reset in this class. It decides whether setMarker jumps to the fixed default
	 * view and whether getMyLocation centres on the user and retries.
	 */
	private Boolean canGetLocation = false;

	/**
	 * Both coordinates at 0 are treated as "no fix yet" by getMyLocation and moveMyLocation.
	 */
	private double latitude;	// 위도
    private double longitude;	// 경도
    
    /**
     * Holds the last non-null list delivered to dataListener.
     */
    StoreInfoResult[] storeInfoResult = null;
    
    /**
     * Created once by getMyLocation or moveMyLocation and then reused, so repeated calls do not
     * stack circles.
     */
    private Circle circle = null;
    
    SupportMapFragment mapFragment;

    private Boolean isGPSEnabled;
    private Boolean isNetworkEnabled;
    private LocationManager locationManager;
    private String provider;
    
    /**
     * Runs getMyLocation when a GET_LOCATION message is due; messages are posted with a 3000 ms
     * delay from dataListener and from getMyLocation's retry.
     */
    Handler mMapHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_LOCATION:
                {
                    getMyLocation();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("KOH", "NearStoreActivity onCreate");

        // Kept as a Context but cast back to Activity for the isFinishing checks before dialogs
        // are shown.
        mContext = this;
		
		// Must run before the permission check because both permission callbacks call
		// service.storeInfo.
		setViews();

		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Assigned before the permission request because grantNextPermission reads it as soon as
        // permission is granted.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // TedPermission requests both location permissions and reports the outcome to
        // permissionListener.
        new TedPermission(mContext)
                .setPermissionListener(permissionListener)
					.setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            grantNextPermission();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            // On the first denial only the flag is stored. On later denials the user is prompted
            // toward the app settings, and stores are requested without a location.
            if(NPPreferenceManager.sharedManager(mContext).getLocationAsk()){
                askLocationPermission();
                service.storeInfo("");
            }
            else{
                NPPreferenceManager.sharedManager(mContext).setLocationAsk(true);
            }
        }
    };

    /**
     * Reads GPS state and then either fetches location and stores at once or shows a dialog first.
     */
    private void grantNextPermission()
    {
        Logger.d("KOH", "NearStoreActivity grantNextPermission");
        try {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With GPS off, "취소" or back-dismiss both read the location and request stores right
            // away. "설정" opens the system location settings with request code 0, which
            // onActivityResult handles.
            if(isGPSEnabled == null || !isGPSEnabled) {
                // Skips the dialog when the activity is already closing, since it could not be
                // shown on a finishing window.
                if(mContext != null && !((Activity) mContext) .isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("GPS 설정")
                            .setMessage("이 서비스를 이용하시려면 GPS설정이 필요합니다.")
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getMyLocation();
                                    service.storeInfo("");
                                }
                            })
                            .setNeutralButton("설정", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request code 0 is matched in onActivityResult, which
                                    // requests stores; their arrival then schedules the location
                                    // read.
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    getMyLocation();
                                    service.storeInfo("");
                                }
                            })
                            .show();
                }
            } else {
                // GPS 설정이 on 인 경우 내 위치정보를 가져온다.
                Logger.i("sneeke", "getMyLocation");
                getMyLocation();
                service.storeInfo("");
            }
        } catch (Exception e){
            // An exception here is only printed, so neither a location read nor a store request
            // happens on this path.
            e.printStackTrace();
            Logger.i("sneeke", "getMyLocation catch");
        }
    }

    /**
     * Shows an alert whose OK button opens the app's details screen through NPPermissionManager so
     * location permission can be granted there.
     */
    private void askLocationPermission(){
        GPAlertManager.sharedManager().showAlertWithTitle(mContext,
                getResources().getString(R.string.location_permission_title),
                getResources().getString(R.string.location_permission_message),
                getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NPPermissionManager.sharedManager().startInstalledAppDetailsActivity(mContext);
                    }
                },
                getResources().getString(R.string.dialog_cancel_btn));
    }

    private void setViews() {
        setContentView(R.layout.activity_nearstore_map);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Store results come back through dataListener, which must therefore be set before any
        // storeInfo call.
        this.service = new StoreService(this);
        this.service.setEventListener(this.dataListener);

        this.closeBtn = (ImageButton) findViewById(R.id.close);
        this.closeBtn.setOnClickListener(this);

        this.detailBtn = (LinearLayout) findViewById(R.id.detail_btn);
        this.detailBtn.setOnClickListener(this);

        this.memberBtn = (LinearLayout) findViewById(R.id.member_btn);
        this.memberBtn.setOnClickListener(this);
    }

    /**
     * Code 0 follows the location settings screen and requests stores. Code 1231 re-runs
     * grantNextPermission only if fine location is now granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("KOH", "onActivityResult : " + requestCode + " / " + resultCode + " / " + data);
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case 0:
                service.storeInfo("");
            break;
            case 1231:
                if(NPPermissionManager.sharedManager().getPermissionStatus(mContext, Manifest.permission.ACCESS_FINE_LOCATION)){
                    grantNextPermission();
                }
                break;

        }
    }

	/**
	 * If the map is not ready yet, markers are added in the getMapAsync callback after mGoogleMap
	 * is stored; otherwise they are added at once.
	 */
	private void setStoreMarker (final StoreInfoResult[] arr) {
			Logger.d("KOH", "setStoreMarker : " + arr.toString());

			if(mGoogleMap == null) {
				mapFragment.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						mGoogleMap = googleMap;
						setMarker(arr);
					}
				});
			} else {
				setMarker(arr);
			}
        }

    /**
     * Requires a non-null mGoogleMap, which setStoreMarker guarantees before calling.
     */
    private void setMarker(StoreInfoResult[] arr){
		Logger.d("KOH", "NearStoreActivity setMarker : " + arr);
        // Enables the my-location layer and moves to the known position before the markers are
        // added.
        setUpMap();
		new LatLng(0, 0);

			for(int i=0; i<arr.length; i++) {
				StoreInfoResult result = arr[i];
				Logger.i("setStoreMarket", result.storeName);
				if(result != null) {
					String title 			= result.storeName;

					// mapXposVal is read as latitude and mapYposVal as longitude; a non-numeric
					// value throws NumberFormatException.
					double lat  	= Double.parseDouble(result.mapXposVal);
					double lng 		= Double.parseDouble(result.mapYposVal);
					LatLng position = new LatLng(lat, lng);

					MarkerOptions optFirst = new MarkerOptions();
					optFirst.position(position);
					// Title is name and phone joined by three spaces; the address goes in the
					// snippet.
					optFirst.title(title + "   " + result.tel);
					optFirst.snippet(result.postAddress);

					// The map shows one info window at a time, so each call replaces the previous
					// one and the last store's window stays open.
					mGoogleMap.addMarker(optFirst).showInfoWindow();
				}
			}

        Logger.i("canGetLocation", "canGetLocation : " + canGetLocation);
        // Until a provider has been found enabled, the camera goes to a fixed position at zoom 15
        // instead of the user's.
        if(!canGetLocation) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.499988, 127.036521), 15f));		// 초기화면만
        }
	}

	@SuppressLint("NewApi")
	private void getMyLocation() {
		Logger.d("KOH", "NearStoreActivity getMyLocation");

		locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		// With empty Criteria and enabledOnly true, this returns an enabled provider's name or
		// null when none is enabled.
		provider = locationManager.getBestProvider(criteria, true);

		// With no enabled provider nothing is read; the retry at the end still fires if
		// canGetLocation was set by an earlier call.
		if(provider == null) 	{
			Logger.d("KOH", "provider == null : " + latitude + ", " + longitude);
			if(mContext != null && !((Activity) mContext).isFinishing()) {
			}
		}
		else {
			Logger.d("KOH", "provider != null : " + latitude + ", " + longitude);
			// getLocation also writes latitude, longitude and canGetLocation as side effects.
			Location lastKnownLocation = getLocation();
			if (lastKnownLocation != null) {
				// requestLocationUpdates throws SecurityException without either permission, so
				// the method returns before registering.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
						.PERMISSION_GRANTED) {
					return;
				}

				// Registers for frequent updates that feed onLocationChanged, which only
				// overwrites latitude and longitude.
				locationManager.requestLocationUpdates(provider, 1, 1, this);

				setUpMapIfNeeded();

				latitude = lastKnownLocation.getLatitude();
				longitude = lastKnownLocation.getLongitude();

				Logger.d("KOH", "lastKnownLocation != null : " + latitude + ", " + longitude);
				if (canGetLocation) {
					Logger.d("KOH", "lastKnownLocation != canGetLocation : " + latitude + ", " + longitude);

					if (latitude != 0 && longitude != 0) {
						if (mGoogleMap != null) {
							mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14f));
						}

						Logger.d("KOH", "circle");
						// Drawn only once and only when the map is ready; the radius is in metres.
						if (circle == null && mGoogleMap != null) {
							circle = mGoogleMap.addCircle(new CircleOptions()
									.center(new LatLng(latitude, longitude))
									.radius(1000)
									.strokeColor(Color.argb(127, 0, 150, 255))
									.strokeWidth(3f)
									.fillColor(Color.argb(20, 0, 150, 255)));
							circle.setVisible(true);
							circle.setCenter(new LatLng(latitude, longitude));
						}

						Display display = getWindowManager().getDefaultDisplay();

						// If getSize throws, the fallback takes the width from the older getWidth
						// call.
						try {
							Point size = new Point();
							display.getSize(size);
							int width = size.x;
							int height = size.y;
							calculateZoomLevel(width);
						} catch (Exception ex) {
							ex.printStackTrace();
							int width = display.getWidth();
							calculateZoomLevel(width);
						}
					}

					Logger.d("KOH", "canGetLocation");
				}
			}
		}

		Logger.d("KOH", "내 위치 : " + latitude + ", " + longitude);
		// Example: a provider is enabled but both coordinates are 0, so another read is scheduled
		// 3000 ms later and repeats until a fix arrives or the message is removed.
		if(canGetLocation && (latitude == 0 && longitude == 0)) {
			mMapHandler.sendEmptyMessageDelayed(GET_LOCATION, 3000);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void moveMyLocation() {
		if(latitude != 0 && longitude != 0) {
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),14f));

			Logger.d("KOH","circle");
			// Unlike getMyLocation, this re-centres an existing circle on every call rather than
			// only when it is first created.
			if (circle == null) {
				circle = mGoogleMap.addCircle(new CircleOptions()
						.center(new LatLng(latitude, longitude))
						.radius(1000)
						.strokeColor(Color.argb(127, 0, 150, 255))
						.strokeWidth(3f)
						.fillColor(Color.argb(20, 0, 150, 255)));
			}
			circle.setVisible(true);
			circle.setCenter(new LatLng(latitude, longitude));

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();

			display.getSize(size);
			int width = size.x;
			int height = size.y;

			calculateZoomLevel(width);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The screen is gone: no more location checks or updates for it.
		mMapHandler.removeMessages(GET_LOCATION);
		// Unregisters this listener from every provider it was registered with by getLocation and
		// getMyLocation.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * A non-null result is stored, placed as markers, and followed by a location read 3 seconds
	 * later. A null result or a fault only logs.
	 */
	protected StoreService.EventListener dataListener = new StoreService.EventListener() {
        @Override
        public void storeInfo_onResult(StoreInfoResult[] result) {
				Logger.i("KOH", "StoreService " + result);
                if(result != null) {
					storeInfoResult = result;
					NearStoreActivity.this.setStoreMarker(NearStoreActivity.this.storeInfoResult);

				// 3초 뒤 내 위치 확인
					mMapHandler.sendEmptyMessageDelayed(GET_LOCATION, 3000);
			}
        }

        @Override
        public void storeInfo_onFault() {
			Logger.i("KOH", "StoreService failed ");
        }
    };

    /**
     * Tries the network provider first and falls back to GPS only when no network fix was
     * returned. It registers for updates on whichever it tries and returns the last-known
     * location, or null. Example: network enabled with no last fix and GPS enabled gives a GPS
     * registration and returns the GPS last fix.
     */
    public Location getLocation() {
		Logger.d("KOH", "NearStoreActivity getLocation");

        Location location = null;
        try {
			Logger.d("KOH", "getLocation");
            isGPSEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if(isGPSEnabled || isNetworkEnabled) {
				Logger.d("KOH", "canGetLocation == true");

                canGetLocation = true;
                if(isNetworkEnabled) {
					Logger.d("KOH", "isNetworkEnabled == true");
                    
                    // Returns null here after canGetLocation has already been set to true.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

					Logger.d("KOH", "Network Enabled");
					if (locationManager != null) {
						Logger.d("KOH", "locationManager != null");
                        location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						
						if(location != null) {
							Logger.d("KOH", "location != null");
                            this.latitude = location.getLatitude();
                            this.longitude = location.getLongitude();
                        }
                    }
                }
                
                if (isGPSEnabled) {
                	Logger.d("KOH", "isGPSEnabled == true");
					if (location == null) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
						Logger.d("KOH", "GPS Enabled");

						if (locationManager != null) {
							Logger.d("KOH", "locationManager != null");
							location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								Logger.d("KOH", "location != null");
								this.latitude = location.getLatitude();
								this.longitude = location.getLongitude();
							}
						}
					}
                }
            }
        } catch (Exception e) {
            // On an exception the location found so far, possibly null, is returned.
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Parses coordinates the same way as setMarker and returns obj when the Calc distance is at
     * most 1000, otherwise null.
     */
    private StoreInfoResult getNearStore(StoreInfoResult obj) {
    	double x = Double.valueOf(obj.mapXposVal);
    	double y = Double.valueOf(obj.mapYposVal);
    	
    	if(Calc(latitude, longitude, x, y) <= 1000) {
    		return obj;
    	}else {
    		return null;
    	}
    }

	/* 경도 위도 간 거리 계산하기 */
	public static double Calc(double Lat1, double Long1, double Lat2, double Long2) {
        // Haversine formula: degrees become radians, a is sin²(dLat/2) + cos·cos·sin²(dLong/2),
        // and c is the central angle. Example: two points 1 degree of latitude apart on one
        // meridian give c ≈ 0.017453, so the result is ≈ 6376.5 × 0.017453 ≈ 111.3 km.
        double dLat1InRad = Lat1 * (Math.PI / 180);
        double dLong1InRad = Long1 * (Math.PI / 180);
        double dLat2InRad = Lat2 * (Math.PI / 180);
        double dLong2InRad = Long2 * (Math.PI / 180);
 
        double dLongitude = dLong2InRad - dLong1InRad;
        double dLatitude = dLat2InRad - dLat1InRad;
 
        double a = Math.pow(Math.sin(dLatitude / 2), 2)
                + Math.cos(dLat1InRad) * Math.cos(dLat2InRad)
                * Math.pow(Math.sin(dLongitude / 2), 2);
 
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
 
        double kEarthRadiusKms = 6376.5; /*단위 KM*/
        double dDistance = kEarthRadiusKms * c;
 
        return dDistance;
    }
	
   /**
    * Starts from 40075004 / 256 ≈ 156543 metres per pixel at level 1 and halves it until the
    * screen width spans at most 2000 m. Example: width 1080 starts at ≈ 169,066,000 m, needs 17
    * halvings to reach ≈ 1290 m, and gives level 18. Width 0 returns 1.
    */
   private int calculateZoomLevel(int screenWidth) {
        int zoomLevel = 1;
        double equatorLength = 40075004; // in meters
        double widthInPixels = screenWidth;
        double metersPerPixel = equatorLength / 256;
        int zoomLevelCnt = 1;
        
    	while ((metersPerPixel * widthInPixels) > 2000) {
    		metersPerPixel /= 2;
    		++zoomLevelCnt;
    	}
        
    	Logger.i("ADNAN", "zoom level = " + zoomLevelCnt);
    	zoomLevel = zoomLevelCnt;
    	
    	return zoomLevel;
    }

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Only requests the map when none is held; the callback stores it and runs setUpMap.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mGoogleMap == null) {
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mGoogleMap = googleMap;
					if (mGoogleMap != null) {
						setUpMap();
					}
				}
			});
		}
	}

	/**
	 * Requires mGoogleMap to be set. With either permission it turns on the my-location layer and
	 * moves the camera and circle to the stored position.
	 */
	private void setUpMap(){
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager
				.PERMISSION_GRANTED) {
			mGoogleMap.setMyLocationEnabled(true);
			mGoogleMap.getMyLocation();
			moveMyLocation();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.close:
				mMapHandler.removeMessages(GET_LOCATION);
				finish();
				break;
			case R.id.detail_btn: {
				Intent intent = new Intent(this, DetailStoreActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				mMapHandler.removeMessages(GET_LOCATION);
				finish();
				break;
			}
			case R.id.member_btn: {
				Intent intent2 = new Intent(this, MemberStoreActivity.class);
				startActivity(intent2);
				overridePendingTransition(0, 0);
				mMapHandler.removeMessages(GET_LOCATION);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {

			// CookieSyncManager.getInstance throws IllegalStateException when no instance was
			// created, so the error is caught and printed; onPause stops the sync started here.
			CookieSyncManager.getInstance().startSync();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {

			CookieSyncManager.getInstance().stopSync();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
