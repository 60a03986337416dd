/*
 * Launches the app under Robolectric against a local `ServiceStub` seeded from a file, then
 * reports what the first screen shows. The stub's root path is written to the app's preferences
 * first, so that the app talks to the stub from the start. If `TabBase` starts another activity
 * during setup, that activity is built from the same intent, the main looper is drained, and the
 * visible texts are printed depth-first. The screen is then drawn into a PNG, and the stub is
 * stopped last.
 */
package com.caltanex.laf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.ServiceStub;

/**
 * The app's start, not one of the tests: starts the service stand-in, points ServicesPath at it,
 * launches TabBase under Robolectric, prints the texts of the screen shown and writes it to
 * target/screen.png. Run: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ServiceStub stub = new ServiceStub(0, "stubs/seed.txt");
        // `commit` writes the preference synchronously, so the activity built next already reads
        // the stub's path.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString("ServicesPath", stub.rootPath()).commit();
        Activity shown = Robolectric.buildActivity(TabBase.class).setup().get();
        // Robolectric records the intents an activity starts but does not start them, so when
        // `TabBase` hands off on setup, the next activity is built here from that intent.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(Login.class, next).setup().get();
        }
        // Runs the main thread's pending tasks so that the screen holds its loaded content before
        // it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(screen);
        // Native graphics mode makes `draw` paint real pixels into the bitmap, which has the size
        // of the laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
        stub.stop();
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a subclass of TextView, so it must be tested first; it prints its hint and
        // its text in brackets.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        // Children are printed after their parent, in child order, giving a depth-first listing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
