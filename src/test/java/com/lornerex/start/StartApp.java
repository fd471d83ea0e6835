/*
 * Resolves the app's launcher entry, runs it long enough for the splash to hand on, then builds
 * the activity it started and walks that screen's view tree. Visible text and switch states are
 * printed first, followed by any of the app's own activities that the screen started on top.
 */
package com.lornerex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README): Robolectric as the app's host opens the manifest's launcher
 * activity, lets the splash run out, opens the screen it hands on to and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that matches the launcher intent in the app's package is taken as the
        // entry point; an empty result throws here.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launcher.setClassName(app, info.activityInfo.name)).setup().get();
        // Ten seconds of looper time let delayed splash work run, so the next started activity is
        // the screen it hands on to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Showing: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        // Each call removes the returned intent, so the loop ends once every started activity has
        // been read; intents with no component or for another package are skipped.
        for (Intent started = shadowOf(screen).getNextStartedActivity(); started != null; started = shadowOf(screen).getNextStartedActivity()) {
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("Opened on top: " + started.getComponent().getClassName());
            }
        }
    }

    static void print(View view) {
        // A view that is not shown is skipped along with all its children.
        if (!view.isShown()) return;
        // CompoundButton is tested first because it is itself a TextView. Its checked state prints
        // as on or off, while plain text views print only when their text is not empty.
        if (view instanceof CompoundButton) {
            System.out.println("  [" + (((CompoundButton) view).isChecked() ? "on" : "off") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
