/*
 * Checks the widget's title for each widget id. Configuring one id saves its title and redraws
 * only that widget. A delete broadcast forgets only that id's title, and a configure screen opened
 * without an id cancels. Titles pass through MusicAppWidgetConfigureActivity's static
 * saveTitlePref and loadTitlePref with the application context. An id with no saved title shows
 * "Audio Player".
 */
package com.ralbeza.mxaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget and its configuration screen, with Robolectric's widget manager as host.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAppWidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the title from the view that Robolectric's widget manager keeps for that id.
     */
    private String shownTitle(ShadowAppWidgetManager host, int id) {
        return ((TextView) host.getViewFor(id).findViewById(R.id.appwidget_text)).getText().toString();
    }

    @Test
    public void configuringWidget7ShowsItsTitleAndLeavesWidget8() {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));
        // Widget 8 exists only so the test can show that configuring 7 leaves it alone.
        host.createWidgets(MusicAppWidget.class, R.layout.music_app_widget, 8); // ids 1 to 8
        Activity screen = Robolectric.buildActivity(MusicAppWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        EditText text = (EditText) screen.findViewById(R.id.appwidget_text);
        assertEquals("Audio Player", text.getText().toString());

        text.setText("Road trip");
        screen.findViewById(R.id.add_button).performClick();

        // The screen must end with RESULT_OK and hand back the same id it was opened for.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Road trip", shownTitle(host, 7));
        assertEquals("Audio Player", shownTitle(host, 8));
    }

    @Test
    public void deletingWidget7ForgetsOnlyItsTitle() {
        MusicAppWidgetConfigureActivity.saveTitlePref(context, 7, "Road trip");
        MusicAppWidgetConfigureActivity.saveTitlePref(context, 8, "Work");

        // onReceive is called directly. AppWidgetProvider turns a deleted action with one
        // EXTRA_APPWIDGET_ID into an onDeleted call for that single id.
        new MusicAppWidget().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));

        // Loading a deleted id falls back to the default title.
        assertEquals("Audio Player", MusicAppWidgetConfigureActivity.loadTitlePref(context, 7));
        assertEquals("Work", MusicAppWidgetConfigureActivity.loadTitlePref(context, 8));
    }

    @Test
    public void configuringWithoutAWidgetIdCancels() {
        // With no extras there is no widget id, so the screen must finish at once and return
        // RESULT_CANCELED.
        Activity screen = Robolectric.buildActivity(MusicAppWidgetConfigureActivity.class).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
