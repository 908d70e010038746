/*
 * Runs the store screens under Robolectric against the server that StandIns controls, and checks
 * markers, lists, distances and the intents the screens start. deviceAtGangnam grants permissions,
 * turns GPS on and pushes one fixed location through the shadow LocationManager before a screen
 * starts. map() waits until a SupportMapFragment hands over its GoogleMap. The nearby and member
 * screens are also checked to drop their location listeners, and the handler's GET_LOCATION
 * messages, once they finish or are destroyed. Area and name searches go through
 * DetailStoreActivity's spinners, radio buttons and name field, and end in SingleStoreActivity.
 */
package com.ralretec.nikeplus.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralretec.nikeplus.AppHost;
import com.ralretec.nikeplus.AppTestBase;
import com.ralretec.nikeplus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/** Jobs 12 to 15: nearby stores, member stores, search by area or name, one store's detail. */
public class StoresTest extends AppTestBase {

    /** The device stands in Gangnam with its GPS on. */
    private static void deviceAtGangnam() {
        // Permissions come first so that location access is allowed when the screen starts.
        AppHost.grantAll();
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5001);
        here.setLongitude(127.0368);
        // simulateLocation records the last known location and notifies listeners, so a screen
        // started later finds the fix at 37.5001, 127.0368.
        shadowOf(lm).simulateLocation(here);
    }

    private static GoogleMap map(SupportMapFragment fragment) {
        // The map arrives through a callback that may run on a later loop, so it is kept in an
        // AtomicReference and polled.
        AtomicReference<GoogleMap> map = new AtomicReference<GoogleMap>();
        fragment.getMapAsync(map::set);
        AppHost.idleUntil("the map", () -> map.get() != null);
        return map.get();
    }

    @Test
    public void nearbyStoresAreMarkedAroundTheDeviceAndThePollEndsWithTheScreen() {
        deviceAtGangnam();
        NearStoreActivity near = Robolectric.buildActivity(NearStoreActivity.class).setup().get();
        GoogleMap map = map(near.mapFragment);
        // Markers appear only after the store lookup; the test expects exactly four and reads the
        // first.
        AppHost.idleUntil("the markers", () -> map.getMarkers().size() == 4);
        Marker gangnam = map.getMarkers().get(0);
        assertEquals("나이키 강남점   02-555-0101", gangnam.getTitle());
        // The comparison allows an error of only 1e-9, so the marker must carry the server's
        // coordinate unchanged.
        assertEquals(37.4999, gangnam.getPosition().latitude, 1e-9);
        assertTrue(gangnam.isInfoWindowShown());
        // The camera is centred on the device's position, not on a store.
        assertEquals(37.5001, map.getCameraTarget().latitude, 1e-9);
        assertEquals(1, map.getCircles().size());

        near.findViewById(R.id.member_btn).performClick();
        assertEquals(MemberStoreActivity.class.getName(), shadowOf(near).getNextStartedActivity().getComponent().getClassName());
        assertTrue(near.isFinishing());
        // Leaving through the member button must also clear any pending GET_LOCATION poll.
        assertFalse(near.mMapHandler.hasMessages(NearStoreActivity.GET_LOCATION));
    }

    @Test
    public void leavingTheNearbyMapEndsItsLocationWork() {
        deviceAtGangnam();
        org.robolectric.android.controller.ActivityController<NearStoreActivity> screen = Robolectric.buildActivity(NearStoreActivity.class).setup();
        GoogleMap map = map(screen.get().mapFragment);
        AppHost.idleUntil("the markers", () -> map.getMarkers().size() == 4);
        // Before the screen is left, a GET_LOCATION poll is pending, which shows the screen keeps
        // polling.
        assertTrue(screen.get().mMapHandler.hasMessages(NearStoreActivity.GET_LOCATION));

        screen.get().onBackPressed();
        // Taking the lifecycle down to destroy must clear the poll and remove every location
        // listener.
        screen.pause().stop().destroy();
        assertFalse(screen.get().mMapHandler.hasMessages(NearStoreActivity.GET_LOCATION));
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void memberStoresShowDistancesOnceThereIsAFix() {
        AppHost.grantAll();
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        org.robolectric.android.controller.ActivityController<MemberStoreActivity> screen = Robolectric.buildActivity(MemberStoreActivity.class).setup();
        LinearLayout list = screen.get().findViewById(R.id.list_layout);
        AppHost.idleUntil("the member stores", () -> list.getChildCount() == 3);
        // With no fix yet, the distance text is empty.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5001);
        here.setLongitude(127.0368);
        // A fix that arrives after the list is built fills in the distances; the check only needs
        // a text ending in m, which both m and km satisfy.
        shadowOf(lm).simulateLocation(here);
        AppHost.idleUntil("the distances", () -> list.getChildCount() == 3
                && ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString().endsWith("m"));

        screen.pause().stop().destroy();
        // Destroy must unregister the listener the screen added to wait for a fix.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void memberStoresAreListedNearestFirstWithTheirMaps() {
        deviceAtGangnam();
        MemberStoreActivity member = Robolectric.buildActivity(MemberStoreActivity.class).setup().get();
        LinearLayout list = member.findViewById(R.id.list_layout);
        AppHost.idleUntil("the member stores", () -> list.getChildCount() == 3);
        // Rows are ordered nearest first from the device's position, so the top row and the last
        // row are checked by name.
        assertEquals("나이키 강남점", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("나이키 서면점", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString());
        TextView near = list.getChildAt(0).findViewById(R.id.distance);
        TextView far = list.getChildAt(2).findViewById(R.id.distance);
        // Near stores show metres with one decimal, for example 25.3m, and far stores show
        // kilometres, for example 320.5km.
        AppHost.idleUntil("the distances", () -> near.getText().toString().matches("\\d+\\.\\dm") && far.getText().toString().matches("\\d+\\.\\dkm"));

        LinearLayout row = list.getChildAt(1).findViewById(R.id.wrap_item);
        // Tapping a row expands it; the row's last child is the map area, which becomes visible.
        row.performClick();
        View mapArea = row.getChildAt(row.getChildCount() - 1);
        assertEquals(View.VISIBLE, mapArea.getVisibility());

        // a tap on the row's map opens the store
        GoogleMap map = map((SupportMapFragment) member.getSupportFragmentManager().findFragmentById(mapArea.getId()));
        // The row's map carries one marker, titled with that store's name and phone.
        assertEquals("나이키 명동점   02-555-0202", map.getMarkers().get(0).getTitle());
        // A click on the marker's position must start SingleStoreActivity with the store's
        // latitude passed as a string.
        map.getOnMapClickListener().onMapClick(map.getMarkers().get(0).getPosition());
        Intent store = shadowOf(member).getNextStartedActivity();
        assertEquals(SingleStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("37.5636", store.getStringExtra("lat"));
    }

    @Test
    public void memberStoreSearchFailureShowsTheMessage() throws Exception {
        StandIns.stopBrand();
        try {
            MemberStoreActivity member = Robolectric.buildActivity(MemberStoreActivity.class).setup().get();
            // With the server stopped, the list request fails, the failure dialog appears and the
            // no-store view is shown.
            AppHost.idleUntil("the failure", () -> AppHost.managedDialog(member) != null);
            assertEquals(member.getString(R.string.search_failed_message), AppHost.message(AppHost.managedDialog(member)));
            assertEquals(View.VISIBLE, member.findViewById(R.id.nostore).getVisibility());
        } finally {
            StandIns.startBrand();
        }
    }

    @Test
    public void searchByAreaListsTheCitysDistrictAndOpensAStore() {
        DetailStoreActivity detail = Robolectric.buildActivity(DetailStoreActivity.class).setup().get();
        Spinner cities = detail.findViewById(R.id.spinner1);
        // Cities load from the server, so the adapter may be null or short at first.
        AppHost.idleUntil("the cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3);
        assertEquals("서울특별시", cities.getAdapter().getItem(1));

        // Choosing a city starts a district lookup; idleFor lets the selection callback run before
        // the test waits for quiet.
        cities.setSelection(2);
        AppHost.idleFor(100);
        Spinner districts = detail.findViewById(R.id.spinner2);
        AppHost.idleUntilQuiet();
        assertEquals(3, districts.getAdapter().getCount());
        assertEquals("해운대구", districts.getAdapter().getItem(1));

        // radio1 selects search by area; searching while the district spinner is still at position
        // 0 is refused with the dong_alert dialog.
        detail.findViewById(R.id.radio1).performClick();
        detail.findViewById(R.id.search_btn).performClick();
        assertEquals(detail.getString(R.string.dong_alert), AppHost.message(AppHost.managedDialog(detail)));

        districts.setSelection(2);
        // Choosing a real district lets the same search button send the request.
        AppHost.idleFor(100);
        detail.findViewById(R.id.search_btn).performClick();
        ListView stores = detail.findViewById(R.id.store_list);
        AppHost.idleUntil("the stores", () -> stores.getAdapter() != null);
        assertEquals(1, stores.getAdapter().getCount());
        // The title reports how many stores matched.
        assertEquals("1개의 매장이 검색되었습니다.", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());

        // performItemClick with a null view at position 0 still reaches the list's item click
        // listener.
        stores.performItemClick(null, 0, 0);
        Intent store = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingleStoreActivity.class.getName(), store.getComponent().getClassName());
        // The started intent is fed to a new SingleStoreActivity to check the detail it shows.
        SingleStoreActivity single = Robolectric.buildActivity(SingleStoreActivity.class, store).setup().get();
        assertEquals("나이키 서면점  051-555-0404", ((TextView) single.findViewById(R.id.title)).getText().toString());
        assertEquals("부산광역시 부산진구 중앙대로 404", ((TextView) single.findViewById(R.id.address)).getText().toString());
        GoogleMap map = map((SupportMapFragment) single.getSupportFragmentManager().findFragmentById(R.id.map));
        // The marker is added only after the map is ready, which is why the test waits.
        AppHost.idleUntil("the marker", () -> map.getMarkers().size() == 1);
        LatLng at = map.getMarkers().get(0).getPosition();
        assertEquals(35.1578, at.latitude, 1e-9);
        assertEquals(129.06, at.longitude, 1e-9);
    }

    @Test
    public void searchByNameSendsOneRequestPerEnterAndShowsNoStore() {
        DetailStoreActivity detail = Robolectric.buildActivity(DetailStoreActivity.class).setup().get();
        // radio2 switches the screen to search by name.
        detail.findViewById(R.id.radio2).performClick();
        EditText name = detail.findViewById(R.id.store_name);
        name.setText("명동");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Both Enter down and Enter up are sent; the count below proves they produce only one
        // storeName request.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ListView stores = detail.findViewById(R.id.store_list);
        AppHost.idleUntil("the stores", () -> stores.getAdapter() != null);
        assertEquals(1, stores.getAdapter().getCount());
        // Counts the paths the server recorded with a storeName query.
        assertEquals(1, StandIns.brand().requests.stream().filter(r -> r.startsWith("/app/storeInfoList.lecs?storeName=")).count());

        // detail_btn followed by search_btn with an unknown name must leave an empty adapter and
        // show nostore.
        detail.findViewById(R.id.detail_btn).performClick();
        name.setText("없는매장");
        detail.findViewById(R.id.search_btn).performClick();
        AppHost.idleUntil("no store", () -> detail.findViewById(R.id.nostore).getVisibility() == View.VISIBLE);
        assertEquals(0, stores.getAdapter().getCount());
    }
}
