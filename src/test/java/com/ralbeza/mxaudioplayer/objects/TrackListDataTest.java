/*
 * Checks TrackListData in two ways. A list of two tracks is put in an Intent, flattened to a
 * Parcel and read back, with every field of the second track compared. A freshly built track is
 * also looked up and removed in an ArrayList, which must match on song id alone whatever its
 * title.
 */
package com.ralbeza.mxaudioplayer.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A track list crosses a Parcel as the intents carry it, and a freshly built track finds its
 * match by song id as AudioPlayerService.tracks.contains/remove expect.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackListDataTest {

    private static TrackListData track(int songId, String title) {
        // Album id 7, artist, album, duration, extension and art are fixed; only song id and title
        // vary, and the path follows the title, so track(12, "two") has path /music/two.mp3.
        return new TrackListData(songId, 7, title, "Artist", "Album", "/music/" + title + ".mp3",
                "03:25", ".mp3", "content://media/external/audio/albumart/7");
    }

    @Test
    public void trackListSurvivesParcelledIntent() {
        ArrayList<TrackListData> tracks = new ArrayList<>();
        tracks.add(track(11, "one"));
        tracks.add(track(12, "two"));
        Intent sent = new Intent();
        sent.putParcelableArrayListExtra("songListData", tracks);

        Parcel parcel = Parcel.obtain();
        // Writing and reading the whole Intent through one Parcel copies its extras as a trip
        // between processes would; setDataPosition(0) rewinds before the read.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Gives the unparcelled extras the class loader that can create TrackListData objects when
        // the list is read.
        received.setExtrasClassLoader(TrackListData.class.getClassLoader());
        ArrayList<TrackListData> list = received.getParcelableArrayListExtra("songListData");

        assertEquals(2, list.size());
        TrackListData second = list.get(1);
        assertEquals(12, second.getSong_id());
        assertEquals(7, second.getAlbum_id());
        assertEquals("two", second.getTitle());
        assertEquals("Artist", second.getArtist());
        assertEquals("Album", second.getAlbum());
        assertEquals("/music/two.mp3", second.getPath());
        assertEquals("03:25", second.getDuration());
        assertEquals(".mp3", second.getExtension());
        assertEquals("content://media/external/audio/albumart/7", second.getAlbumArt());
    }

    @Test
    public void freshTrackWithSameSongIdIsFoundAndRemoved() {
        ArrayList<TrackListData> queue = new ArrayList<>();
        queue.add(track(11, "one"));
        queue.add(track(12, "two"));

        TrackListData fresh = track(12, "renamed");
        // The match holds although the titles differ, and track(13, "two") fails although its
        // title is equal, so equality rests on song id.
        assertTrue(queue.contains(fresh));
        assertFalse(queue.contains(track(13, "two")));
        // remove(Object) drops the stored element equal to fresh, the one with id 12, leaving only
        // id 11.
        queue.remove(fresh);

        assertEquals(1, queue.size());
        assertEquals(11, queue.get(0).getSong_id());
    }
}
