package com.ralbeza.mxaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.fragments.FolderFragment;
import com.ralbeza.mxaudioplayer.host.ShadowImagesMedia;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Folder screen from the side menu: the folders, a folder's songs, and the actions on folders
 * and songs. The sample has six songs in Music and two in Podcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class FolderTest {

    /**
     * Replaced before each test, and the deleted-folder test swaps to the restarted activity
     * through the static helpers instead.
     */
    private PlayerLibraryMainActivity library;

    @Before
    public void openFolderScreen() throws Exception {
        library = (PlayerLibraryMainActivity) Host.start("stubs/media/media.tsv");
        openFolderScreen(library);
    }

    /**
     * Static so it can also be run on an activity that Host returns after a restart, not just on
     * this test's field.
     */
    private static void openFolderScreen(PlayerLibraryMainActivity library) {
        library.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_nav, 0);
        Host.idle();
        Host.tap((AdapterView<?>) library.findViewById(R.id.lvMenu), 1);
    }

    private static ListView list(PlayerLibraryMainActivity library) {
        // The one list shows the folders first and, after a folder row is tapped, that folder's
        // songs.
        return (ListView) library.findViewById(R.id.container).findViewById(R.id.listFolder);
    }

    private ListView list() {
        return list(library);
    }

    /** Each folder row as "name count". */
    private static List<String> folders(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The count text is trimmed so a row reads like "Music 6 songs".
            rows.add(((TextView) row.findViewById(R.id.folderName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvCount)).getText().toString().trim());
        }
        return rows;
    }

    /**
     * Titles are sorted so checks do not depend on the order the folder lists its songs.
     */
    private static List<String> sorted(List<TrackListData> songs) {
        List<String> titles = new ArrayList<>();
        for (TrackListData song : songs) {
            titles.add(song.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private List<TrackListData> shownSongs() {
        List<TrackListData> songs = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // The cast holds only once a folder is open; before that the rows are folders.
            songs.add((TrackListData) list().getItemAtPosition(i));
        }
        return songs;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the panel of folder row position and taps its action. */
    private void folderAction(int position, int action) {
        // getChildAt takes a child index, so position must be a laid-out row while the list is
        // scrolled to its top; the panel opens first, then idling lets its action views show
        // before the tap.
        list().getChildAt(position).findViewById(R.id.liMore).performClick();
        Host.idle();
        list().getChildAt(position).findViewById(action).performClick();
        Host.idle();
    }

    /** Opens the Music folder and returns the song with this title in its list. */
    private TrackListData openMusicAt(String title) {
        // Row 0 is Music in the sample; a title missing from it fails the test with that title as
        // the message.
        Host.tap(list(), 0);
        for (TrackListData song : shownSongs()) {
            if (song.getTitle().equals(title)) {
                return song;
            }
        }
        throw new AssertionError(title);
    }

    /** Opens the panel of the song's row and taps its action. */
    private void songAction(TrackListData song, int action) {
        // indexOf gives -1 when the song is not shown, which makes the later getView call fail.
        int position = shownSongs().indexOf(song);
        View row = list().getAdapter().getView(position, null, list());
        row.findViewById(R.id.liMore2).performClick();
        // The adapter is asked again with the same row as convertView, and the action is tapped on
        // the view it returns after the panel opened.
        list().getAdapter().getView(position, row, list()).findViewById(action).performClick();
        Host.idle();
    }

    private void addToPlaylist(TrackListData song, int playlistId) {
        // Writes the playlist row straight into the database, skipping the dialogs, with every
        // field the song carries.
        DBHelper.getInstance(library).insertSongs(song.getSong_id(), song.getAlbum_id(), playlistId, song.getTitle(), song.getAlbum(),
                song.getArtist(), song.getPath(), song.getDuration(), song.getExtension(), song.getAlbumArt());
    }

    private int mediaRowsTitled(String title) {
        Cursor c = library.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{title}, null);
        int rows = c.getCount();
        c.close();
        return rows;
    }

    @Test
    public void foldersListTheirCountsAndAFolderPlaysItsSongs() {
        // Six songs in Music and two in Podcasts, as in the sample.
        assertEquals(Arrays.asList("Music 6 songs", "Podcasts 2 songs"), folders(list()));

        TrackListData song = openMusicAt("Night Drive");
        assertEquals(Arrays.asList("Harbour Walk", "Morning Light", "Neon Rain", "Night Drive", "Paper Boats", "River Song"),
                sorted(shownSongs()));
        Host.tap(list(), shownSongs().indexOf(song));

        AudioPlayerService service = Host.service(AudioPlayerService.class);
        assertTrue(service.isPlay());
        assertEquals("Night Drive", service.getTrack().get(service.getTrackIndex()).getTitle());
        // The queue is the whole opened folder, not only the tapped song.
        assertEquals(6, service.getTrack().size());
        // No cursor that the folder screen opened for its files is still open.
        assertEquals(new ArrayList<String>(), Host.unclosed(FolderFragment.class));
    }

    @Test
    public void folderSongsGoToANewPlaylist() {
        // Folder row 1 is Podcasts; its songs go into a playlist created from the dialog, then
        // btnOK on the message dialog that follows confirms.
        folderAction(1, R.id.liAddSongs);
        dialog().findViewById(R.id.tvNewPlayList).performClick();
        ((EditText) dialog().findViewById(R.id.etPlaylistName)).setText("Talks");
        dialog().findViewById(R.id.btOk).performClick();
        Host.idle();
        dialog().findViewById(R.id.btnOK).performClick();

        DBHelper db = DBHelper.getInstance(library);
        assertEquals(Arrays.asList("First Steps", "Open Questions"), sorted(db.getPlaylistSongs(db.getPlayListId("Talks"))));
    }

    @Test
    public void cancelAfterAFolderIsAddedRemovesOnlyWhatItAdded() {
        DBHelper db = DBHelper.getInstance(library);
        db.insertPlayList("Talks");
        // The first song in the songs tab is First Steps, which Podcasts also holds, so the
        // playlist already has one of the folder's two songs.
        TrackListData kept = (TrackListData) ((AdapterView<?>) library.findViewById(R.id.gridViewTracks)).getItemAtPosition(0);
        addToPlaylist(kept, db.getPlayListId("Talks"));
        folderAction(1, R.id.liAddSongs);
        Host.tap((AdapterView<?>) dialog().findViewById(R.id.listDialog), 0);
        // Adding Podcasts to Talks adds only Open Questions, hence one song; cancel must then
        // remove that one and keep First Steps.
        assertEquals("1 song(s) has been added to Talks playlist.", Host.texts(dialog().findViewById(R.id.text_msg)).get(0));
        dialog().findViewById(R.id.btnCancelSong).performClick();

        assertEquals(Arrays.asList("First Steps"), sorted(db.getPlaylistSongs(db.getPlayListId("Talks"))));
    }

    @Test
    public void deletedFolderLeavesTheSongsTabAndTheFolderScreen() {
        // Deleting Podcasts restarts the library activity, so idle returns a new activity rather
        // than library.
        folderAction(1, R.id.liDelete);
        dialog().findViewById(R.id.btnDeleteSong).performClick();
        PlayerLibraryMainActivity restarted = (PlayerLibraryMainActivity) Host.idle();

        // Eight songs drop to six once Podcasts' two are gone.
        assertEquals(6, ((AdapterView<?>) restarted.findViewById(R.id.gridViewTracks)).getCount());
        openFolderScreen(restarted);
        assertEquals(Arrays.asList("Music 6 songs"), folders(list(restarted)));
    }

    @Test
    public void songIsRenamed() {
        TrackListData song = openMusicAt("River Song");
        songAction(song, R.id.liRename2);
        ((EditText) dialog().findViewById(R.id.etRenameSong)).setText("River Song Live");
        dialog().findViewById(R.id.btnRename).performClick();
        Host.idle();

        assertTrue(Host.texts(list().getAdapter().getView(shownSongs().indexOf(song), null, list())).contains("River Song Live"));
        // The rename reaches the provider's row, not only the list.
        assertEquals(1, mediaRowsTitled("River Song Live"));
        assertEquals("Song updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songIsSetAsRingtone() {
        TrackListData song = openMusicAt("River Song");
        songAction(song, R.id.liRingtone2);
        dialog().findViewById(R.id.btnSetRingtone).performClick();

        // The default ringtone is the song's content URI, built from its id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSong_id()),
                RingtoneManager.getActualDefaultRingtoneUri(library, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void songIsDeletedFromTheDeviceMediaStoreAndPlaylists() {
        TrackListData song = openMusicAt("River Song");
        // Putting the song in playlist 1 first lets the check below see the delete reach the
        // playlists.
        addToPlaylist(song, 1);
        songAction(song, R.id.liDelete2);
        dialog().findViewById(R.id.btnDeleteSong).performClick();
        Host.idle();

        assertFalse(shownSongs().contains(song));
        // The copied file itself is removed from disk.
        assertFalse(new File(song.getPath()).exists());
        assertEquals(0, mediaRowsTitled("River Song"));
        assertTrue(DBHelper.getInstance(library).getPlaylistSongs(1).isEmpty());

        // A song in no playlist is reported deleted as well.
        songAction(shownSongs().stream().filter(s -> s.getTitle().equals("Paper Boats")).findFirst().get(), R.id.liDelete2);
        dialog().findViewById(R.id.btnDeleteSong).performClick();
        Host.idle();
        assertEquals("Song deleted", ShadowToast.getTextOfLatestToast());
    }
}
