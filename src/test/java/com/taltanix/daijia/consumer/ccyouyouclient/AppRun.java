/*
 * Drives the app end to end from JVM system properties: login and agreed seed the em preferences,
 * push names a BaseActivity constant holding the broadcast action, title, message, serviceType,
 * orderId and orderType fill the extras, and press picks the dialog button. It launches the
 * manifest's launcher screen, broadcasts the push, reads the newest dialog, clicks a button and
 * reports any screen opened and whether the first screen closed, was rebuilt or stayed.
 */
package com.taltanix.daijia.consumer.ccyouyouclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.taltanix.daijia.consumer.ccyouyouclient.view.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as Android does, sends one push as the push service would,
 * presses a button of its dialog and prints what follows. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the system property equals "true" ignoring case, so
        // an unset property writes false; commit writes synchronously before the screen reads the
        // file.
        app.getSharedPreferences("em", Context.MODE_PRIVATE).edit()
                .putBoolean("login", Boolean.getBoolean("login"))
                .putBoolean("isAgreed", Boolean.getBoolean("agreed")).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume and makes the window visible, so the screen is fully
        // started when the push arrives.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity screen = controller.get();
        System.out.println("started " + app.getClass().getSimpleName() + ", screen " + screen.getClass().getSimpleName());

        // The push property is a field name such as ORDER_CONFIRM, read reflectively as a static
        // String of BaseActivity.
        Intent push = new Intent((String) BaseActivity.class.getField(System.getProperty("push")).get(null));
        for (String key : new String[]{"title", "message", "serviceType"}) {
            push.putExtra(key, System.getProperty(key));
        }
        // Unset orderId and orderType default to 0.
        push.putExtra("orderId", Long.getLong("orderId", 0)).putExtra("orderType", Integer.getInteger("orderType", 0));
        app.sendBroadcast(push);
        // Idling runs the queued broadcast delivery and whatever it posts, so the dialog exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText() + " | "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button.getVisibility() == Button.VISIBLE) {
                System.out.println("button: " + button.getText());
            }
        }
        // Any value other than ok presses the negative button.
        boolean ok = "ok".equals(System.getProperty("press"));
        System.out.println("press: " + (ok ? "ok" : "cancel"));
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            System.out.println("opened " + next.getComponent().getShortClassName() + " " + next.getExtras());
        }
        // A different instance in the controller means the screen was recreated rather than
        // finished or left alone.
        System.out.println(screen.getClass().getSimpleName() + (screen.isFinishing() ? " closed"
                : controller.get() != screen ? " reloaded" : " stays"));
    }
}
