/*
 * Robolectric tests that drive MainActivity through the methods the game's scripts call, running
 * against the stubbed Unity player and vivo SDK. Each test starts an activity with start(), or
 * with startAgreed(), which also accepts the terms dialog. The SDK stub answers on the calling
 * thread, so every effect can be asserted straight after the call that caused it. Results are read
 * from dialogs, shared preferences, toasts, MainActivity's static fields and the last "Unity" log
 * line, where the player stub writes what the game would hear. endProcess must run after every
 * test so that orders, callbacks and system properties don't carry over.
 */
package com.jalvevel.aresvirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order JSON handed to RequestPay; cpOrderNumber "cp-7" and orderAmount "600" reappear in the
     * missed-trade message, and one test removes vivoSignature to get an order that is refused.
     */
    private static final String ORDER = "{\"appId\":\"a1\",\"cpOrderNumber\":\"cp-7\",\"productName\":\"gems\","
            + "\"productDesc\":\"60 gems\",\"orderAmount\":\"600\",\"vivoSignature\":\"sig\","
            + "\"notifyUrl\":\"http://localhost/notify\",\"extInfo\":\"x\"}";

    /** The SDK and MainActivity keep static state, which each test's process must start without. */
    @After
    public void endProcess() throws Exception {
        // Without this reset, a later test's login would pass the stub's privacy check even though
        // that test never agreed to the terms.
        sdkField("privacyAgreed").set(null, false);
        sdkField("accountCallback").set(null, null);
        sdkField("missOrderEventHandler").set(null, null);
        ((Map<?, ?>) sdkField("pendingOrders").get(null)).clear();
        // -1 is the stub's default and means unpaid.
        VivoUnionSDK.payResultCode = -1;
        MainActivity.listMissingTrade.clear();
        MainActivity.isReOrder = false;
        // System properties are JVM-wide, so a leftover vivo.age would give a later login a
        // real-name answer it never set up.
        System.clearProperty("vivo.account");
        System.clearProperty("vivo.age");
    }

    /**
     * The SDK stub keeps these fields private, so the reset reaches them by reflection.
     */
    private static Field sdkField(String name) throws Exception {
        Field field = VivoUnionSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static MainActivity start() {
        // setup() drives the activity through creation to resumed, so onCreate's first dialog is
        // already showing when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDialog dialog() {
        // This is re-read on every call, so after a click it gives whichever dialog that click
        // opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Idles the main looper so that anything the click handler posted, such as showing the
        // next dialog, has run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity startAgreed() {
        MainActivity activity = start();
        // The permission dialog is left open, and the tests that follow never answer it.
        click(AlertDialog.BUTTON_POSITIVE);
        return activity;
    }

    /** What the game's scripts last heard. */
    private static String heard() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Gives null when nothing was sent, so a test can assert that the game heard nothing.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startPutsTheEngineOnScreenUnderMainApplication() {
        MainActivity activity = start();
        assertTrue(activity.getApplication() instanceof MainApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void agreeingToTheTermsIsStoredAndLetsTheSdkLogIn() {
        MainActivity activity = start();
        assertEquals("声明与条款", title());
        Spanned terms = (Spanned) shadowOf(dialog()).getMessage();
        // The terms text must carry exactly three links.
        assertEquals(3, terms.getSpans(0, terms.length(), URLSpan.class).length);

        click(AlertDialog.BUTTON_POSITIVE);
        // Agreement is stored under av_sdk/av_loginaccept, which the later-start test pre-sets to
        // skip the terms.
        assertTrue(activity.getSharedPreferences("av_sdk", Context.MODE_PRIVATE).getBoolean("av_loginaccept", false));
        activity.RequestLogin(false);
        // The stub refuses login until onPrivacyAgreed has been called, so hearing the login
        // callback proves that agreeing reached the SDK.
        assertTrue(heard().startsWith("CSendMessageHelper.OnSDKLoginCallback("));
    }

    @Test
    public void refusingTheTermsWarnsThenShowsThemAgain() {
        MainActivity activity = start();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("警告", title());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("声明与条款", title());
        assertFalse(activity.getSharedPreferences("av_sdk", Context.MODE_PRIVATE).getBoolean("av_loginaccept", false));
        activity.RequestLogin(false);
        // Login was refused by the stub because the terms were never accepted, so no message
        // reached the game.
        assertEquals(null, heard());
    }

    @Test
    public void agreeingShowsThePermissionDialogWhichRequestsTheMissingPermissions() {
        MainActivity activity = startAgreed();
        assertEquals("权限声明", title());
        click(AlertDialog.BUTTON_POSITIVE);
        // With no permission granted, all three are requested, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void laterStartSkipsTheTermsAndAsksOnlyForWhatIsMissing() {
        RuntimeEnvironment.getApplication().getSharedPreferences("av_sdk", Context.MODE_PRIVATE).edit()
                .putBoolean("av_loginaccept", true).commit();
        // The flag is pre-set and phone state already granted, so the permission dialog comes
        // first and only the two storage permissions are asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = start();
        assertEquals("权限声明", title());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.RequestLogin(false);
        assertTrue(heard().startsWith("CSendMessageHelper.OnSDKLoginCallback("));
    }

    @Test
    public void logInKeepsTheAccountAndTellsTheGame() throws Exception {
        // Must be set before login, because the stub reads the account name when login is called.
        System.setProperty("vivo.account", "tester");
        MainActivity activity = startAgreed();
        activity.RequestLogin(false);
        assertEquals("tester", activity.GetAccountName());
        JSONObject data = new JSONObject(activity.GetSDKCheckLoginData());
        assertEquals("CSendMessageHelper.OnSDKLoginCallback(" + data.getString("openId") + ")", heard());
        // The stub's token is a random UUID, so only non-emptiness can be checked.
        assertFalse(data.getString("authToken").isEmpty());
    }

    @Test
    public void ageRulesFollowTheRealNameAnswer() {
        MainActivity activity = startAgreed();
        System.setProperty("vivo.age", "16");
        // Each RequestLogin runs a fresh real-name check, so the age rules follow the property as
        // it is at that call.
        activity.RequestLogin(false);
        assertFalse(activity.IsAdult());
        assertEquals(5400, activity.GetLimitPlayTimeSecond());

        System.setProperty("vivo.age", "30");
        activity.RequestLogin(false);
        assertTrue(activity.IsAdult());
        assertEquals(999999, activity.GetLimitPlayTimeSecond());

        System.clearProperty("vivo.age");
        // With no age the stub reports a failed check, and MainActivity then applies the minor's
        // rules: not adult and a 5400-second limit.
        activity.RequestLogin(false);
        assertFalse(activity.IsAdult());
        assertEquals(5400, activity.GetLimitPlayTimeSecond());
    }

    @Test
    public void paidOrderIsKeptFirstAndReported() {
        MainActivity activity = startAgreed();
        assertEquals("{\"payVersion\":\"2\"}", activity.GetSDKRequestPayInfoData());
        // A null placeholder sits at index 0; after payment index 0 holds cp-7, which shows the
        // paid order is inserted at the front rather than appended.
        MainActivity.listMissingTrade.add(null);
        VivoUnionSDK.payResultCode = 0;
        activity.RequestPay(ORDER, 2);
        assertEquals("CSendMessageHelper.OnSDKPayCallback(1)", heard());
        assertEquals("cp-7", MainActivity.listMissingTrade.get(0).getCpOrderNumber());
    }

    @Test
    public void payAnswersOtherThanPaid() throws Exception {
        MainActivity activity = startAgreed();
        // -100 is reported to the game as 1, like a payment, and the order joins listMissingTrade,
        // but the stub records only code 0 as pending.
        VivoUnionSDK.payResultCode = -100;
        activity.RequestPay(ORDER, 2);
        assertEquals("CSendMessageHelper.OnSDKPayCallback(1)", heard());
        assertEquals(1, MainActivity.listMissingTrade.size());

        // -1 reports failure text, and the list stays at one entry, so a failed order is not
        // added.
        VivoUnionSDK.payResultCode = -1;
        activity.RequestPay(ORDER, 2);
        assertEquals("CSendMessageHelper.OnSDKPayCallback(支付失败)", heard());
        assertEquals(1, MainActivity.listMissingTrade.size());

        // Clearing the log first means null proves this call sent nothing, rather than showing the
        // previous message.
        ShadowLog.clear();
        JSONObject lacking = new JSONObject(ORDER);
        lacking.remove("vivoSignature");
        activity.RequestPay(lacking.toString(), 2);
        assertEquals(null, heard());
    }

    @Test
    public void missedOrderIsFetchedSentAndClosed() {
        MainActivity activity = startAgreed();
        // Login comes before payment so the order is recorded under this player's openId, which is
        // what the stub's queryMissOrderResult matches against.
        activity.RequestLogin(false);
        VivoUnionSDK.payResultCode = 0;
        activity.RequestPay(ORDER, 2);
        MainActivity.listMissingTrade.clear(); // as after a restart: only the SDK knows of the order

        // HaveMissingTrade asks the SDK again and refills the emptied list, and marks the refill
        // as a re-order.
        assertTrue(activity.HaveMissingTrade());
        assertTrue(MainActivity.isReOrder);
        OrderResultInfo order = MainActivity.listMissingTrade.get(0);
        activity.RequestMissingTrade();
        // The message is the code, the cp order number and a JSON summary with the SDK's trans
        // number, joined by "||||".
        assertEquals("CSendMessageHelper.OnSDKMissingTradeSucc(0||||cp-7||||{\"cpOrderNumber\":\"cp-7\",\"orderNumber\":\""
                + order.getTransNo() + "\",\"orderAmount\":\"600\"})", heard());

        // Closing reports the order complete, so the stub drops it and the next query comes back
        // empty.
        activity.CloseCurrentPayOrder();
        assertFalse(activity.HaveMissingTrade());
        activity.RequestMissingTrade();
        assertEquals("CSendMessageHelper.OnSDKMissingTradeFail()", heard());
    }

    @Test
    public void emptyAnswerFromTheSdkLeavesTheMissedOrdersAsTheyWere() {
        MainActivity activity = startAgreed();
        VivoUnionSDK.payResultCode = -100; // kept here, unknown to the SDK
        activity.RequestPay(ORDER, 2);
        activity.RequestLogin(false);
        assertEquals(1, MainActivity.listMissingTrade.size());
        // The SDK's empty answer neither clears the locally kept order nor sets isReOrder.
        assertFalse(MainActivity.isReOrder);
    }

    @Test
    public void roleIsReportedToTheSdk() {
        MainActivity activity = startAgreed();
        activity.OnServerLoginCallback("{\"roleId\":\"r9\",\"roleLevel\":\"12\",\"roleName\":\"Ares\","
                + "\"rolemId\":\"s3\",\"rolemName\":\"East\"}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VivoUnionSDK");
        // The stub logs its VivoRoleInfo text, so this checks that each JSON field went to the
        // matching constructor argument.
        assertEquals("role: roleId=r9 roleLevel=12 roleName=Ares rolemId=s3 rolemName=East", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void exitAndStoreUpdateCloseTheActivity() {
        MainActivity activity = startAgreed();
        // The stub confirms exit at once, so the activity finishes without any dialog being
        // answered.
        activity.RequestExit();
        assertTrue(activity.isFinishing());
        // A second, fresh activity, because the first one is already finishing.
        MainActivity other = start();
        other.RequestUpdateFromStore();
        assertTrue(other.isFinishing());
    }

    @Test
    public void showToastShowsTheText() {
        start().ShowToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
