/*
 * Runs the device user's side of the app end to end. Each test starts a TourServer, and most enter
 * through the welcome screen's user button and the login, then drive one screen. The helpers chain
 * the steps: next opens whatever screen the last click started, and settle waits until the app's
 * request queue has nothing in flight. Each assertion therefore sees the replies already applied,
 * without fixed sleeps. Results are checked on the views, through the server's data and recorded
 * commands, and through shadows of dialogs, toasts, alarms, notifications and downloads.
 */
package com.fenvoro.tourist.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.TestServer;
import com.fenvoro.tourist.fragment.MainFirstFragment;
import com.fenvoro.tourist.fragment.MenuRightFragment;
import com.fenvoro.tourist.services.PullMsgService;
import com.fenvoro.tourist.widget.MyMapZoomBar;
import com.google.gson.JsonObject;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import stubserver.TourServer;

import static android.os.Looper.getMainLooper;
import static com.fenvoro.tourist.TestServer.text;
import static com.fenvoro.tourist.TestServer.toast;
import static com.fenvoro.tourist.TestServer.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The older app's device-user mode: every job from the welcome screen, through the login, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserModeTest {

    /**
     * Device number of the online watch most tests log in with. Its wearer's phone, 13800138001,
     * is the number the call test dials.
     */
    static final String TSN = "860000000000001";
    /**
     * Device whose watch the screens treat as offline, so their command buttons refuse to send.
     */
    static final String OFFLINE = "860000000000003";

    private TourServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** The welcome screen's user button opens the login screen. */
    private static LoginActivity loginScreen() {
        WelcomeAty welcome = Robolectric.buildActivity(WelcomeAty.class).setup().get();
        welcome.findViewById(R.id.btn_wel_user).performClick();
        return next(welcome, LoginActivity.class);
    }

    /** Logs in as the device's user and opens the home screen the login starts, once its first replies are in. */
    private static MainAty home(String tsn) {
        LoginActivity login = loginScreen();
        type(login, R.id.txt_username, tsn);
        type(login, R.id.txt_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login reply must be handled before the started home screen is looked up.
        settle();
        MainAty main = next(login, MainAty.class);
        // Settling again lets the home screen's own first requests finish before the caller
        // inspects it.
        settle();
        return main;
    }

    /** Opens the screen that the last click started. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        // Settles so that the new screen's first replies are shown before it is returned.
        settle();
        return next;
    }

    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        return next(from, screen);
    }

    /** Waits until every request the app sent has had its reply handed to the app. */
    private static void settle() {
        // Reads, through reflection, the queue's private set of requests not yet finished. The
        // check locks on the set itself, so requests added or removed on other threads do not race
        // with the emptiness test.
        final Set<?> pending = ReflectionHelpers.getField(MyApp.getInstance().getRequestQueue(), "mCurrentRequests");
        assertTrue(TestServer.waitFor(() -> {
            synchronized (pending) {
                return pending.isEmpty();
            }
        }));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks a button of the dialog on screen. */
    private static void dialog(int button) {
        // Settles afterwards because dialog buttons often send a request.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private String read(String method, String key, String value) {
        // Calls the server directly with one parameter and returns the reply's d field as a
        // string, to check what the app stored.
        return server.data().call(method, Collections.singletonMap(key, value)).get("d").getAsString();
    }

    @Test
    public void theScannedCodeFillsTheAccountAndTheLoginOpensTheHomeWithItsMenu() throws Exception {
        // Prepares the scan screen to yield TSN, as the later check on the username field shows.
        BarcodeScanActivityTest.camera(TSN);
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_scan_barcode).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(BarcodeScanActivity.class.getName(), request.getComponent().getClassName());
        // The scan screen is built from the login's own request intent, so it answers that
        // request.
        BarcodeScanActivity scan = Robolectric.buildActivity(BarcodeScanActivity.class, request).setup().get();
        // Idling the main looper lets the scan complete and set its result.
        shadowOf(getMainLooper()).idle();
        // The result is handed back to the login by hand, which fills the account field with the
        // scanned code.
        shadowOf(login).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Cleared before any assertion can fail, so the property does not carry over into other
        // tests in the same process.
        System.clearProperty("tourist.camera");
        assertEquals(TSN, text(login, R.id.txt_username));

        type(login, R.id.txt_password, "123456");
        ((CheckBox) login.findViewById(R.id.ckb_remenber_password)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        settle();
        MainAty main = next(login, MainAty.class);
        assertEquals(TSN, MyApp.getInstance().getTsn());
        // The password is kept in the options preferences in a form other than plain text, yet the
        // next login screen shows it again.
        String kept = main.getSharedPreferences("options", Context.MODE_PRIVATE).getString("pwd", "");
        assertFalse(kept.isEmpty() || kept.contains("123456"));
        assertEquals("123456", text(loginScreen(), R.id.txt_password));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFirstFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuRightFragment);
        View menu = main.findViewById(R.id.menu_frame);
        // The right menu starts hidden, and btn_main_menu shows it.
        assertEquals(View.GONE, menu.getVisibility());
        main.findViewById(R.id.btn_main_menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void theLoginRefusesEmptyFieldsAndAWrongPasswordFromTheButtonOrTheKeyboard() {
        LoginActivity login = loginScreen();
        // An empty username is refused on the phone, before any request.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.user_name_required), toast());
        type(login, R.id.txt_username, TSN);
        ((EditText) login.findViewById(R.id.txt_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.pwd_required), toast());
        type(login, R.id.txt_password, "000000");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals("密码错误", toast());
        // A refused login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void locateShowsTheWatchAndLocateNowAsksIt() {
        LocateActivity locate = open(home(TSN), R.id.btn_locate, LocateActivity.class);
        // The server's address is shown after the locate_prefix text.
        assertEquals(locate.getString(R.string.locate_prefix) + "深圳市福田区市民中心", text(locate, R.id.tv_address));
        assertEquals("85%", text(locate, R.id.tv_battery));
        // The charging icon is hidden for this watch and visible for the offline one.
        assertEquals(View.GONE, locate.findViewById(R.id.iv_battery).getVisibility());
        assertEquals("张伟", text(locate, R.id.tv_name));
        MapView map = (MapView) locate.findViewById(R.id.map);
        // Exactly one marker is placed, for the watch's position.
        assertEquals(1, map.getMap().getMapScreenMarkers().size());

        locate.findViewById(R.id.iv_map_locate).performClick();
        settle();
        assertEquals(locate.getString(R.string.tour_tips), toast());
        // commands().get(0) is the first command the server recorded, here the locate-now command
        // for TSN.
        assertTrue(server.data().commands().get(0).startsWith("TourHandGPS " + TSN));
        // The locate button stays disabled while a locate cycle runs.
        assertFalse(locate.findViewById(R.id.iv_map_locate).isEnabled());
    }

    @Test
    public void leavingLocateMidCycleStopsItsTimerAndTheNextVisitCanLocateAgain() {
        leaveMidCycleAndComeBack(R.id.btn_locate, LocateActivity.class);
    }

    @Test
    public void leavingTheFenceMidCycleStopsItsTimerAndTheNextVisitCanLocateAgain() {
        leaveMidCycleAndComeBack(R.id.btn_safearea, FenceActivity.class);
    }

    /** Starts a locate cycle on the screen that the home button opens, leaves it, and opens it again. */
    private static <T extends Activity> void leaveMidCycleAndComeBack(int button, Class<T> screen) {
        MainAty main = home(TSN);
        main.findViewById(button).performClick();
        // The controller is kept so that the screen can be taken through pause, stop and destroy.
        ActivityController<T> first =
                Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        first.get().findViewById(R.id.iv_map_locate).performClick();
        settle();
        // The timer is taken before the screen is destroyed, so it can still be checked
        // afterwards.
        Timer timer = ReflectionHelpers.getField(first.get(), "mTimer");
        first.pause().stop().destroy();
        // Reopening builds a new screen whose locate button must be usable again.
        T again = open(main, button, screen);
        assertTrue(again.findViewById(R.id.iv_map_locate).isEnabled());
        assertCancelled(timer);
    }

    /** A cancelled Timer takes no more tasks. */
    private static void assertCancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once the timer has been cancelled, so
            // returning on that exception is the passing case.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
        } catch (IllegalStateException cancelled) {
            return;
        }
        // Reaching here means the timer accepted the task. Cancelling it first keeps the 60-second
        // task from outliving the test.
        timer.cancel();
        fail("the locate timer still runs after its screen is gone");
    }

    /** The wearer's name is written "surname, given name" and the profile has no phone. */
    private void nameWithACommaAndNoPhone() {
        HashMap<String, String> p = new HashMap<>();
        p.put("CodeMachine", TSN);
        p.put("Name", "Wang, Wei");
        p.put("Phone", "");
        // The member is changed on the server before the login, so the screens read the changed
        // profile.
        server.data().call("TourUpdateMember", p);
    }

    @Test
    public void locateShowsAWearerWhoseNameHasACommaAndNoPhone() {
        nameWithACommaAndNoPhone();
        LocateActivity locate = open(home(TSN), R.id.btn_locate, LocateActivity.class);
        // Only the text before the comma is shown: Wang, Wei displays as Wang.
        assertEquals("Wang", text(locate, R.id.tv_name));
    }

    @Test
    public void theFenceShowsAWearerWhoseNameHasACommaAndNoPhone() {
        nameWithACommaAndNoPhone();
        FenceActivity fence = open(home(TSN), R.id.btn_safearea, FenceActivity.class);
        assertEquals("Wang", text(fence, R.id.tv_name));
    }

    @Test
    public void anOfflineWatchTakesNoCommands() {
        MainAty main = home(OFFLINE);
        LocateActivity locate = open(main, R.id.btn_locate, LocateActivity.class);
        assertEquals(View.VISIBLE, locate.findViewById(R.id.iv_battery).getVisibility()); // charging
        // Each of these actions must be refused on the phone: the locate click, find device and
        // shutdown with their toasts, and the work mode toggle is disabled.
        locate.findViewById(R.id.iv_map_locate).performClick();
        main.findViewById(R.id.btn_find_dev).performClick();
        assertEquals(main.getString(R.string.unable_set_find_dev), toast());
        SettingAty settings = open(main, R.id.btn_settings, SettingAty.class);
        settings.findViewById(R.id.tv_shutdown_watch).performClick();
        assertEquals(main.getString(R.string.unable_shutdown), toast());
        WorkModeActivity mode = open(settings, R.id.tv_workmode, WorkModeActivity.class);
        assertFalse(mode.findViewById(R.id.tgl_normal).isEnabled());
        // Settling before the check ensures no request is still on its way, so an empty command
        // list means none was sent.
        settle();
        assertTrue(server.data().commands().isEmpty());
    }

    @Test
    public void theSafeZoneIsDrawn() {
        FenceActivity fence = open(home(TSN), R.id.btn_safearea, FenceActivity.class);
        assertEquals(fence.getString(R.string.fence), text(fence, R.id.tv_map_title));
        MapView map = (MapView) fence.findViewById(R.id.map);
        // The map's visible region contains this point of the safe zone.
        assertTrue(map.getMap().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(22.5400, 114.0550)));

        // a cleared safe zone stays cleared when the next location is marked
        List<?> overlays = ReflectionHelpers.getField(map.getMap(), "overlays");
        // The map's overlays, read by reflection, include a polygon for the safe zone.
        assertTrue(overlays.stream().anyMatch(o -> o instanceof PolygonOptions));
        MyMapZoomBar bar = (MyMapZoomBar) fence.findViewById(R.id.myMap);
        bar.clearSafezone();
        bar.updateMark(new LatLng(22.5430, 114.0595), "在线", 0);
        assertFalse(overlays.stream().anyMatch(o -> o instanceof PolygonOptions));
    }

    @Test
    public void sosNumbersAreReadChangedSavedAndReadBack() {
        MainAty main = home(TSN);
        GuardianActivity guardian = open(main, R.id.btn_guardian_list, GuardianActivity.class);
        assertEquals("13900139000", text(guardian, R.id.txt_phone2));
        // The first row is the wearer's own entry.
        assertEquals("本人", text(guardian, R.id.txt_name1));
        guardian.findViewById(R.id.tv_action).performClick();
        type(guardian, R.id.txt_phone2, "13700137000");
        type(guardian, R.id.txt_name3, "李四");
        guardian.findViewById(R.id.btn_save).performClick();
        settle();
        // The saved numbers keep the wearer's number first, put the typed 13700137000 second and
        // leave the third empty. Names are saved in the same three slots, and the name typed into
        // row three is saved even though its number is empty.
        assertEquals("13800138001,13700137000,", read("GetSosByTSN", "tsn", TSN));
        assertEquals("本人,王芳,李四", read("GetSosName", "tsn", TSN));

        // Opening the screen again reads the saved values back from the server.
        guardian = open(main, R.id.btn_guardian_list, GuardianActivity.class);
        assertEquals("13700137000", text(guardian, R.id.txt_phone2));
        assertEquals("李四", text(guardian, R.id.txt_name3));
    }

    @Test
    public void callDialsTheWearersPhone() {
        MainAty main = home(TSN);
        main.findViewById(R.id.btn_call).performClick();
        // The confirmation shows the wearer's number before anything is dialed.
        assertEquals("13800138001", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sweet_content_text)).getText().toString());
        dialog(R.id.sweet_confirm_button);
        // the phone asks for the call permission first; once it is granted, the call is made
        assertEquals(PermissionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Without this grant the second click would go to the permission screen again.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.btn_call).performClick();
        dialog(R.id.sweet_confirm_button);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138001", call.getDataString());
    }

    @Test
    public void historyReplaysTheDaysGpsTrack() {
        MainAty main = home(TSN);
        main.findViewById(R.id.btn_history).performClick();
        // The history dialog's cancel button is the choice that starts the replay of the day.
        dialog(R.id.sweet_cancel_button);
        PathReplayAty replay = next(main, PathReplayAty.class);
        // Type 1 marks the device user's replay, where a team member's replay uses 3.
        assertEquals("1", replay.getIntent().getStringExtra("type"));
        MapView map = (MapView) replay.findViewById(R.id.map);
        // Three markers are drawn for the day's track.
        assertEquals(3, map.getMap().getMapScreenMarkers().size());
        replay.findViewById(R.id.tv_replay).performClick();
        // Replay is disabled while it plays.
        assertFalse(replay.findViewById(R.id.tv_replay).isEnabled());
    }

    @Test
    public void theReplayKeepsItsTilesForAnotherDayAndLeavesALateTrackAlone() {
        MainAty main = home(TSN);
        main.findViewById(R.id.btn_history).performClick();
        dialog(R.id.sweet_cancel_button);
        PathReplayAty replay = next(main, PathReplayAty.class);
        List<?> overlays = ReflectionHelpers.getField(((MapView) replay.findViewById(R.id.map)).getMap(), "overlays");
        // tv_action opens a popup window whose save button loads the track for the chosen day.
        replay.findViewById(R.id.tv_action).performClick();
        shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_save).performClick();
        settle();
        // A tile overlay must still be first among the overlays after that reload.
        assertTrue(!overlays.isEmpty() && overlays.get(0) instanceof TileOverlayOptions);

        main.findViewById(R.id.btn_history).performClick();
        // The server holds back its answer to GetTrajectoryLocation until release. The hold is set
        // before the replay screen exists, and dialog's settle runs before that screen sends the
        // request, so settle does not wait on the held reply.
        server.hold("GetTrajectoryLocation");
        dialog(R.id.sweet_cancel_button);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<PathReplayAty> late = Robolectric.buildActivity(PathReplayAty.class, intent).setup();
        // The screen is destroyed while its request is still held.
        late.pause().stop().destroy();
        server.release("GetTrajectoryLocation");
        // Settling hands the late reply to the destroyed screen; the test passes if that raises
        // nothing.
        settle();
    }

    @Test
    public void tripsOfTheDeviceAreListed() {
        RouteListAty trips = open(home(TSN), R.id.btn_routelist, RouteListAty.class);
        RecyclerView list = (RecyclerView) trips.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The empty view is hidden once a trip is listed.
        assertEquals(View.GONE, trips.findViewById(R.id.emptyview).getVisibility());
    }

    @Test
    public void feedbackGoesOutThroughThePhonesApps() {
        FeedBackAty feedback = open(home(TSN), R.id.btn_feedback, FeedBackAty.class);
        feedback.findViewById(R.id.btn_send).performClick();
        // Sending with empty text starts nothing.
        assertNull(shadowOf(feedback).getNextStartedActivity());
        type(feedback, R.id.et_feedback, "手表很好用");
        feedback.findViewById(R.id.btn_send).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so the
        // phone's apps are offered.
        Intent send = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("手表很好用", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsSetTheWorkModeAndIntervalAndShutTheWatchDown() {
        SettingAty settings = open(home(TSN), R.id.btn_settings, SettingAty.class);
        WorkModeActivity mode = open(settings, R.id.tv_workmode, WorkModeActivity.class);
        assertTrue(((ToggleButton) mode.findViewById(R.id.tgl_normal)).isChecked());
        assertEquals("5", text(mode, R.id.txt_intervel));
        mode.findViewById(R.id.tgl_custom).performClick();
        settle();
        // The detail state reply is comma-separated, and its second field is the work mode, 2
        // after choosing custom.
        assertEquals("2", server.data().call("TourGetTerminalDetailState", Collections.singletonMap("CodeMachine", TSN))
                .get("d").getAsString().split(",")[1]);
        type(mode, R.id.txt_intervel, "2");
        mode.findViewById(R.id.btn_save).performClick();
        assertEquals(mode.getString(R.string.should_gt_3), toast());
        type(mode, R.id.txt_intervel, "10");
        mode.findViewById(R.id.btn_save).performClick();
        settle();
        // The 10 typed on screen is stored as 600, the same scaling as on the leader's screen.
        assertEquals("600", read("TourGetUploadingIntervalByTSN", "CodeMachine", TSN));

        settings.findViewById(R.id.tv_shutdown_watch).performClick();
        dialog(R.id.sweet_confirm_button);
        // The shutdown command is the first one recorded, and it names the device.
        assertTrue(server.data().commands().get(0).startsWith("SetCloseWatch " + TSN));
    }

    @Test
    public void anAlarmLeadsToTheWearersProfile() {
        MessageActivity alarms = open(home(TSN), R.id.btn_alarm_info, MessageActivity.class);
        // Advancing the main looper by one second runs any work the screen posted with a delay of
        // up to a second.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle();
        RecyclerView list = (RecyclerView) alarms.findViewById(R.id.recyclerview);
        // The list has no child views until it is measured and laid out, so it is given a 480 by
        // 800 size by hand.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        TextView tsn = (TextView) list.getChildAt(0).findViewById(R.id.tv_tsn);
        assertEquals(TSN, tsn.getText().toString());
        // Clicking the row's device number opens the wearer's profile for that alarm.
        tsn.performClick();
        AlarmUserInfoAty profile = next(alarms, AlarmUserInfoAty.class);
        assertEquals("张伟", text(profile, R.id.et_username));
    }

    @Test
    public void aProfileWithoutCertificateShowsAndSavesNoTextNull() {
        HashMap<String, String> p = new HashMap<>();
        p.put("CodeMachine", "860000000000004");
        p.put("Name", "孙丽");
        p.put("Phone", "13800138004");
        server.data().call("TourUpdateMember", p); // the member of that watch, without certificate
        AlarmUserInfoAty edit = Robolectric.buildActivity(AlarmUserInfoAty.class,
                new Intent().putExtra("tsn", "860000000000004")).setup().get();
        settle();
        assertEquals("孙丽", text(edit, R.id.et_username));
        // Missing certificate fields are shown as empty text.
        assertEquals("", text(edit, R.id.et_cert_type));
        assertEquals("", text(edit, R.id.et_cert_num));
        edit.findViewById(R.id.btn_save).performClick();
        settle();
        // A successful save finishes the screen.
        assertTrue(edit.isFinishing());
        JsonObject member = server.data().call("GetMemberForTsn", Collections.singletonMap("tsn", "860000000000004"))
                .getAsJsonObject("retObj");
        // The save writes empty strings back for both certificate fields.
        assertEquals("", member.get("Certificate").getAsString());
        assertEquals("", member.get("CertificateNumber").getAsString());
    }

    @Test
    public void theWearersProfileIsEditedAndReadBack() {
        UserInfoActivity info = open(home(TSN), R.id.btn_userinfo, UserInfoActivity.class);
        assertEquals("张伟", text(info, R.id.et_username));
        info.findViewById(R.id.tv_action).performClick();
        // peek leaves the intent queued for next to consume, and keeps it here for receiveResult
        // below.
        Intent request = shadowOf(info).peekNextStartedActivity();
        AlarmUserInfoAty edit = next(info, AlarmUserInfoAty.class);
        type(edit, R.id.et_phonenum, "123");
        edit.findViewById(R.id.btn_save).performClick();
        // A three-digit phone is refused with invalid_num before anything is saved.
        assertEquals(edit.getString(R.string.invalid_num), toast());
        type(edit, R.id.et_username, "张三");
        type(edit, R.id.et_phonenum, "13700137000");
        edit.findViewById(R.id.btn_save).performClick();
        settle();
        assertTrue(edit.isFinishing());
        // Passing the edit screen's result back makes the profile reload from the server.
        shadowOf(info).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle();
        assertEquals("张三", text(info, R.id.et_username));
        assertEquals("13700137000", text(info, R.id.et_phonenum));
    }

    @Test
    public void aboutOffersTheNewerVersion() {
        AboutActivity about = open(home(TSN), R.id.btn_about, AboutActivity.class);
        about.findViewById(R.id.btn_get_last_app).performClick();
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Idling lets the download request be queued.
        shadowOf(getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The single download targets the file of the newer version named by the server.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("tourist-2.apk"));
    }

    @Test
    public void findTheDeviceSendsTheCommand() {
        MainAty main = home(TSN);
        main.findViewById(R.id.btn_find_dev).performClick();
        dialog(R.id.sweet_confirm_button);
        assertEquals("寻找指令已发送", toast());
        assertTrue(server.data().commands().get(0).startsWith("TourFind " + TSN));
    }

    @Test
    public void thePasswordIsChangedAfterItsChecks() {
        ChangePwdActivity change = open(home(TSN), R.id.btn_changepwd, ChangePwdActivity.class);
        // The checks run on the phone in turn: a wrong old password first, then a confirmation
        // that differs from the new password.
        type(change, R.id.txt_old_pwd, "111111");
        type(change, R.id.txt_new_pwd, "abcdef");
        type(change, R.id.txt_confirm_newpwd, "abcdef");
        change.findViewById(R.id.btn_save).performClick();
        assertEquals(change.getString(R.string.old_pwd_incorrect), toast());
        type(change, R.id.txt_old_pwd, "123456");
        type(change, R.id.txt_confirm_newpwd, "abcdeg");
        change.findViewById(R.id.btn_save).performClick();
        assertEquals(change.getString(R.string.info_inconformity), toast());
        type(change, R.id.txt_confirm_newpwd, "abcdef");
        change.findViewById(R.id.btn_save).performClick();
        settle();
        // Only this third save reaches the server.
        assertEquals("更新成功", toast());

        LoginActivity login = loginScreen();
        type(login, R.id.txt_username, TSN);
        type(login, R.id.txt_password, "abcdef");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        // next asserts that logging in with the new password started the home screen.
        next(login, MainAty.class);
    }

    @Test
    public void linkedAccountsAreListedAddedDeletedAndSwitchedTo() {
        AccountsActivity accounts = open(home(TSN), R.id.btn_accouts, AccountsActivity.class);
        ListView list = (ListView) accounts.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        type(accounts, R.id.txt_account, "860000000000004");
        type(accounts, R.id.txt_password, "123456");
        // Linking 860000000000004 with its password adds a second row once the server replies.
        accounts.findViewById(R.id.btn_associate).performClick();
        settle();
        assertEquals(2, list.getAdapter().getCount());

        // Deleting row 0 after confirming leaves one row, and the server's relation list for TSN
        // has one entry as well.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        dialog(R.id.sweet_confirm_button);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, server.data().call("AStuGetTerminalRelationList", Collections.singletonMap("CodeMachine", TSN))
                .getAsJsonArray("retObj").size());

        // Switching on the remaining row opens the login screen, which logs in by itself. The home
        // screen starts without any typing, and MyApp's device becomes 860000000000004.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_alter_login).performClick();
        LoginActivity login = next(accounts, LoginActivity.class);
        settle();
        next(login, MainAty.class);
        assertEquals("860000000000004", MyApp.getInstance().getTsn());
    }

    @Test
    public void clearingTheCacheAndLeaving() throws Exception {
        MainAty main = home(TSN);
        File cached = new File(main.getCacheDir(), "tile.png");
        // createNewFile returns true only if the file did not exist, so the file is known to be
        // new.
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.btn_cache).performClick();
        dialog(R.id.sweet_confirm_button);
        // Clearing the cache removed the file.
        assertFalse(cached.exists());

        main.findViewById(R.id.btn_exit).performClick();
        dialog(R.id.sweet_confirm_button);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // EXIT makes the login screen finish itself.
        assertTrue(login.getBooleanExtra("EXIT", false));
        // Leaving unchecks remember-password for the next login screen.
        assertFalse(((CheckBox) loginScreen().findViewById(R.id.ckb_remenber_password)).isChecked());
    }

    @Test
    public void newAlarmsAreNotifiedAndAcknowledged() {
        MainAty main = home(TSN);
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(PullMsgService.class.getName(), start.getComponent().getClassName());
        // The first start of the service schedules an alarm for the next pull.
        Robolectric.buildService(PullMsgService.class, start).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The alarm's pending intent is read back and used to start the service a second time, as
        // the alarm would.
        Intent pull = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // This second start fetches the new alarm.
        Robolectric.buildService(PullMsgService.class, pull).create().startCommand(0, 2);
        settle();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 carries the alarm's text and opens MessageActivity.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("SOS求救，呼救地址：深圳市福田区市民中心", shadowOf(n).getContentText().toString());
        assertEquals(MessageActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // With every non-digit removed, the server's new-alarm reply must read 0, so the pull also
        // acknowledged the alarm.
        assertEquals("0", server.data().call("GetAlarm4MNew", Collections.singletonMap("tsn", TSN))
                .get("d").getAsString().replaceAll("\\D", ""));
    }
}
