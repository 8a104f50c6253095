package com.ralbeza.mxaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.ServiceConnection;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.fragments.AlbumsFragment;
import com.ralbeza.mxaudioplayer.fragments.ArtistFragment;
import com.ralbeza.mxaudioplayer.fragments.GenresFragment;
import com.ralbeza.mxaudioplayer.host.ShadowImagesMedia;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The artist, genre and album screens, each opened from its library tab: their songs, a tapped
 * song playing in the bottom bar, and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class DetailsTest {

    private final PlayerLibraryMainActivity library = (PlayerLibraryMainActivity) Host.start("stubs/media/media.tsv");
    private final AudioPlayerService service = Host.service(AudioPlayerService.class);
    private final ComponentName serviceName = new ComponentName(library, AudioPlayerService.class);

    /** Taps row position of the list in the library tab that shows fragment, and returns the screen in front then. */
    private Activity open(int tab, Class<? extends Fragment> fragment, int list, int position) {
        library.getActionBar().setSelectedNavigationItem(tab);
        Host.idle();
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                Host.tap((AdapterView<?>) f.getView().findViewById(list), position);
            }
        }
        return Host.front();
    }

    /** The song titles the screen's list shows. */
    private static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(Host.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return titles;
    }

    /** The service connection of the screen in front: the latest bound. */
    private ServiceConnection connection() {
        List<ServiceConnection> bound = shadowOf(library.getApplication()).getBoundServiceConnections();
        return bound.get(bound.size() - 1);
    }

    /**
     * Taps the first song, then skips, pauses and resumes with the bottom bar, checking that the
     * bar follows the song the service plays; then goes back to the library.
     */
    private void playAndGoBack(Activity screen, AdapterView<?> list) {
        TextView bar = (TextView) screen.findViewById(R.id.bottom_title);
        Host.tap(list, 0);
        assertTrue(service.isPlay());
        assertEquals(titles(list).get(0), service.getTrack().get(service.getTrackIndex()).getTitle());
        assertEquals(titles(list).get(0), bar.getText().toString());
        screen.findViewById(R.id.bottom_btn_next).performClick();
        Host.idle();
        assertEquals(titles(list).get(1 % list.getCount()), service.getTrack().get(service.getTrackIndex()).getTitle());
        assertEquals(titles(list).get(1 % list.getCount()), bar.getText().toString());
        screen.findViewById(R.id.bottom_btn_pause).performClick();
        Host.idle();
        assertFalse(service.isPlay());
        screen.findViewById(R.id.bottom_btn_pause).performClick();
        Host.idle();
        assertTrue(service.isPlay());
        screen.findViewById(R.id.imgBack).performClick();
        assertSame(library, Host.idle());
    }

    @Test
    public void artistScreenListsAndPlaysItsSongs() {
        Activity screen = open(1, ArtistFragment.class, R.id.gridView, 3);
        ServiceConnection connection = connection();
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.listview_artists_details);
        assertEquals("The Lanterns", ((TextView) screen.findViewById(R.id.textViewheader)).getText().toString());
        assertEquals(Arrays.asList("Paper Boats", "River Song"), titles(list));
        playAndGoBack(screen, list);
        // The screen's binding ends when it stops.
        assertTrue(shadowOf(library.getApplication()).getUnboundServiceConnections().contains(connection));

        // Pause while the screen has lost its service connection (as when the service dies).
        screen = open(1, ArtistFragment.class, R.id.gridView, 3);
        connection().onServiceDisconnected(serviceName);
        screen.findViewById(R.id.bottom_btn_pause).performClick();
        Host.idle();
        assertFalse(service.isPlay());
    }

    @Test
    public void genreScreenListsAndPlaysItsSongs() {
        // A second Electronic song on Night Drive's album.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, "night_shift.mp3");
        row.put(MediaStore.Audio.Media.TITLE, "Night Shift");
        row.put(MediaStore.Audio.Media.ALBUM, "City Lights");
        row.put(MediaStore.Audio.Media.GENRE, "Electronic");
        row.put(MediaStore.Audio.Media.DURATION, 3000);
        library.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        Activity screen = open(4, GenresFragment.class, R.id.genres_list, 0);
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.geners_subList);
        assertEquals("Electronic", ((TextView) screen.findViewById(R.id.textViewheader)).getText().toString());
        assertEquals(Arrays.asList("First Steps", "Night Drive", "Night Shift"), titles(list));
        playAndGoBack(screen, list);
    }

    @Test
    public void genreBottomPlayBeforeAnyRowPlaysTheGenre() {
        Activity screen = open(4, GenresFragment.class, R.id.genres_list, 0);
        // Also while the screen has lost its service connection: it plays once the service is back.
        ServiceConnection connection = connection();
        connection.onServiceDisconnected(serviceName);
        screen.findViewById(R.id.bottom_btn_play).performClick();
        Host.idle();
        connection.onServiceConnected(serviceName, service.onBind(null));
        Host.idle();

        assertTrue(service.isPlay());
        assertEquals(titles((AdapterView<?>) screen.findViewById(R.id.geners_subList)).get(0),
                service.getTrack().get(service.getTrackIndex()).getTitle());
    }

    @Test
    public void albumScreenListsAndPlaysItsSongs() {
        Activity screen = open(2, AlbumsFragment.class, R.id.gridView, 1);
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.listview_album_details);
        assertEquals("Open Skies", ((TextView) screen.findViewById(R.id.textViewheader)).getText().toString());
        assertEquals(Arrays.asList("Harbour Walk", "Morning Light"), titles(list));
        playAndGoBack(screen, list);
    }
}
