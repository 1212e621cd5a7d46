/*
 * Exercises BaseActivity through its empty subclasses: the screen stack and crash handler set up
 * on start, the dialog each push broadcast raises and the screen each button opens, filtering of
 * pushes, preferences, the loading dialog, toast, snackbar, status bar and the permission flow.
 * Pushes are sent as app broadcasts, the main looper is idled so the receiver and dialog can run,
 * and started screens are read back from Robolectric's shadow activities.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltanix.daijia.consumer.ccyouyouclient.R;
import com.taltanix.daijia.consumer.ccyouyouclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.ccyouyouclient.utils.Utils;
import com.taltanix.daijia.consumer.ccyouyouclient.widget.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Robolectric's application for the current test; broadcasts and preference reads go through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup takes the screen through create, start and resume and makes it visible, so it counts
     * as a started screen for the push tests.
     */
    private static <T extends BaseActivity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup();
    }

    /**
     * Every push carries title, message "m", orderId 7, orderType 2 and serviceType "s", the
     * values the assertions check in opened intents. Returns the most recent dialog shown in this
     * test, or null if none has been shown.
     */
    private AlertDialog push(String action, String title) {
        app.sendBroadcast(new Intent(action).putExtra("title", title).putExtra("message", "m")
                .putExtra("orderId", 7L).putExtra("orderType", 2).putExtra("serviceType", "s"));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the push's dialog and returns the screen that it opened, or null. */
    private static Intent press(BaseActivity screen, AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the queued intent, so each press sees only starts since
        // the previous read.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares full class names, so the intent must name its target component explicitly.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void screenIsCurrentWhileOpenAndInstallsCrashHandler() {
        BaseActivity login = open(LoginActivity.class).get();
        ActivityController<PostPaid> postPaid = open(PostPaid.class);
        // Both screens are on the stack with PostPaid, opened last, on top.
        assertEquals(PostPaid.class.getName(), Utils.getCurrentActivityName(login));
        assertSame(app, postPaid.get().mApp);
        // Opening a screen is expected to have installed a CrashHandler as the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Destroying PostPaid must take it off the stack, leaving LoginActivity on top again.
        postPaid.pause().stop().destroy();
        assertEquals(LoginActivity.class.getName(), Utils.getCurrentActivityName(login));
    }

    @Test
    public void uncaughtExceptionIsLoggedWrittenAndEndsProcess() throws Exception {
        open(LoginActivity.class);
        // The thread has no handler of its own, so its exception reaches the default CrashHandler
        // on that thread; join waits until logging, writing and the kill call have finished.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        assertTrue(ShadowLog.getLogsForTag("CrashHandler").get(0).msg.contains("IllegalStateException: boom"));
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()))
                .contains("IllegalStateException: boom"));
        // Robolectric records the kill instead of ending the JVM, so the test can check it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noticeAndActivityPushesLeadByAgreementAndLogin() {
        BaseActivity screen = open(LoginActivity.class).get();
        // Runs the same three cases for notice and activity pushes; only the boolean message extra
        // differs between them.
        for (String action : new String[]{BaseActivity.NEW_NOTICE_ARRIVED, BaseActivity.NEW_ACTIVITY_ARRIVED}) {
            // Not agreed while logged in still leads to AgreementActivity, so agreement is checked
            // before login.
            screen.getPreferencesEditor().putBoolean("isAgreed", false).putBoolean("login", true).commit();
            AlertDialog dialog = push(action, "t");
            assertEquals("t", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            assertEquals("m", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertOpens(AgreementActivity.class, press(screen, dialog, DialogInterface.BUTTON_POSITIVE));

            screen.getPreferencesEditor().putBoolean("isAgreed", true).putBoolean("login", false).commit();
            // Agreed but logged out opens LoginActivity.
            assertOpens(LoginActivity.class, press(screen, push(action, "t"), DialogInterface.BUTTON_POSITIVE));

            screen.getPreferencesEditor().putBoolean("login", true).commit();
            Intent opened = press(screen, push(action, "t"), DialogInterface.BUTTON_POSITIVE);
            assertOpens(MessageNotifiActionActivity.class, opened);
            // The message extra is true for notice pushes and false for activity pushes.
            assertEquals(action.equals(BaseActivity.NEW_NOTICE_ARRIVED), opened.getBooleanExtra("message", false));
        }
    }

    @Test
    public void acceptedAndArrivedOrdersOpenTheRunningOrder() {
        for (String action : new String[]{BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE}) {
            BaseActivity screen = open(LoginActivity.class).get();
            AlertDialog first = push(action, "first");
            // A second push of the same kind must dismiss the first dialog rather than stack them.
            Intent opened = press(screen, push(action, "second"), DialogInterface.BUTTON_POSITIVE);
            assertFalse(first.isShowing());
            assertOpens(OrderDetailRunning.class, opened);
            assertEquals(7L, opened.getLongExtra("orderId", 0));
            assertEquals(2, opened.getIntExtra("orderType", 0));
            // From an ordinary screen the running order opens on top and the screen stays.
            assertFalse(screen.isFinishing());

            BaseActivity running = open(OrderDetailRunning.class).get();
            // On OrderDetailRunning itself the push opens a fresh OrderDetailRunning and finishes
            // the old one.
            assertOpens(OrderDetailRunning.class, press(running, push(action, "t"), DialogInterface.BUTTON_POSITIVE));
            assertTrue(running.isFinishing());
        }
    }

    @Test
    public void orderToConfirmLeadsToPayment() {
        BaseActivity screen = open(LoginActivity.class).get();
        AlertDialog dialog = push(BaseActivity.ORDER_CONFIRM, "t");
        // The confirm dialog cannot be cancelled by back or an outside touch; only its buttons
        // close it.
        assertFalse(shadowOf(dialog).isCancelable());
        Intent opened = press(screen, dialog, DialogInterface.BUTTON_POSITIVE);
        assertOpens(PostPaid.class, opened);
        assertEquals(7L, opened.getLongExtra("orderId", 0));
        assertEquals(2, opened.getIntExtra("orderType", 0));
        // The negative button opens nothing and the screen stays.
        assertNull(press(screen, push(BaseActivity.ORDER_CONFIRM, "t"), DialogInterface.BUTTON_NEGATIVE));
        assertFalse(screen.isFinishing());

        BaseActivity postPaid = open(PostPaid.class).get();
        // Already on PostPaid, confirming opens nothing.
        assertNull(press(postPaid, push(BaseActivity.ORDER_CONFIRM, "t"), DialogInterface.BUTTON_POSITIVE));

        BaseActivity running = open(OrderDetailRunning.class).get();
        // From OrderDetailRunning, confirming opens PostPaid and closes the running screen.
        assertOpens(PostPaid.class, press(running, push(BaseActivity.ORDER_CONFIRM, "t"), DialogInterface.BUTTON_POSITIVE));
        assertTrue(running.isFinishing());
        running = open(OrderDetailRunning.class).get();
        // The negative button on OrderDetailRunning also closes it, though nothing opens.
        assertNull(press(running, push(BaseActivity.ORDER_CONFIRM, "t"), DialogInterface.BUTTON_NEGATIVE));
        assertTrue(running.isFinishing());
    }

    @Test
    public void cancelledOrderShowsMyOrders() {
        ActivityController<MyOrderActivity> myOrders = open(MyOrderActivity.class);
        BaseActivity shown = myOrders.get();
        assertNull(press(shown, push(BaseActivity.ORDER_CANCEL, "t"), DialogInterface.BUTTON_POSITIVE));
        // On MyOrderActivity the positive button opens nothing, but the controller now holds a new
        // instance, so the screen was recreated.
        assertTrue(myOrders.get() != shown);

        BaseActivity screen = open(LoginActivity.class).get();
        Intent opened = press(screen, push(BaseActivity.ORDER_CANCEL, "t"), DialogInterface.BUTTON_POSITIVE);
        assertOpens(MyOrderActivity.class, opened);
        // The push's serviceType "s" is passed on to MyOrderActivity.
        assertEquals("s", opened.getStringExtra("serviceType"));
        assertFalse(screen.isFinishing());
        AlertDialog dialog = push(BaseActivity.ORDER_CANCEL, "t");
        assertNull(press(screen, dialog, DialogInterface.BUTTON_NEGATIVE));
        // The negative button only dismisses the dialog.
        assertFalse(dialog.isShowing());

        BaseActivity running = open(OrderDetailRunning.class).get();
        assertOpens(MyOrderActivity.class, press(running, push(BaseActivity.ORDER_CANCEL, "t"), DialogInterface.BUTTON_POSITIVE));
        // From OrderDetailRunning the cancellation opens MyOrderActivity and finishes the running
        // screen.
        assertTrue(running.isFinishing());
    }

    @Test
    public void onlyAStartedScreenGetsPushes() throws Exception {
        ActivityController<LoginActivity> screen = open(LoginActivity.class);
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        // Installing a second package lets createPackageContext return a context whose broadcasts
        // come from outside this app.
        shadowOf(app.getPackageManager()).installPackage(other);
        Context sender = app.createPackageContext("other.app", 0);
        for (String action : new String[]{BaseActivity.NEW_NOTICE_ARRIVED, BaseActivity.NEW_ACTIVITY_ARRIVED,
                BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE, BaseActivity.ORDER_CONFIRM, BaseActivity.ORDER_CANCEL}) {
            sender.sendBroadcast(new Intent(action));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog may appear for any of the six actions sent from the other package.
        assertNull(ShadowDialog.getLatestDialog());
        // After stop, even a push from the app itself must not raise a dialog.
        screen.pause().stop();
        assertNull(push(BaseActivity.NEW_NOTICE_ARRIVED, "t"));
    }

    @Test
    public void preferencesEditorWritesTheEmPreferences() {
        open(LoginActivity.class).get().getPreferencesEditor().putString("k", "v").commit();
        // getPreferencesEditor writes into the private em file, the same one App and AppRun use.
        assertEquals("v", app.getSharedPreferences("em", Context.MODE_PRIVATE).getString("k", null));
    }

    @Test
    public void loadingDialogShowsAndHides() {
        BaseActivity screen = open(LoginActivity.class).get();
        screen.showLoading(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressHUD && dialog.isShowing());
        // BaseActivity supplies the wait text shown in the dialog.
        assertEquals("请稍候…", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        screen.hideLoading(screen);
        assertFalse(dialog.isShowing());
        // Once the screen is finishing, showLoading must not show a new dialog, so the latest
        // stays the hidden one.
        screen.finish();
        screen.showLoading(screen);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void toastAndClosing() {
        BaseActivity screen = open(LoginActivity.class).get();
        screen.showMessage(screen, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        screen.finishActivity();
        assertTrue(screen.isFinishing());
        screen = open(PostPaid.class).get();
        // backAction accepts a null view and finishes the screen.
        screen.backAction(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void snackBarShowsMessageAndHidesOnClick() {
        BaseActivity screen = open(LoginActivity.class).get();
        screen.snackBarShow("hello");
        // Idling lets the snackbar library's posted show step run before the view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View message = screen.findViewById(com.github.mrengineer13.snackbar.R.id.snackMessage);
        assertEquals("hello", ((TextView) message).getText().toString());
        assertTrue(message.isShown());
        // onMessageClick with a null view hides the snackbar once the looper has run.
        screen.onMessageClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(message.isShown());
    }

    @Test
    public void stateBarIsTranslucent() {
        BaseActivity screen = open(LoginActivity.class).get();
        View content = new View(screen);
        // A plain content view is set first so the test can check that setStateBar made it fit
        // system windows.
        screen.setContentView(content);
        screen.setStateBar();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(content.getFitsSystemWindows());
    }

    @Test
    public void permissionCheck() {
        String[] permissions = {Manifest.permission.CAMERA};
        BaseActivity screen = open(LoginActivity.class).get();
        View root = screen.findViewById(android.R.id.content);
        boolean[] accepted = {false};
        BaseActivity.PermissionCallback callback = () -> accepted[0] = true;

        // First call for request code 5: the permission is missing and no rationale is due, so it
        // is requested directly and true is stored under notFirstLocPer5.
        screen.myCheckPermission(permissions, "why", "refused", 5, root, callback);
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertTrue(screen.getMyPreferences().getBoolean("notFirstLocPer5", false));

        // A second call with the same code, still not granted and with no rationale due, shows the
        // refused snackbar whose OK action opens this app's details settings page.
        screen.myCheckPermission(permissions, "why", "refused", 5, root, callback);
        Intent settings = pressSnackbar(screen, "refused");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // With rationale due, a fresh screen and code 6 make no request at once; the why snackbar
        // is shown, and pressing its action sends the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        screen = open(PostPaid.class).get();
        root = screen.findViewById(android.R.id.content);
        screen.myCheckPermission(permissions, "why", "refused", 6, root, callback);
        assertNull(shadowOf(screen).getLastRequestedPermission());
        pressSnackbar(screen, "why");
        assertEquals(6, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The callback has not run because the permission was never granted.
        assertFalse(accepted[0]);

        shadowOf(app).grantPermissions(permissions);
        // Once granted, the callback runs directly.
        screen.myCheckPermission(permissions, "why", "refused", 6, root, callback);
        assertTrue(accepted[0]);
    }

    /**
     * Idles so the snackbar is shown, checks its text and OK action label, clicks the action and
     * returns any screen it started.
     */
    private static Intent pressSnackbar(BaseActivity screen, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.findViewById(android.R.id.content);
        assertEquals(text, ((TextView) root.findViewById(R.id.snackbar_text)).getText().toString());
        TextView action = root.findViewById(R.id.snackbar_action);
        assertEquals("确定", action.getText().toString());
        action.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }
}
