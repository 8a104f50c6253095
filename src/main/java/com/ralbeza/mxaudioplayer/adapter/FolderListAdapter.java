/*
 * Shows a list of audio tracks as rows with title, album, artist, duration and album art, plus a
 * VU meter on the row whose song id matches the one PlayerPref reports as playing. Tapping a row's
 * more area expands an action strip whose entries open dialogs to add the track to a playlist or
 * to favorites, rename it, delete it, or set it as ringtone. Those dialogs change MediaStore, the
 * file on disk and the DBHelper database; database work runs in AsyncTask subclasses that report
 * the outcome with a toast on the main thread. The row list, the expanded-row index and the static
 * addToPlayList are shared between getView's click handlers and the dialogs. The static
 * addToPlayList must be set before the playlist dialog's handlers read it.
 */
package com.ralbeza.mxaudioplayer.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.objects.PlaylistListData;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.DBHelper;
import com.ralbeza.mxaudioplayer.util.PlayerPref;
import com.ralbeza.mxaudioplayer.util.RoundRectCornerImageView;
import com.example.ajeet.vumeterlibrary.VuMeterView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row positions used by every handler and dialog are indexes into track_list_data, which is the
 * same list handed to ArrayAdapter, so removing from it changes the adapter's count.
 */
public class FolderListAdapter extends ArrayAdapter<TrackListData> {

    /**
     * Same list object as the adapter's backing data; the dialogs edit titles and remove entries
     * here directly.
     */
    private List<TrackListData> track_list_data;
    private Context _context;
    private String name;
    /**
     * Songs of playlist 1, filled by DatabaseLoad once it finishes; null until then.
     */
    private List<TrackListData> fav_list_data;
    /**
     * Keyed by song id as a decimal string, with true for each song found in playlist 1 by
     * DatabaseLoad.
     */
    private HashMap<String, Boolean> FavlistMapBoolean_current = new HashMap<String, Boolean>();

    /**
     * ListView of the most recently opened add-to dialog; PrepairList sets the adapter on whatever
     * this points to when it finishes.
     */
    private ListView listDialog;
    private DialogistAdapter dialogistAdapter = null;
    /**
     * Playlists shown in the add-to dialog, rebuilt by prepairPlaylist each time that dialog
     * opens; the dialog's item positions index into it.
     */
    private ArrayList<PlaylistListData> _listDataHeader;
    private PlayerPref playerPref;
    /**
     * Index of the row the more handler last expanded, or -1 when none is recorded; the handler
     * uses it to collapse that row before expanding another.
     */
    private int expandedItemPos = -1;


    public FolderListAdapter(Context context, int layoutResourceId, ArrayList<TrackListData> data) {
        super(context, layoutResourceId, data);
        playerPref = new PlayerPref(context);
        this.track_list_data = data;
        this._context = context;
        // Favorites load off the main thread, so the adapter first draws without them and redraws
        // when DatabaseLoad calls notifyDataSetChanged.
        new DatabaseLoad(_context).execute();


    }

    @Override
    public int getViewTypeCount() {

        return 1;
    }


    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Binds one row: reuses or builds a Holder, sets the VU meter and strip visibility from the
     * track's state, attaches click handlers that capture this position and the track, fills the
     * texts and starts an async album-art load.
     */
    @SuppressWarnings("null")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder hold;
        // New row: inflate, look up every child once and cache it in the Holder stored as the
        // view's tag, so reused rows skip findViewById.
        if (convertView == null) {

            hold = new Holder();
            hold.position = position;
            convertView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.songs_list_adapter_lay, null);

            hold.tv1 = (TextView) convertView.findViewById(R.id.text_song_title2);
            hold.tv1.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

            hold.tv2 = (TextView) convertView.findViewById(R.id.text_song_album2);
            hold.tv2.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

            hold.tv3 = (TextView) convertView.findViewById(R.id.text_song_artist2);
            hold.tv3.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

            hold.tv4 = (TextView) convertView.findViewById(R.id.text_song_duration2);
            hold.tv4.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

            hold.vuMeterView = (VuMeterView) convertView.findViewById(R.id.vumeterView2);
            hold.imgView = (RoundRectCornerImageView) convertView.findViewById(R.id.image_album_art2);

            hold.imgMore = (ImageView) convertView.findViewById(R.id.imgMore2);
            hold.liViewList = (LinearLayout) convertView.findViewById(R.id.liViewList2);
            // The action strip starts hidden; its visibility is set again below from the track's
            // flag on every bind.
            hold.liViewList.setVisibility(View.GONE);
            hold.liAddSongs = (LinearLayout) convertView.findViewById(R.id.liAddSongs2);
            hold.liRingtone = (LinearLayout) convertView.findViewById(R.id.liRingtone2);
            hold.liDelete = (LinearLayout) convertView.findViewById(R.id.liDelete2);
            hold.liRename = (LinearLayout) convertView.findViewById(R.id.liRename2);
            hold.liMore = (LinearLayout) convertView.findViewById(R.id.liMore2);


            hold.position = position;
            convertView.setTag(hold);
        } else {
            // Reused row: the old listener, bound to a previous position, is cleared; a new one
            // bound to this position is attached below.
            hold = (Holder) convertView.getTag();
            hold.liMore.setOnClickListener(null);


        }

        final TrackListData modal = track_list_data.get(position);

        // Example: if PlayerPref holds song id 42 and this track's id is 42, the meter is shown
        // and resumes while playing or pauses otherwise; every other row hides it.
        if (playerPref.getPlaySongId() == modal.getSong_id()) {
            if (playerPref.isPlay()) {
                hold.vuMeterView.resume(true);
            } else {
                hold.vuMeterView.pause();
            }
            hold.vuMeterView.setVisibility(View.VISIBLE);
        } else {
            hold.vuMeterView.setVisibility(View.GONE);
        }
        // When isCollasped() is true the strip is shown; the flag lives on the track, not the
        // view, so it survives view reuse.
        if (modal.isCollasped()) {
            hold.liViewList.setVisibility(View.VISIBLE);

        } else {
            hold.liViewList.setVisibility(View.GONE);
        }


        // Toggles this row's strip. Example: row 2 is open (expandedItemPos 2) and row 5 is
        // tapped: row 2's flag is cleared, row 5's set and expandedItemPos becomes 5. Tapping row
        // 5 again clears it and sets -1. notifyDataSetChanged redraws visible rows so both strips
        // update.
        hold.liMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (modal.isCollasped()) {
                    modal.setIsCollasped(false);
                    track_list_data.set(position, modal);
                    expandedItemPos = -1;
                } else {
                    if (expandedItemPos != -1) {
                        TrackListData oldModal = track_list_data.get(expandedItemPos);
                        oldModal.setIsCollasped(false);
                        track_list_data.set(expandedItemPos, oldModal);
                    }
                    modal.setIsCollasped(true);
                    track_list_data.set(position, modal);
                    expandedItemPos = position;

                }
                notifyDataSetChanged();
            }
        });



        // The track is stored in the static addToPlayList before the dialog opens, because the
        // dialog's playlist handlers read it there rather than by position; the strip is hidden on
        // this view directly without a redraw.
        hold.liAddSongs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addToPlayList = track_list_data.get(position);
                customDialogShow(position);
                modal.setIsCollasped(false);
                hold.liViewList.setVisibility(View.GONE);


            }
        });


        hold.liRename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                track_list_data.get(position);
                customRenameDialog(position);
                modal.setIsCollasped(false);
                hold.liViewList.setVisibility(View.GONE);


            }
        });

        // The strip flag is cleared here; the view is redrawn when the delete dialog's confirm
        // calls notifyDataSetChanged.
        hold.liDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                track_list_data.get(position);
                customDeleteDialog(position);
                modal.setIsCollasped(false);


            }
        });

        hold.liRingtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                track_list_data.get(position);
                customRingtoneDialog(position);
                hold.liViewList.setVisibility(View.GONE);
                modal.setIsCollasped(false);


            }
        });

        hold.tv1.setText(name);
        hold.tv1.setText(modal.getTitle());
        hold.tv2.setText(modal.getAlbum());
        hold.tv3.setText(modal.getArtist());
        hold.tv4.setText(modal.getDuration());
        // Each bind starts a new createBitmap task for this row's ImageView keyed by the track's
        // album id; the view gets the bitmap or the placeholder when the task finishes.
        ImageDetail img = new ImageDetail();
        img.setId(track_list_data.get(position).getAlbum_id());
        img.setIv(hold.imgView);
        new createBitmap().execute(img);

        return convertView;
    }

    /**
     * Renames the track at position: writes the new title to the MediaStore row for its song id,
     * updates the in-memory title and redraws, then updates the database copy through TrackUpdate.
     * Empty input shows a toast and keeps the dialog open.
     */
    public void customRenameDialog(final int position) {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_rename_dialog);

        final EditText etRenameSong = (EditText) dialog.findViewById(R.id.etRenameSong);
        etRenameSong.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

        Button btnRename = (Button) dialog.findViewById(R.id.btnRename);
        Button btCancel = (Button) dialog.findViewById(R.id.btCancel);


        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String newValue = etRenameSong.getText().toString();

                if (newValue.length() > 0) {
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put(MediaStore.Audio.Media.TITLE, newValue);

                    // Content URI of the single audio row, built by appending the song id to the
                    // external audio URI.
                    Uri uri = ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track_list_data.get(position).getSong_id());
                    long l = _context.getContentResolver().update(uri, values, null, null);

                    track_list_data.get(position).setTitle(newValue);
                    FolderListAdapter.this.notifyDataSetChanged();
                    // Any exception while creating or starting TrackUpdate is ignored; the dialog
                    // is dismissed either way.
                    try {
                        new TrackUpdate(_context, newValue, track_list_data.get(position).getSong_id(), track_list_data.get(position).getAlbum_id()).execute();
                    } catch (Exception exc) {

                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(_context, "Please enter the name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks for confirmation, then sets the track as default ringtone via setRingtone.
     */
    public void customRingtoneDialog(int ringPosition) {
        final Dialog dialog = new Dialog(_context);
        final int ringPos = ringPosition;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_ringtone_dialog);

        TextView text_Ringtone_dialog = (TextView) dialog.findViewById(R.id.text_Ringtone_dialog);
        text_Ringtone_dialog.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
        Button btnSetRingtone = (Button) dialog.findViewById(R.id.btnSetRingtone);
        Button btnRingCancel = (Button) dialog.findViewById(R.id.btnRingCancel);

        btnSetRingtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // From Android M, writing system settings needs the app's WRITE_SETTINGS grant;
                // without it the system screen for this package opens and the dialog stays up so
                // the user can tap again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(_context)) {
                        Intent intentt = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intentt.setData(Uri.parse("package:" + _context.getPackageName()));
                        intentt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        _context.startActivity(intentt);
                    } else {
                        setRingtone(ringPos);
                        dialog.dismiss();
                    }
                }
                else {
                    setRingtone(ringPos);
                    dialog.dismiss();
                }
            }
        });
        btnRingCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Sets the track's MediaStore content URI (its song id) as the default ringtone. Any exception
     * is caught and reported with a toast instead of propagating.
     */
    private void setRingtone(int ringPosition) {
        Uri newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track_list_data.get(ringPosition).getSong_id());
        try {
            RingtoneManager.setActualDefaultRingtoneUri(_context, RingtoneManager.TYPE_RINGTONE, newUri);
            RingtoneManager.getRingtone(_context, newUri);
            Toast.makeText(_context, "Ringtone is set successfully", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(_context, "Ringtone is not set ", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Deletes the track at delPosition once confirmed: removes its MediaStore row, its file, its
     * database rows, its list entry and its entry in the player service's track list.
     */
    public void customDeleteDialog(final int delPosition) {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_delete_song_dialog);

        TextView text_Delete_dialog = (TextView) dialog.findViewById(R.id.text_Delete_dialog);
        text_Delete_dialog.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
        Button btnDeleteSong = (Button) dialog.findViewById(R.id.btnDeleteSong);
        Button btnDeleteCancel = (Button) dialog.findViewById(R.id.btnDeleteCancel);

        btnDeleteSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackListData data = track_list_data.get(delPosition);

                int song_id = data.getSong_id();
                // The selection matches the MediaStore row whose _ID equals the song id, e.g. "_id
                // =42".
                _context.getContentResolver().delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media._ID + " =" + song_id,
                        null);

                String deletedPath = data.getPath();
                File file = new File(deletedPath);
                if (file.exists()) {
                    file.delete();
                }
                // The database delete runs in the background while the list removal below is
                // immediate.
                new TrackNewDelete(_context, data.getSong_id(), data.getAlbum_id()).execute();
                // Removal is by object, so the entry that was at delPosition goes and later rows
                // shift down by one.
                track_list_data.remove(data);
                try {
                    // The player service's track list is chosen by SDK level: above KITKAT
                    // AudioPlayerService, otherwise AudioPlayerServiceBelowLevel. Exceptions here
                    // are ignored so the delete still completes.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (AudioPlayerService.tracks.contains(data)) {
                            AudioPlayerService.tracks.remove(data);
                        }
                    } else {
                        if (AudioPlayerServiceBelowLevel.tracks.contains(data)) {
                            AudioPlayerServiceBelowLevel.tracks.remove(data);
                        }
                    }
                } catch (Exception Ex) {

                }
                // Positions shifted after the removal, so the recorded expanded index is reset.
                expandedItemPos = -1;
                FolderListAdapter.this.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        btnDeleteCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Caches a row's child views. position is set only when the row is first inflated and is not
     * updated when the view is reused.
     */
    public static class Holder {

        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        VuMeterView vuMeterView;

        RoundRectCornerImageView imgView;
        ImageView imgMore;
        LinearLayout liViewList;
        LinearLayout liAddSongs;
        LinearLayout liRingtone;
        LinearLayout liRename;
        LinearLayout liDelete;


        LinearLayout liMore;
        int position;
    }

    /**
     * Static, so it is shared by every adapter instance. It holds the track the playlist dialogs
     * add, and is cleared once a playlist is picked or named.
     */
    public static TrackListData addToPlayList = null;

    /**
     * The Favorite entry inserts the track at favPosition into playlist 1. Tapping a listed playlist
     * inserts addToPlayList into that playlist. New playlist opens customPlayDialog. The dialog is
     * shown before PrepairList has filled the list.
     */
    public void customDialogShow(final int favPosition) {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_to);
        listDialog = (ListView) dialog.findViewById(R.id.listDialog);

        TextView tvChoose = (TextView) dialog.findViewById(R.id.tvChoose);
        tvChoose.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

        TextView tvAddFav = (TextView) dialog.findViewById(R.id.tvfavList);
        tvAddFav.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

        TextView tvNewPlayList = (TextView) dialog.findViewById(R.id.tvNewPlayList);
        tvNewPlayList.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

        tvNewPlayList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customPlayDialog();
                dialog.dismiss();
            }
        });
        listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position picks the playlist from _listDataHeader, whose name and id
                // go to TrackInsertDilaog along with the fields of addToPlayList; addToPlayList is
                // then cleared.
                new TrackInsertDilaog(_listDataHeader.get(position).getName(), addToPlayList.getSong_id(), addToPlayList.getAlbum_id(), _listDataHeader.get(position).getId(), addToPlayList.getTitle(), addToPlayList.getAlbum(), addToPlayList.getArtist(), addToPlayList.getDuration(), addToPlayList.getExtension(), addToPlayList.getAlbumArt(), addToPlayList.getPath()).execute();

                addToPlayList = null;

                dialog.dismiss();
            }
        });
        tvAddFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Favorites are playlist 1, which TrackInsert uses for every insert; the track is
                // read by favPosition, not from addToPlayList.
                new TrackInsert(track_list_data.get(favPosition).getSong_id(), track_list_data.get(favPosition).getAlbum_id(), track_list_data.get(favPosition).getTitle(), track_list_data.get(favPosition).getAlbum(),
                        track_list_data.get(favPosition).getArtist(), track_list_data.get(favPosition).getPath(),
                        track_list_data.get(favPosition).getDuration(), track_list_data.get(favPosition).getExtension(), track_list_data.get(favPosition).getAlbumArt(), _context).execute();
                dialog.dismiss();
            }
        });


        // The list fills only when PrepairList finishes, so the dialog may show briefly with an
        // empty list.
        new PrepairList().execute();

        dialog.show();
    }

    /**
     * Reads the playlists off the main thread, then binds a DialogistAdapter to listDialog on the
     * main thread.
     */
    private class PrepairList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            prepairPlaylist();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialogistAdapter = new DialogistAdapter(_context, _listDataHeader);
            listDialog.setAdapter(dialogistAdapter);
        }
    }


    /**
     * Creates a playlist from the typed name and adds addToPlayList to it. An empty name does
     * nothing and keeps the dialog open; a name insertPlayList rejects shows a toast and also
     * keeps it open.
     */
    public void customPlayDialog() {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_dialog);
        final EditText etPlaylistName = (EditText) dialog.findViewById(R.id.etPlaylistName);
        etPlaylistName.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
        final Button btOk = (Button) dialog.findViewById(R.id.btOk);
        btOk.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
        Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
        btCancel.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (etPlaylistName.getText().length() > 0) {


                    DBHelper db = DBHelper.getInstance(_context);

                    boolean result = db.insertPlayList(etPlaylistName.getText().toString());
                    if (!result) {
                        Toast.makeText(_context, "This Playlist Already existed.", Toast.LENGTH_SHORT).show();
                    } else {

                        // The new playlist's id is looked up by name; when getPlayListId returns 0
                        // no track is inserted, yet the dialog still closes and addToPlayList is
                        // cleared.
                        int _id = db.getPlayListId(etPlaylistName.getText().toString());
                        if (_id != 0) {
                            new TrackInsertDilaog(etPlaylistName.getText().toString(), addToPlayList.getSong_id(), addToPlayList.getAlbum_id(), _id, addToPlayList.getTitle(), addToPlayList.getAlbum(), addToPlayList.getArtist(), addToPlayList.getDuration(), addToPlayList.getExtension(), addToPlayList.getAlbumArt(), addToPlayList.getPath()).execute();
                        }
                        dialog.dismiss();

                        addToPlayList = null;
                    }
                }
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * Pairs an album id with the ImageView that should receive its art, passed to createBitmap as
     * its single parameter.
     */
    class ImageDetail {
        int id;
        ImageView iv;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public ImageView getIv() {
            return iv;
        }

        public void setIv(ImageView iv) {
            this.iv = iv;
        }
    }

    /**
     * Decodes album art in the background and sets it, or the no_album_art placeholder when
     * decoding yields null, on the view named in the ImageDetail.
     */
    public class createBitmap extends AsyncTask<ImageDetail, Void, Bitmap> {

        ImageView iv = null;

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null)
                iv.setImageBitmap(result);
            else
                iv.setImageResource(R.drawable.no_album_art);
        }

        @Override
        protected Bitmap doInBackground(ImageDetail... params) {
            ImageDetail img = params[0];
            // The target view is remembered here because onPostExecute receives only the bitmap.
            iv = img.getIv();
            Bitmap bmap = getTrackImage(img.getId());
            return bmap;
        }
    }


    /**
     * Opens the album-art content URI for album_id and decodes it with subsampling to keep the
     * bitmap small. Any failure, such as an album with no art, is logged and null is returned,
     * which leads to the placeholder.
     */
    private Bitmap getTrackImage(long album_id) {
        Bitmap artwork = null;

        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ContentResolver res = _context.getContentResolver();
            InputStream in = res.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 6;
            artwork = BitmapFactory.decodeStream(in, null, options);
            in.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return artwork;
    }


    /**
     * Replaces _listDataHeader with all playlists from the database minus the first one returned,
     * so the add-to dialog lists only the rest. getAllPlayList must return at least one entry for
     * remove(0) to succeed.
     */
    public void prepairPlaylist() {

        DBHelper db = DBHelper.getInstance(_context);
        _listDataHeader = db.getAllPlayList();
        _listDataHeader.remove(0);


    }


    /**
     * Loads the songs of playlist 1 and records each song id in FavlistMapBoolean_current. The
     * DBHelper is fetched in onPreExecute on the main thread and then used in doInBackground.
     */
    public class DatabaseLoad extends AsyncTask<Void, Void, ArrayList<TrackListData>> {

        private DBHelper mydb;
        Context context;

        public DatabaseLoad(Context cnxt) {
            context = cnxt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mydb = DBHelper.getInstance(context);
        }

        @Override
        protected ArrayList<TrackListData> doInBackground(Void... params) {
            return mydb.getPlaylistSongs(1);
        }

        @Override
        protected void onPostExecute(ArrayList<TrackListData> trackListDatas) {
            super.onPostExecute(trackListDatas);
            fav_list_data = trackListDatas;
            // An empty result adds no keys but still triggers the redraw below.
            if (fav_list_data.size() >= 1) {
                for (TrackListData c : fav_list_data) {
                    FavlistMapBoolean_current.put("" + c.getSong_id(), true);
                }
            }

            FolderListAdapter.this.notifyDataSetChanged();
        }


    }

    /**
     * Adds one track to playlist 1 and reports by toast. insertSongs returning false shows the
     * already-added message. At the call site trackId receives the album id and uri the album-art
     * string.
     */
    public class TrackInsert extends AsyncTask<Void, Void, Void> {

        private DBHelper mydb;
        private Integer songId;
        private Integer trackId;
        private String title;
        private String album;
        private String artist;
        private String path;
        private String duration;
        private String extension;
        private String uri;
        boolean isAlreadyAdded = false;
        Context context;


        /**
         * Argument order differs from TrackInsertDilaog: here path comes before duration and the
         * Context is last.
         */
        public TrackInsert(Integer songId, Integer trackId, String title, String album, String artist, String path, String duration, String extension, String uri, Context cnxt) {
            this.songId = songId;
            this.trackId = trackId;
            this.title = title;
            this.album = album;
            this.artist = artist;
            this.path = path;
            this.uri = uri;
            this.duration = duration;
            this.extension = extension;
            context = cnxt;
            mydb = DBHelper.getInstance(context);

        }

        @Override
        protected Void doInBackground(Void... params) {
            isAlreadyAdded = mydb.insertSongs(songId, trackId, 1, title, album, artist, path, duration, extension, uri);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String msg;
            if (!isAlreadyAdded) {
                msg = "Already been added";
            } else {
                msg = "this song added to Favorite";
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as TrackInsert but for any playlist id, naming the playlist in the toast. The
     * constructor takes the playlist name first and path last.
     */
    public class TrackInsertDilaog extends AsyncTask<Void, Void, Void> {

        private DBHelper mydb;
        private Integer songId;
        private Integer trackId;
        private String title;
        private String album;
        private String artist;
        private String path;
        private String duration;
        private String extension;
        private String uri;
        private Integer playlistId;
        private String playlistName;
        boolean isAlreadyAdded = false;

        public TrackInsertDilaog(String playlistName, Integer songId, Integer trackId, Integer playlistId, String title, String album, String artist, String duration, String extension, String uri, String path) {
            this.songId = songId;
            this.trackId = trackId;
            this.title = title;
            this.album = album;
            this.artist = artist;
            this.path = path;
            this.uri = uri;
            this.duration = duration;
            this.extension = extension;
            this.playlistId = playlistId;
            this.playlistName = playlistName;
            mydb = DBHelper.getInstance(_context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            isAlreadyAdded = mydb.insertSongs(songId, trackId, playlistId, title, album, artist, path, duration, extension, uri);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String msg;
            if (!isAlreadyAdded) {
                msg = "Already been added to " + playlistName;
            } else {
                msg = "this song added to " + playlistName;
            }
            Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Updates the title of the database row matched by song id and album id (passed as trackid)
     * and reports the boolean result of updateSong with a toast.
     */
    private class TrackUpdate extends AsyncTask<Void, Void, Void> {
        private int songid;
        private int trackid;
        private String title;
        private Context context;
        private DBHelper mydb;
        private boolean b = false;

        public TrackUpdate(Context cntx, String title, int songid, int trackid) {
            context = cntx;
            this.songid = songid;
            this.trackid = trackid;
            this.title = title;
            mydb = DBHelper.getInstance(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            b = mydb.updateSong(songid, trackid, title);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (b) {
                Toast.makeText(context, "Song updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Song NOT updated", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the database rows matched by song id and album id, passing 0 as deleteSong's third
     * argument, and reports the result with a toast.
     */
    private class TrackNewDelete extends AsyncTask<Void, Void, Void> {
        private int songid;
        private int trackid;
        private Context context;
        private DBHelper mydb;
        private boolean b = false;

        public TrackNewDelete(Context cntx, int songid, int trackid) {
            context = cntx;
            this.songid = songid;
            this.trackid = trackid;
            mydb = DBHelper.getInstance(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            b = mydb.deleteSong(songid, trackid, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (b) {
                Toast.makeText(context, "Song deleted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Song NOT deleted", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
