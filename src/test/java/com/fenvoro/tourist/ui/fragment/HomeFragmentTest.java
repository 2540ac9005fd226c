/*
 * Opens MainActivity after login, with the phone's position set through the amap.location system
 * property. It then checks the home tab's device tabs and map markers. The tab labels give the
 * online, offline and total counts. The marker count on the map follows the selected tab, refresh
 * and locate reload or recentre, and server changes made through Guide.call show up after a
 * reload.
 */
package com.fenvoro.tourist.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.entity.LocationEntity;
import com.fenvoro.tourist.ui.activity.FenceListAty;
import com.fenvoro.tourist.ui.activity.Guide;
import com.fenvoro.tourist.ui.activity.MainActivity;
import com.fenvoro.tourist.ui.activity.MessageAty;
import com.flyco.tablayout.CommonTabLayout;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the team's devices counted in three tabs and drawn as markers on the map. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Created again in setUp for every test, together with the tab layout and map below.
     */
    private MainActivity main;
    private CommonTabLayout tabs;
    private AMap map;

    @Before
    public void setUp() {
        Guide.login();
        // Set before MainActivity opens, because the location is read from this property. tearDown
        // clears it so later tests do not inherit it.
        System.setProperty("amap.location", "22.5430,114.0595");
        main = Guide.open(MainActivity.class);
        tabs = (CommonTabLayout) main.findViewById(R.id.tl_dev);
        map = ((MapView) main.findViewById(R.id.map)).getMap();
    }

    @After
    public void tearDown() {
        Guide.close();
        System.clearProperty("amap.location");
    }

    private String tab(int i) {
        // Returns an empty string while the tab is not yet built, so the wait conditions compare
        // false instead of throwing.
        return tabs.getChildCount() > i ? ((TextView) tabs.getChildAt(i)).getText().toString() : "";
    }

    private void awaitMarkers(int n) {
        Guide.await(() -> map.getMapScreenMarkers().size() == n);
    }

    @Test
    public void tabsCountTheDevicesAndEachShowsItsMarkers() throws Exception {
        // With 2 online and 1 offline, the total tab reads 3; waiting on it makes sure all three
        // counts have been filled.
        Guide.await(() -> tab(2).equals("总设备[ 3 ]"));
        assertEquals("在线设备[ 2 ]", tab(0));
        assertEquals("离线设备[ 1 ]", tab(1));
        // The online tab is selected at first, so its 2 devices are the markers drawn.
        awaitMarkers(2);
        tabs.getChildAt(1).performClick();
        // The offline tab shows its single device.
        awaitMarkers(1);
        assertEquals(1, Guide.tiles(map));
        tabs.getChildAt(2).performClick();
        awaitMarkers(3);
    }

    @Test
    public void aMarkersWindowNamesTheMemberAndItsButtonCallsThem() {
        awaitMarkers(2);
        Marker marker = map.getMapScreenMarkers().get(0);
        // The marker carries its LocationEntity. Its member name holds the name and the phone
        // number separated by a comma, which the window and the call check below use.
        String[] member = ((LocationEntity) marker.getObject()).getMemberName().split(",");
        HomeFragment home = MainFragmentTest.tab(main, HomeFragment.class);
        // Calls the fragment's click handler directly instead of tapping the map.
        home.onMarkerClick(marker);
        assertEquals(member[0], ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        String online = ((TextView) main.findViewById(R.id.tv_lastonline)).getText().toString();
        // The last-online text is the lastonlinetime string followed by a timestamp in yyyy-MM-dd
        // HH:mm:ss form.
        assertTrue(online, online.matches(Pattern.quote(main.getString(R.string.lastonlinetime))
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The permission is granted before the tap, so the tap leads to the confirm dialog and the
        // call.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.tv_phone).performClick();
        Guide.confirm();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the number taken from the second part of the member name.
        assertEquals("tel:" + member[1], call.getDataString());
    }

    @Test
    public void refreshRedrawsFromTheServerAndLocateCentresOnThePhone() {
        awaitMarkers(2);
        // Removing member 1 leaves one online device, but the screen only shows this after the
        // refresh below.
        Guide.call("DelAourMember", "MemberID", "1");
        Guide.click(main.findViewById(R.id.iv_refresh));
        awaitMarkers(1);
        Guide.await(() -> tab(0).equals("在线设备[ 1 ]"));
        // The property is changed before locate is tapped, so the map must recentre on the new
        // point, not the one from setUp.
        System.setProperty("amap.location", "31.2304,121.4737");
        Guide.click(main.findViewById(R.id.iv_loc));
        Guide.await(() -> map.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(31.2304, 121.4737)));
    }

    @Test
    public void bellOpensTheAlarmsAndTheFenceButtonTheFences() {
        Guide.click(main.findViewById(R.id.iv_map_locate));
        assertEquals(MessageAty.class.getName(), Guide.target(shadowOf(main).getNextStartedActivity()));
        Guide.click(main.findViewById(R.id.iv_fence));
        assertEquals(FenceListAty.class.getName(), Guide.target(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void comingBackToTheHomeTabRefreshesTheMap() {
        Guide.await(() -> tab(2).equals("总设备[ 3 ]"));
        // Removing member 3 takes the total from 3 to 2 and the offline count to 0, so member 3 is
        // the offline device.
        Guide.call("DelAourMember", "MemberID", "3");
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottomBar);
        // Switching to another tab and back is what triggers the reload; no refresh button is
        // tapped.
        bar.selectTab(MainFragment.VIS_MANAGE);
        bar.selectTab(MainFragment.HOME);
        Guide.await(() -> tab(2).equals("总设备[ 2 ]"));
        assertTrue(tab(1).equals("离线设备[ 0 ]"));
    }
}
