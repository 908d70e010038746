/*
 * Shows the member stores as a list, each row with its own small map, sorted nearest-first once
 * the device position is known. onCreate wires the buttons and, if NPPermissionManager reports
 * fine location granted, reads a position through getMyLocation and getLocation. It then asks
 * StoreService for the stores; the result arrives in dataListener and is laid out by addLayout.
 * Each row's map is filled later by setStoreMarker, once that map is ready. latitude and longitude
 * are shared by the sort and the distance labels, and the first real fix in onLocationChanged
 * rebuilds every row.
 */
package com.ralretec.nikeplus.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.manager.NPPermissionManager;
import com.ralretec.nikeplus.service.StoreService;
import com.ralretec.nikeplus.service.vo.StoreInfoResult;
import com.ralretec.nikeplus.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MemberStoreActivity extends FragmentActivity implements View.OnClickListener , LocationListener {
	
	protected static final int MAP_VISIBLE = 1;
	
	protected static final int DIALOG_ALERT_FAILED = 0;
	/**
	 * Id that onCreateDialog turns into a one-button message alert; both store-result failures
	 * show it.
	 */
	protected static final int DIALOG_ALERT = 10;
	
	private LinearLayout list_layout;
	public Context mContext;
	
    private LinearLayout container;
    
    private LinearLayout nostore;
    
    ImageButton closeBtn;
    
    //지도표시 / 가까운 매장 표시
    private LinearLayout detailBtn, nearstoreBtn;
    
    /**
     * Set to true by getLocation when the GPS or network provider is enabled; setStoreMarker fills
     * a distance label only when it is true.
     */
    private Boolean canGetLocation = false;
    
    private LocationManager locationManager;
    /**
     * Parallel per-row lists, recreated on each addLayout: entry i holds row i's map container,
     * map fragment and distance label, in the same order as arrStore after sorting.
     */
    private ArrayList<FrameLayout> arrContainer = null;
    private ArrayList<SupportMapFragment> arrMapFragment = null;
    private ArrayList<TextView> arrDistance = null;
    
    /**
     * Current position in degrees; both at 0 means no fix yet, which addLayout, setStoreMarker and
     * onLocationChanged all test.
     */
    private double latitude;
    private double longitude;
    
    protected StoreService service;
    
    /**
     * Minimum movement in meters between the provider updates requested in getLocation.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES =  10;
   
    /**
     * 60000 ms, one minute: the minimum time between those updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; 
    
    /**
     * At most the first 100 stores of the last result, reordered in place when addLayout sorts by
     * distance.
     */
    private ArrayList<StoreInfoResult> arrStore;
    public static StoreInfoResult[] listStore;
	private String provider;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i("KOH","MemberStoreActivity onCreate");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_member_map);
		
		mContext = MemberStoreActivity.this;

		service = new StoreService(this);
		service.setEventListener(dataListener);
		
		closeBtn = (ImageButton)findViewById(R.id.close);
		closeBtn.setOnClickListener(this);		
		
		detailBtn = (LinearLayout)findViewById(R.id.detail_btn);
		detailBtn.setOnClickListener(this);
		
		nearstoreBtn = (LinearLayout)findViewById(R.id.nearstore_btn);
		nearstoreBtn.setOnClickListener(this);
		
		nostore = (LinearLayout)findViewById(R.id.nostore);
		
		list_layout = (LinearLayout)findViewById(R.id.list_layout);
		
		// getMyLocation sets the coordinates synchronously from a last-known fix, so the first
		// addLayout after the store request can already sort by them.
		if(NPPermissionManager.sharedManager().getPermissionStatus(mContext, Manifest.permission.ACCESS_FINE_LOCATION)){
			getMyLocation();
		}
		
		service.storeMemberInfo();
	}
	
    /**
     * Adds getTop of the view and of each ancestor until the parent is the root view, giving the
     * offset from the root; e.g. a view at top 20 inside a parent at top 100 whose parent is the
     * root gives 120.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }
    
	@Override
	public void finish() {
		super.finish();
	}
	
	protected StoreService.EventListener dataListener = new StoreService.EventListener() {
		@Override
		public void storeInfo_onResult(StoreInfoResult[] result) {

			Logger.i("KOH","StoreService " + result);
			// A null result counts as no stores found: the alert carries the not-found message and
			// the empty-state view is shown.
			if(result == null){

				Bundle bundle = new Bundle();
				bundle.putString("message", getResources().getString(R.string.search_store_not_found_message));
				
				showDialog(DIALOG_ALERT, bundle );
				nostore.setVisibility(View.VISIBLE);
			}else{
				arrStore = new ArrayList<StoreInfoResult>();
				
				// Caps the rows at 100: a result of 250 stores keeps only the first 100 in server
				// order, before any distance sort.
				int len = result.length;
				if(len > 100)
					len = 100;
				
				curLength = len;
				
				for(int i=0; i < len; i++){
					StoreInfoResult sr = result[i];
					
					arrStore.add(sr);
				}
				
				addLayout();
				
				// An empty array still reaches addLayout, which then builds no rows, so the
				// empty-state view is shown instead.
				if(arrStore.isEmpty()){
					nostore.setVisibility(View.VISIBLE);
				}else{
					nostore.setVisibility(View.GONE);
				}
			}
		}
		@Override
		public void storeInfo_onFault() {
			// On failure the same alert shows the failed message; rows already on screen are left
			// as they were.
			Logger.i("KOH","StoreService failed ");
			Bundle bundle = new Bundle();
			bundle.putString("message",getResources().getString(R.string.search_failed_message));
			
			showDialog(DIALOG_ALERT, bundle );
			nostore.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Takes kilometers and prints meters with one decimal, e.g. 0.4567 becomes "456.7m"; the
	 * decimal separator follows the default locale.
	 */
	private String getDistanceMeter(double value){
		String num = String.format("%.1f", value*1000);
		
		return num + "m";
	}
	
	/**
	 * Prints kilometers with one decimal, e.g. 1.234 becomes "1.2km".
	 */
	private String getDistanceKm(double value){
		String num = String.format("%.1f", value);
		
		return num + "km";
	}

	@Override
	public void onLocationChanged(Location location) {
		// With no earlier fix, the first fix clears and rebuilds all rows so they get sorted and
		// labelled with distances; later fixes only update the coordinates and leave the shown
		// order and labels unchanged.
		if(latitude == 0 && longitude == 0) {
			
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			
			removeLayout();
			addLayout();
		}
		else {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}
	/**
	 * The not-found and failure alerts: the message comes from the args of showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if(id == DIALOG_ALERT && !isFinishing()){
			return new AlertDialog.Builder(this).setMessage(args.getString("message")).setPositiveButton("확인", null).create();
		}
		return super.onCreateDialog(id, args);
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
	
	@Override
    public void onClick(View v) {
        // Close just finishes; the other two buttons open another store screen with no transition
        // animation and finish this one, so going back does not return here.
        switch (v.getId()) {
        case R.id.close:
    		finish();
            break;
        case R.id.nearstore_btn:
    		Intent intent = new Intent(this, NearStoreActivity.class);
    		startActivity(intent);
    		overridePendingTransition(0,0);
    		finish();
        	break;
        case R.id.detail_btn:
    		Intent intent2 = new Intent(this, DetailStoreActivity.class);
    		startActivity(intent2);
    		overridePendingTransition(0,0);
    		finish();
        	break;
       
        }
    }
	
	/**
	 * Runs from a row map's ready callback: it makes the map static, sends any tap to the
	 * single-store screen, places the store marker, centers on it and fills the row's distance
	 * label.
	 */
	private void setStoreMarker(StoreInfoResult result, GoogleMap mGoogleMap, TextView distance){
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		setUpMap(mGoogleMap);
		
		final StoreInfoResult sr = result;
		
		// Any tap on the small map opens the single-store screen with the name and phone joined by
		// two spaces, the raw coordinate strings as lat and lon, and the address.
		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				Logger.d("KOH","mGoogleMap");
				Intent content = new Intent(MemberStoreActivity.this, SingleStoreActivity.class);
				content.putExtra("title", sr.storeName + "  " + sr.tel);
				
				content.putExtra("lat", sr.mapXposVal);
				content.putExtra("lon", sr.mapYposVal);
				content.putExtra("address", sr.postAddress);
				
				startActivity(content);
			}		
		});
				
	    if(result != null) {
	    	String title = result.storeName;
	    	
    		// mapXposVal is read as latitude and mapYposVal as longitude, the same order that
    		// getDistance and the lat and lon extras use.
    		double lat = Double.parseDouble(result.mapXposVal);
    		double lng = Double.parseDouble(result.mapYposVal);
    		
    		LatLng position = new LatLng(lat, lng);
    	    MarkerOptions optFirst = new MarkerOptions();	
    	    optFirst.position(position);
    	    optFirst.title(title +  "   " + result.tel);
    	    optFirst.snippet(result.postAddress);
    		mGoogleMap.addMarker(optFirst).showInfoWindow();
    		// Centers on the store at zoom 15 without animation.
    		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    		
    		// Distances only from a fix, as the sort does; the first fix rebuilds the list.
    		if(canGetLocation && longitude != 0 && latitude != 0){
    			double dist = getDistance(result);
    			String strdist = "";
    			// Under one kilometer the label switches to meters: 0.85 shows "850.0m" and 1.5
    			// shows "1.5km".
    			if(  dist >= 1){
    				strdist = getDistanceKm(dist);
    			}else{
    				strdist = getDistanceMeter(dist);
    			}            			
    			distance.setText(strdist);
    		}
    		
	    }
	}
	
	/**
	 * Empties the list view and the per-row lists so that addLayout can rebuild from scratch.
	 */
	private void removeLayout(){
		Logger.d("KOH","MemberStoreActivity removeLayout");

		arrContainer = new ArrayList<FrameLayout>();
		arrMapFragment = new ArrayList<SupportMapFragment>();
		arrDistance = new ArrayList<TextView>();
		
		list_layout.removeAllViews();
	}
	
	/**
	 * curLength holds the capped row count set in dataListener.
	 */
	private int curLength = 0;
	private int curIndex = 0;
	/**
	 * Builds one row per store in arrStore, each with a hidden map container and its own map
	 * fragment, and opens the first row's map.
	 */
	private void addLayout(){
		
		arrContainer = new ArrayList<FrameLayout>();
		arrMapFragment = new ArrayList<SupportMapFragment>();
		arrDistance = new ArrayList<TextView>();
		
		if(arrStore != null && arrStore.size()>0){
			if(longitude != 0 && latitude != 0){
				// Sorts ascending by great-circle distance from the current position; stores at
				// 2.3 km and 0.5 km compare as 1, so the 0.5 km store comes first. Without a fix
				// the server order stays.
				Collections.sort(arrStore, new Comparator<StoreInfoResult>() {
		            @Override
		            public int compare(StoreInfoResult lhs, StoreInfoResult rhs) {
		            	double dist1 = getDistance(lhs);
		            	double dist2 = getDistance(rhs);		            	
		                return dist1 < dist2 ? -1 : dist1 > dist2 ? 1: 0;
		            }
		        });
			}
			
			for(int i=0; i < arrStore.size(); i++){
				View view = null;
				LayoutInflater mInflater = getLayoutInflater();
				
				try {
					// If inflation fails, the error is logged and that store gets no row.
					view = mInflater.inflate(R.layout.member_store_item, null);
				} catch (InflateException e) {
					Logger.e("KOH", e.getMessage());
				}
				if(view != null){
		        	try {
						TextView titleView = (TextView)view.findViewById(R.id.title);
						titleView.setText(arrStore.get(i).storeName);
						
						TextView addressView = (TextView)view.findViewById(R.id.address);
						addressView.setText(arrStore.get(i).postAddress);
						
						TextView telView = (TextView)view.findViewById(R.id.tel);
						telView.setText(arrStore.get(i).tel);
						

						TextView distanceView = (TextView)view.findViewById(R.id.distance);
						arrDistance.add(distanceView);
						
						LinearLayout wrap_item = (LinearLayout)view.findViewById(R.id.wrap_item);
			        	DisplayMetrics displayMetrics = new DisplayMetrics();
			    	    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			    	    windowManager.getDefaultDisplay().getMetrics(displayMetrics);            		
			    	    
			    	    FrameLayout container = new FrameLayout (this);
		
			    	    // Each row gets a hidden map container whose height is member_map_height.
			    	    // Its id is i+100, so that each fragment transaction targets its own row,
			    	    // e.g. row 3 uses id 103.
			    	    FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.member_map_height));
			    	    container.setLayoutParams(lparams);
			    	    container.setId(i+100);
			    	    container.setVisibility(View.GONE);
			    	    wrap_item.addView(container);
			    	    
			            list_layout.addView(view);
			            arrContainer.add(container);
			    	    
			    	    final int index =  i;
			    	    // Creating an instance of SupportMapFragment
			            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
			            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			            ft.replace(container.getId(), mapFragment, "map");
			            // commitAllowingStateLoss applies the transaction without throwing even if
			            // the activity state has already been saved.
			            ft.commitAllowingStateLoss();
			            
			            // Tapping a row hides every row's map and then shows the tapped row's,
			            // leaving only that map open.
			            wrap_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Logger.i("KOH", "index : " + index);								
								for(int j=0; j < arrContainer.size() ; j++){
									FrameLayout frameLayout = arrContainer.get(j);
									frameLayout.setVisibility(View.GONE);
								}
								
								FrameLayout frameLayout = arrContainer.get(index);
					            frameLayout.setVisibility(View.VISIBLE);
							}
						});
			            										    	    
						arrMapFragment.add(mapFragment);
						// Posting with zero delay runs getMapAsync on a later turn of the main
						// thread's queue, after this loop has returned. The index lookups read
						// whichever lists are current then, and the catches cover a rebuild having
						// replaced or shortened them.
						final Handler handler = new Handler();
						
					    handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									Logger.d("KOH","curIndex : " + index);
									SupportMapFragment fragment = arrMapFragment.get(index);
				        		    fragment.getMapAsync(new OnMapReadyCallback() {
										@Override
										public void onMapReady(GoogleMap googleMap) {
											setStoreMarker(arrStore.get(index), googleMap, arrDistance.get(index));
										}
									});	
								} catch (NullPointerException e) {
									e.printStackTrace();
								}catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
								}					
							}					    	
						}, 0);
						
			        	// The first row, the nearest store once sorted, starts with its map open.
			        	if(i==0){		        		
			        		container.setVisibility(View.VISIBLE);
			        	}  	
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}		
			}		
		}			
	}
	
	/**
	 * Picks a provider with getBestProvider, enabled providers only; null means none is enabled.
	 */
	private void  getMyLocation()
	{
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		  
		locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
        
        Criteria criteria = new Criteria();
        provider = locationManager.getBestProvider(criteria, true);
        // check if gps location service is on
        
        if (provider == null) {
	        // Ask user to enable GPS/network in settings
	        if(  mContext!=null && !((Activity) mContext).isFinishing()){
	        	// Asks the user to turn location on: the button opens the location settings
	        	// screen, and cancelling the dialog finishes the activity.
	        	new AlertDialog.Builder(mContext)
	        	.setTitle("위치서비스 동의")
				.setNeutralButton("이동", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MemberStoreActivity.this.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),0);								
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();						
					}
					
				})
				.show();
	        }
        } else {
	        // A last-known fix from getLocation also subscribes this activity to the best provider
	        // with 1 ms and 1 m thresholds; with no fix, only the subscriptions made in
	        // getLocation remain.
	        Location location = getLocation();
	        		        
	        if (location != null) {
            	if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
            			!= PackageManager.PERMISSION_GRANTED 
            			&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    return;
                }
	        	locationManager.requestLocationUpdates(provider, 1, 1, this);
	        	latitude = location.getLatitude();
	        	longitude = location.getLongitude();
	        }
        }
        Logger.d("KOH","내 위치 : " + latitude +", " + longitude);
	}
		
	/**
	 * With either location permission granted, hides the my-location layer and disables every
	 * gesture, so the row map stays still and taps reach its map-click listener.
	 */
	private void setUpMap(GoogleMap mGoogleMap) {
		if(    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
			|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			mGoogleMap.setMyLocationEnabled(false);
			mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
		}
	}
	
	/**
	 * Kilometers from the current position to the store, parsed from its coordinate strings.
	 */
	private double getDistance(StoreInfoResult obj){
		double x = Double.valueOf(obj.mapXposVal);
		double y = Double.valueOf(obj.mapYposVal);
		
		double distance = Calc(latitude, longitude,x,y); 
		return distance;
	}
	
	  /**
	   * Haversine formula on a sphere of radius 6376.5 km, with inputs in degrees and the result
	   * in km; e.g. (0,0) to (0,1) gives c ≈ 0.017453 rad, about 111.3 km.
	   */
	  public static double Calc(double Lat1, double Long1, double Lat2, double Long2) {
		    double dLat1InRad = Lat1 * (Math.PI / 180);
		    double dLong1InRad = Long1 * (Math.PI / 180);
		    double dLat2InRad = Lat2 * (Math.PI / 180);
		    double dLong2InRad = Long2 * (Math.PI / 180);
	
		    double dLongitude = dLong2InRad - dLong1InRad;
		    double dLatitude = dLat2InRad - dLat1InRad;
	
		    // Intermediate result a.
		    double a = Math.pow(Math.sin(dLatitude / 2.0), 2.0)
		        + Math.cos(dLat1InRad) * Math.cos(dLat2InRad)
		        * Math.pow(Math.sin(dLongitude / 2.0), 2.0);
		    
		    // Intermediate result c (great circle distance in Radians).
		    double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
		    
		    // Distance.
		    double kEarthRadiusKms = 6376.5;
		    double dDistance = kEarthRadiusKms * c;
		    
		    return dDistance;
	  } 
		  
	  private Boolean isGPSEnabled;
	  private Boolean isNetworkEnabled;
	  
	  /**
	   * Subscribes to the network provider first and takes its last-known fix; GPS is subscribed
	   * and read only when no network fix was found. It updates latitude and longitude from any
	   * fix it finds. It returns null when neither provider has a last-known fix, when both
	   * location permissions are denied, or on any exception.
	   */
	  public Location getLocation() {
	       Location location = null;
	       try {
	           // getting GPS status
	           isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	            
	           // getting network status
	           isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	 
	           if (!isGPSEnabled && !isNetworkEnabled) {
	               // no network provider is enabled
	           } else {
	               this.canGetLocation = true;
	               //First get location from Network Provider
	               if (isNetworkEnabled) {
	            	   if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
	            			   != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
	                       return null;
	                   }
	                   locationManager.requestLocationUpdates(
	                           LocationManager.NETWORK_PROVIDER,
	                           MIN_TIME_BW_UPDATES,
	                           MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
	            	   Logger.d("Network", "Network Enabled");
	                   if (locationManager != null) {
	                       location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	                       if (location != null) {
	                          latitude = location.getLatitude();
	                          longitude = location.getLongitude();
	                      }
	                   }
	               }
	               //if GPS Enabled get lat/long using GPS Services
	               if (isGPSEnabled) {
	                   if (location == null) {

	                       locationManager.requestLocationUpdates(
	                               LocationManager.GPS_PROVIDER,
	                               MIN_TIME_BW_UPDATES,
	                               MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
	                       Logger.d("GPS", "GPS Enabled");
	                       if (locationManager != null) {
	                           location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                           if (location != null) {
	                               latitude = location.getLatitude();
	                               longitude = location.getLongitude();
	                           }
	                       }
	                   }
	               }
	           }
	       } catch (Exception e) {
	    	   e.printStackTrace();
	       }

	      return location;
	   }
	  
		@Override
		protected void onResume() {
			super.onResume();			
			try {
				// Cookie syncing runs only while the screen is in the foreground and stops in
				// onPause; any exception from the sync manager is printed so the lifecycle call
				// still completes.
				CookieSyncManager.getInstance().startSync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPause() {
			super.onPause();			
			try {
				CookieSyncManager.getInstance().stopSync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onDestroy() {
			// The screen is gone: no more location updates for it.
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
			super.onDestroy();
		}
}
