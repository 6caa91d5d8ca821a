/*
 * Launches MainActivity with a launcher intent under Robolectric with native graphics, and follows
 * at most one activity that it starts. It then lets the main looper run, prints the visible texts
 * of the resulting window and draws its decor view into a PNG. print walks the view tree
 * depth-first, so texts come out in layout order, each prefixed by its resource entry name when
 * the view has an id. The PNG path is relative to the working directory, so the target directory
 * must already exist.
 */
package com.sylavex.study.resources;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user starts it: the stand-in server up, MainActivity launched as the
 * launcher does, then the screen it routes to. Prints the texts that screen shows and saves it as
 * target/first-screen.png. Not part of the test run; the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + AppRun.SERVER.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = AppRun.launch(MainActivity.class, launcher);
        // Only one hop is followed: if the routed screen starts yet another activity, that one is
        // not reached.
        if (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = AppRun.follow(screen);
        }
        // Lets the screen's opening animations run their course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // The decor view's laid-out size gives the bitmap dimensions; createBitmap throws if
        // either is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/first-screen.png");
    }

    private static void print(View view) {
        // isShown needs the view and every ancestor to be visible, so texts inside hidden
        // containers are skipped, as are empty texts.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            // A view with an id prints as, for example, "prod_name: NBU CE, Sem 3"; a view without
            // one prints only its text.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
