/*
 * Launches the app and prints a text picture of the main screen, asserting nothing. It reads the
 * shown magazine from MainActivity's currentMagazine field, checks whether the latest dialog (the
 * spinner) is up, and takes the list heading and each laid-out card title. It also takes the
 * detail pane, either help or the issue title with its visible buttons, and whether the news
 * button shows.
 */
package com.garmerio.ukipmedia;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmerio.ukipmedia.models.Magazine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The start command's host: runs the app under Robolectric against the magazine API stand-in
 * (started by AppTestBase on 127.0.0.1) and prints what the main screen shows.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        // The field is not public, so it is read by reflection after setAccessible.
        Field current = MainActivity.class.getDeclaredField("currentMagazine");
        current.setAccessible(true);
        Magazine magazine = (Magazine) current.get(activity);
        Dialog spinner = ShadowDialog.getLatestDialog();

        StringBuilder screen = new StringBuilder("\n");
        screen.append("Magazine: ").append(magazine.getId()).append(" ").append(magazine.getName()).append("\n");
        screen.append("Spinner: ").append(spinner != null && spinner.isShowing() ? "showing" : "hidden").append("\n");
        screen.append("List: ").append(text(activity.findViewById(R.id.titleView))).append("\n");
        // Only cards attached as children are walked, so a long list prints just the ones laid
        // out, not every adapter item.
        RecyclerView list = laidOutList(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            screen.append("  - ").append(text(list.getChildAt(i).findViewById(R.id.titleView))).append("\n");
        }
        screen.append("Details: ");
        if (detail(activity) instanceof HelpFragment) {
            screen.append("help\n");
        } else {
            screen.append(text(detailView(activity, R.id.titleView)));
            // Only the buttons currently VISIBLE are printed, each as its label in brackets.
            for (int id : new int[]{R.id.readButton, R.id.downloadButton, R.id.downloadCancelButton}) {
                if (detailView(activity, id).getVisibility() == View.VISIBLE) screen.append(" [").append(text(detailView(activity, id))).append("]");
            }
            screen.append("\n");
        }
        screen.append("Latest News: ")
                .append(activity.findViewById(R.id.latestNewsButton).getVisibility() == View.VISIBLE ? "visible" : "hidden");
        System.out.println(screen);
    }

    private static CharSequence text(View view) {
        return ((TextView) view).getText();
    }
}
