/*
 * Shows audio folders passed in through the fragment's arguments as a list, and lets the user open
 * a folder's tracks, play them, add them to a playlist or delete the folder. onCreate combines the
 * folder names, paths and per-name song counts from the Bundle into FolderModal rows, and the
 * inner Adapter draws those rows. Tapping a row, or its more button, calls getAllMP3Data, which
 * refills the shared track_list_data by querying MediaStore once for each file in the folder. The
 * play, add and delete actions all read that list, so they act on whichever folder was loaded
 * last. Playlist loading, track inserts and track deletion run as AsyncTasks that share the
 * fragment's spinner and its playlist id and name fields.
 */
package com.ralbeza.mxaudioplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.mxaudioplayer.R;
import com.ralbeza.mxaudioplayer.adapter.DialogistAdapter;
import com.ralbeza.mxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.mxaudioplayer.objects.FolderModal;
import com.ralbeza.mxaudioplayer.objects.PlaylistListData;
import com.ralbeza.mxaudioplayer.objects.TrackListData;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.DBHelper;
import com.ralbeza.mxaudioplayer.util.MyTextView;
import com.ralbeza.mxaudioplayer.util.Ultils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FolderFragment extends Fragment {

    /**
     * Activity captured in onCreate; the playlist dialogs and the delete task use it.
     */
    private Context _context;
    private DBHelper dbHelper;
    private ListView listFolder;
    /**
     * List inside the add-to-playlist dialog; addSongsDialog reassigns it each time, and
     * PrepairList sets its adapter later.
     */
    private ListView listDialog;
    ImageView imgNosongsIcon;
    TextView text1, text2;
    //array list of main folders
    private ArrayList<String> folder_name, folder_path;
    /**
     * Assigned by the Adapter constructor rather than onCreate, so it stays null until an Adapter
     * has been built.
     */
    private Context mContext;
    private Adapter folder_adapter;
    /**
     * Maps a folder name to its song count as text; read in onCreate when the rows are built.
     */
    private HashMap<String, String> map;
    private TextView tvChoose, tvAddFav, tvNewPlayList;
    private ProgressDialog mSpinner;
    private EditText etPlaylistName;
    private Button btCancel;
    /**
     * Tracks of the most recently loaded folder; getAllMP3Data clears it and getSongsByPath
     * appends to it, and the play, insert and delete paths all read it.
     */
    private ArrayList<TrackListData> track_list_data = new ArrayList<>();
    /**
     * Within this fragment the static is only ever set to null, after a playlist choice.
     */
    public static TrackListData addToPlayList = null;
    private DialogistAdapter dialogistAdapter = null;
    /**
     * Target playlist id; each dialog handler sets it just before starting an insert task, which
     * reads it in the background and in its result dialog.
     */
    public int playlistId;
    private ArrayList<PlaylistListData> _listDataHeader;
    private String playlistName;

    MyTextView appTitle;
    private String title;
    /**
     * Rows drawn by Adapter; getCount returns its size and getView reads it by position.
     */
    private ArrayList<FolderModal>foldrr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = getActivity();
        mSpinner = new ProgressDialog(getActivity());
        folder_name = new ArrayList<>();
        folder_path = new ArrayList<>();
        foldrr= new ArrayList<>();
        // The cast assumes PlayerLibraryMainActivity as the host; any exception here, such as
        // another host type, is only printed, and setup goes on.
        try {
            if (((PlayerLibraryMainActivity) getActivity()).isPagerVisible()) {
                ((PlayerLibraryMainActivity) getActivity()).pagerInvisble();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // With no arguments these steps are skipped, the lists stay empty and no rows are
                // built.
                folder_name = bundle.getStringArrayList("folder_name");
                folder_path = bundle.getStringArrayList("folder_path");
                // "folder_count" must be a serialized list whose first element is the
                // name-to-count map; a missing key or another shape throws, and the catch leaves
                // foldrr empty.
                map = (HashMap<String, String>) ((ArrayList) bundle.getSerializable("folder_count")).get(0);
                // The list's toString, e.g. names Music and Download give "[Music, Download]".
                title = folder_name.toString();
            }
            // One FolderModal per index; if folder_path is shorter than folder_name the loop
            // throws part way, and only the rows added before that remain.
            for (int i = 0; i < folder_name.size(); i++) {

                foldrr.add(new FolderModal(folder_path.get(i),folder_name.get(i),map.get(folder_name.get(i))));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);

        imgNosongsIcon = (ImageView) rootView.findViewById(R.id.imgNosongsIcon);
        text1 = (TextView) rootView.findViewById(R.id.text1);
        text2 = (TextView) rootView.findViewById(R.id.text2);
        listFolder = (ListView) rootView.findViewById(R.id.listFolder);
        listFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the activity's menu is open, a row tap only toggles the menu and does not
                // open the folder.
                if (((PlayerLibraryMainActivity) getActivity()).isMenuVisible()) {
                    ((PlayerLibraryMainActivity) getActivity()).setMenuVisibility();
                } else {
                    // "loadAll" makes getAllMP3Data push the song list fragment once the folder's
                    // last file has been queried.
                    getAllMP3Data(folder_path.get(position), position, "loadAll");
                }
            }
        });

        // The adapter is created only when there are rows, so folder_adapter stays null in the
        // empty case, which onResume checks.
        if (foldrr.size() > 0) {
            imgNosongsIcon.setVisibility(View.GONE);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            folder_adapter = new Adapter(getActivity(), R.layout.rowitem_folder_list);
            listFolder.setAdapter(folder_adapter);
        } else {
            imgNosongsIcon.setVisibility(View.VISIBLE);
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
        }
        // Header view in the activity layout, looked up here so onResume can write its title.
        appTitle = (MyTextView) getActivity().findViewById(R.id.textViewheader);
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs each time the fragment comes back to the front, such as on back from the song list,
        // so the header, pager and menu item are reset every time.
        super.onResume();
        if (folder_adapter != null) {
            folder_adapter.notifyDataSetChanged();
        }
        ((PlayerLibraryMainActivity) getActivity()).pagerInvisble();
        appTitle.setText("Folder");
        ((PlayerLibraryMainActivity) getActivity()).hideMenuItem();

    }


    /**
     * Queries MediaStore for each direct child path of pathh; entries with no matching audio row
     * add nothing.
     */
    private void getAllMP3Data(String pathh, int position, String check) {
        track_list_data.clear();
        FolderModal folderModal = foldrr.get(position);
        if (pathh != null) {
            File home = new File(pathh);
            File[] listFiles = home.listFiles();
            // Zero when listFiles returns null, as for a path that is not a readable directory.
            int lenght = listFiles != null ? listFiles.length : 0;
            int count = 1;
            if (listFiles != null && listFiles.length != 0) {
                for (File file : listFiles) {
                    String name = file.getAbsolutePath();

                   getSongsByPath(name);
                    // count equals lenght only on the last entry, so with "loadAll" the fragment
                    // is pushed once, after all files are queried: with 4 files it is pushed on
                    // the fourth pass. An empty folder pushes nothing, and "loadone" from getView
                    // only fills the list.
                    if (count == lenght && check.equals("loadAll")) {
                        FolderSongsListFragment fragment = new FolderSongsListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", folderModal.getFolderName());
                        bundle.putParcelableArrayList("track_list", track_list_data);
                        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragment.setArguments(bundle);
                        transaction.replace(R.id.container, fragment);
                        // Back-stack entry lets back return to this folder list and triggers
                        // onResume again.
                        transaction.addToBackStack(null);
                        transaction.commit();

                    }
                    count++;
                }
            }
        }
    }

    /**
     * Matches rows whose DATA column equals name exactly, so only a file MediaStore has indexed
     * under that path yields tracks; each row becomes a TrackListData appended to track_list_data.
     */
    public void getSongsByPath(String name) {
        //NOW DATA FOR EACH SONG
        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] columns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
        };
        String[] whereVal = {name};
        String orderBy = MediaStore.Audio.Media.TITLE + " ASC";
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(media, columns, where, whereVal, orderBy);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Any exception while reading a row, such as a null or non-numeric duration or
                    // a path with no dot for the extension, drops that row and the loop goes on.
                    try {
                        if (MediaStore.Audio.Media.DURATION != null) {
                            int temp_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

                            long temp_dur = Long.parseLong(cursor.getString(cursor.getColumnIndex
                                    (MediaStore.Audio.Media.DURATION)));
                            int temp_album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            String temp_title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            String temp_artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            String temp_album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                            String temp_path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                            // Worked example: 185000 ms gives second 5 and minute 3, formatted as
                            // "03:05". A track of an hour or more shows the hours first, "01:05:00".
                            long second = (temp_dur / 1000) % 60;
                            long minute = (temp_dur / (1000 * 60)) % 60;
                            // Hours wrap at 24: a 25-hour duration of 90000000 ms shows hour 01,
                            // giving "01:00:00".
                            long hour = (temp_dur / (1000 * 60 * 60)) % 24;
                            String temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
                            // The extension keeps its dot, e.g. "/music/a.mp3" gives ".mp3".
                            String temp_extension = temp_path.substring(temp_path.lastIndexOf("."));
                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                            Uri uri = ContentUris.withAppendedId(sArtworkUri, temp_album_id);
                            String temp_albumArtUri = uri.toString();
                            track_list_data.add(new TrackListData(temp_id, temp_album_id, temp_title, temp_artist, temp_album, temp_path, temp_duration, temp_extension, temp_albumArtUri));
                        }
                    } catch (Exception e) {
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            // Shown only when the query returns a null cursor; a query with zero rows adds nothing
            // and shows no message.
            Toast.makeText(getActivity(), "No songs are available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On confirm, starts TrackFolderDelete for the tracks in track_list_data, deletes the
     * directory tree, removes row pos from the three parallel lists and starts
     * PlayerLibraryMainActivity again.
     */
    public void customDeleteDialog(String path, int position) {
        final int pos = position;
        final String path1 = path;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_delete_song_dialog);

        TextView text_Delete_dialog = (TextView) dialog.findViewById(R.id.text_Delete_dialog);
        text_Delete_dialog.setText("Do you want do delete this folder");
        text_Delete_dialog.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "SF-Pro-Display-Regular.otf"));

        Button btnDeleteSong = (Button) dialog.findViewById(R.id.btnDeleteSong);
        btnDeleteSong.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "SF-Pro-Display-Regular.otf"));
        Button btnDeleteCancel = (Button) dialog.findViewById(R.id.btnDeleteCancel);
        btnDeleteCancel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "SF-Pro-Display-Regular.otf"));
        btnDeleteSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(path1);
                new FolderFragment.TrackFolderDelete(_context, path1).execute();
                deleteDirectory(file);
                // Removes the same index from all three lists so they stay aligned.
                foldrr.remove(pos);
                folder_name.remove(pos);
                folder_path.remove(pos);
                folder_adapter.notifyDataSetChanged();

                // mContext comes from the Adapter constructor; the intent carries this fragment's
                // original arguments.
                Intent intent = new Intent(mContext, PlayerLibraryMainActivity.class);
                intent.putExtras(getArguments());
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });

        btnDeleteCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Deletes children depth first, because File.delete does not remove a non-empty directory. The
     * result is only that of deleting path itself, so a failed child shows up only as a failed
     * final delete.
     */
    public boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            // A null listing, as for a plain file or an unreadable directory, returns true and
            // deletes nothing.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // For a path that does not exist, delete returns false.
        return (path.delete());
    }


    /**
     * Offers three choices: Favorite runs TrackInsert with only a spinner, while an existing or a
     * new playlist runs TrackInsertDilaog, whose result dialog can undo the insert.
     */
    public void addSongsDialog(int favPosition) {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_to);
        listDialog = (ListView) dialog.findViewById(R.id.listDialog);
        tvChoose = (TextView) dialog.findViewById(R.id.tvChoose);
        tvChoose.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
        tvAddFav = (TextView) dialog.findViewById(R.id.tvfavList);
        tvAddFav.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
        tvNewPlayList = (TextView) dialog.findViewById(R.id.tvNewPlayList);
        tvNewPlayList.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));


        tvNewPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newewPlayListDialog();
                dialog.dismiss();
            }
        });
        listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes _listDataHeader, the list PrepairList loaded and gave to this
                // list's adapter.
                PlaylistListData playlistListData = _listDataHeader.get(position);
                playlistName = playlistListData.getName();
                playlistId = playlistListData.getId();
                new FolderFragment.TrackInsertDilaog().execute();
                addToPlayList = null;
                dialog.dismiss();
            }
        });


        tvAddFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistName = "Favorite";
                // In this dialog, Favorite is playlist id 1.
                playlistId = 1;
                new FolderFragment.TrackInsert().execute();
                dialog.dismiss();
            }
        });
        // Runs after listDialog is assigned above, because PrepairList's onPostExecute sets that
        // view's adapter.
        new FolderFragment.PrepairList().execute();

        dialog.show();
    }

    /**
     * Called on PrepairList's background thread; drops the first entry returned by getAllPlayList
     * before the list is shown.
     */
    public void prepairPlaylist() {
        DBHelper db = DBHelper.getInstance(_context);
        _listDataHeader = db.getAllPlayList();
        _listDataHeader.remove(0);
    }

    /**
     * Each call builds a new Adapter, which also resets mContext and dbHelper and starts with no
     * expanded row.
     */
    public void refresh() {

        folder_adapter = new Adapter(getActivity(), R.layout.rowitem_folder_list);
        listFolder.setAdapter(folder_adapter);

    }


    /**
     * Built with no backing list of its own; getCount and getView read foldrr, so changes to
     * foldrr show after notifyDataSetChanged.
     */
    public class Adapter extends ArrayAdapter<FolderModal> {
        /**
         * Index of the row whose action bar is open, or -1 when none; the click logic keeps at
         * most one row open.
         */
        int expandedItemPos = -1;

        public Adapter(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
            mContext = context;
            dbHelper = DBHelper.getInstance(mContext);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        public int getCount() {
            return foldrr.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and caches view lookups only for a new row view; a recycled view gets its
            // holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.position = position;
                convertView = LayoutInflater.from(mContext).inflate(R.layout.rowitem_folder_list, parent, false);
                holder.folderName = (TextView) convertView.findViewById(R.id.folderName);
                holder.folder_path = (TextView) convertView.findViewById(R.id.tvPath);
                holder.count = (TextView) convertView.findViewById(R.id.tvCount);
                holder.liMore = (RelativeLayout) convertView.findViewById(R.id.liMore);
                holder.liViewList = (LinearLayout) convertView.findViewById(R.id.liViewList);
                holder.liViewList.setVisibility(View.GONE);
                holder.imgMore = (ImageView) convertView.findViewById(R.id.imgMore);
                holder.liAddSongs = (LinearLayout) convertView.findViewById(R.id.liAddSongs);
                holder.liDelete = (LinearLayout) convertView.findViewById(R.id.liDelete);
                holder.liPlay = (LinearLayout) convertView.findViewById(R.id.liPlay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final FolderModal modal = foldrr.get(position);
            // Visibility is set on every bind because a recycled view keeps the state of the row
            // it showed before.
            if (modal.isCollasped()) {
                holder.liViewList.setVisibility(View.VISIBLE);
            } else {
                holder.liViewList.setVisibility(View.GONE);
            }
            holder.folderName.setText(modal.getFolderName());
            holder.folder_path.setText(modal.getPath());
            // Count text gets a suffix, e.g. "12" becomes "12 songs ".
            holder.count.setText(modal.getMap().concat(" songs "));
            holder.liMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads this folder's tracks without opening the song list, so the play, add
                    // and delete actions in the bar act on this folder.
                    getAllMP3Data(modal.getPath(), position, "loadone");
                    // Toggle trace: with row 2 open, tapping row 5 closes row 2, opens row 5 and
                    // sets expandedItemPos to 5; tapping row 5 again closes it and sets -1.
                    if (modal.isCollasped()) {
                        modal.setIsCollasped(false);
                        foldrr.set(position, modal);
                        expandedItemPos = -1;
                    } else {
                        if (expandedItemPos != -1) {
                            FolderModal oldModal = foldrr.get(expandedItemPos);
                            oldModal.setIsCollasped(false);
                            foldrr.set(expandedItemPos, oldModal);
                        }
                        modal.setIsCollasped(true);
                        foldrr.set(position, modal);
                        expandedItemPos = position;
                    }
                    notifyDataSetChanged();
                }
            });

            holder.liPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PlayerLibraryMainActivity) getActivity()).setTrackListData(track_list_data, 0);
                    modal.setIsCollasped(false);
                    holder.liViewList.setVisibility(View.GONE);
                }
            });
            holder.liAddSongs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSongsDialog(0);
                    modal.setIsCollasped(false);
                    holder.liViewList.setVisibility(View.GONE);
                }
            });
            holder.liDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only shows the confirmation dialog; refresh below rebuilds the adapter right
                    // away, before the user answers.
                    customDeleteDialog(modal.getPath(), position);
                    modal.setIsCollasped(false);
                    holder.liViewList.setVisibility(View.GONE);
                    refresh();
                }
            });

            return convertView;
        }

        public class ViewHolder {

            TextView folderName, count, folder_path;
            RelativeLayout liMore;
            LinearLayout liPlay, liAddSongs, liDelete, liViewList;
            ImageView imgMore;
            int position;

        }
    }

    /**
     * Inserts every track of track_list_data into playlistId, marks each track with its insert
     * result, then shows a count dialog whose Cancel removes the marked tracks again.
     */
    public class TrackInsertDilaog extends AsyncTask<Void, Void, Integer> {
        /**
         * DBHelper is obtained when the task is constructed, on the calling thread.
         */
        private DBHelper mydb = DBHelper.getInstance(getActivity());
        private int songId;
        private int trackId;
        private String title;
        private String album;
        private String artist;
        private String path;
        private String duration;
        private String extension;
        private String uri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int count = 0;
            for (int kk = 0; kk < track_list_data.size(); kk++) {
                TrackListData modal = track_list_data.get(kk);
                songId = modal.getSong_id();
                trackId = modal.getAlbum_id();
                title = modal.getTitle();
                album = modal.getAlbum();
                artist = modal.getArtist();
                path = modal.getPath();
                duration = modal.getDuration();
                extension = modal.getExtension();
                uri = modal.getAlbumArt();
                boolean b = mydb.insertSongs(songId, trackId, playlistId, title, album, artist, path, duration, extension, uri);
                // Only inserts that return true are counted, and marked for Cancel.
                modal.setVisible(b);
                if (b == true) {
                    count = count + 1;
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            mSpinner.dismiss();
            // The spinner is closed before the result dialog opens.
            showCustomDialog(count);

        }

        private void showCustomDialog(int count) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_message_dialog);
            dialog.setCancelable(false);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.text_msg);
            tvMessage.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "SF-Pro-Display-Regular.otf"));
            // A zero count gets its own message; otherwise the Favorite list is named without the
            // word "playlist".
            if (count == 0) {
                tvMessage.setText("No songs are available to add to " + playlistName + " playlist.");
            } else {
                if (playlistName.equals("Favorite")) {
                    tvMessage.setText(count + " song(s) has been added to " + playlistName + ".");
                } else {
                    tvMessage.setText(count + " song(s) has been added to " + playlistName + " playlist.");
                }
            }

            Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelSong);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo depends on the marks set in doInBackground and on track_list_data not
                    // being reloaded while the dialog is open.
                    for (int kk = 0; kk < track_list_data.size(); kk++) {
                        TrackListData modal = track_list_data.get(kk);
                        if (modal.isVisible()) {
                            mydb.deleteSong(modal.getSong_id(), playlistId);

                        }
                    }
                    // The shared flag records whether the user kept the insert (OK) or undid it
                    // (Cancel).
                    Ultils.isSongAddedToPlaylist = false;
                    dialog.dismiss();

                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ultils.isSongAddedToPlaylist = true;
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }

    /**
     * Same inserts as TrackInsertDilaog, but without marking tracks or showing a result; the count
     * it returns only reaches onPostExecute, which closes the spinner.
     */
    public class TrackInsert extends AsyncTask<Void, Void, Integer> {
        private DBHelper mydb = DBHelper.getInstance(getActivity());
        private int songId;
        private int trackId;
        private String title;
        private String album;
        private String artist;
        private String path;
        private String duration;
        private String extension;
        private String uri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int count = 0;
            for (int kk = 0; kk < track_list_data.size(); kk++) {
                TrackListData modal = track_list_data.get(kk);
                songId = modal.getSong_id();
                trackId = modal.getAlbum_id();
                title = modal.getTitle();
                album = modal.getAlbum();
                artist = modal.getArtist();
                path = modal.getPath();
                duration = modal.getDuration();
                extension = modal.getExtension();
                uri = modal.getAlbumArt();
                boolean b = mydb.insertSongs(songId, trackId, playlistId, title, album, artist, path, duration, extension, uri);
                if (b == true) {
                    count = count + 1;
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            mSpinner.dismiss();

        }
    }

    /**
     * Loads playlists in the background, then sets the dialog's adapter in onPostExecute, which
     * runs on the UI thread where views may be touched.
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

    public void newewPlayListDialog() {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_dialog);
        etPlaylistName = (EditText) dialog.findViewById(R.id.etPlaylistName);
        etPlaylistName.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
        Button btOk = (Button) dialog.findViewById(R.id.btOk);
        btOk.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
        btCancel = (Button) dialog.findViewById(R.id.btCancel);
        btCancel.setTypeface(Typeface.createFromAsset(_context.getAssets(), "SF-Pro-Display-Regular.otf"));
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name does nothing and leaves the dialog open.
                if (etPlaylistName.getText().length() > 0) {
                    DBHelper db = DBHelper.getInstance(_context);
                    boolean result = db.insertPlayList(etPlaylistName.getText().toString());
                    // When insertPlayList returns false, a toast is shown and the dialog stays
                    // open so another name can be typed.
                    if (result == false) {

                        Toast.makeText(_context, "This Playlist Already existed.", Toast.LENGTH_SHORT).show();

                    } else {
                        int _id = db.getPlayListId(etPlaylistName.getText().toString());
                        playlistName = etPlaylistName.getText().toString();
                        // An id of 0 skips the insert task, but the dialog still closes.
                        if (_id != 0) {
                            playlistId = _id;
                            new FolderFragment.TrackInsertDilaog().execute();

                        }
                        dialog.dismiss();
                        addToPlayList = null;

                    }
                }
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * For each loaded track: deletes its MediaStore row and the file, removes its database rows
     * with playlist 0, and drops it from the player queue. The database and queue steps swallow
     * their exceptions, so a failure there does not stop the rest.
     */
    private class TrackFolderDelete extends AsyncTask<Void, Void, Void> {
        int count = 0;
        String pathName;
        Context context;
        private DBHelper mydb;

        public TrackFolderDelete(Context cnxt, String path) {
            this.pathName = path;
            this.context = cnxt;
            mydb = DBHelper.getInstance(context);
        }

        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params) {

            // Works on track_list_data as it is when the task runs, that is, the folder last
            // loaded by getAllMP3Data.
            for (TrackListData modal : track_list_data) {
                // The selection is built from the numeric id with no arguments, e.g. id 42 gives
                // "_id =42".
                StringBuilder where = new StringBuilder();
                where.append(MediaStore.Audio.Media._ID + " =");
                where.append(modal.getSong_id());
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), null);
                String deletedPath = modal.getPath();
                File file = new File(deletedPath);
                // True only if the file existed and its delete succeeded.
                boolean deleted = false;
                if (file.exists()) {
                    deleted = file.delete();
                }
                try {
                    // Removes the track's database rows for this song and album id with playlist
                    // 0.
                    mydb.deleteSong(modal.getSong_id(), modal.getAlbum_id(), 0);
                } catch (Exception e) {
                }
                try {
                    // Above KitKat the queue lives in AudioPlayerService, otherwise in
                    // AudioPlayerServiceBelowLevel.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (AudioPlayerService.tracks.contains(modal)) {
                            AudioPlayerService.tracks.remove(modal);
                        }
                    } else {
                        if (AudioPlayerServiceBelowLevel.tracks.contains(modal)) {
                            AudioPlayerServiceBelowLevel.tracks.remove(modal);
                        }
                    }

                } catch (Exception e) {

                }
                if (deleted) {
                    count++;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The same toast is shown whatever the individual deletes returned.
            String msg = "Folder has been deleted";
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

}
