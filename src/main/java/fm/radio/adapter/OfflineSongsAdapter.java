/*
 * Lists locally stored songs and acts on them from a per-row popup: share, set as ringtone,
 * notification or alarm, add to the play queue, add to or remove from a playlist, search on
 * YouTube, or delete the file. The source string given by the caller decides which menu items
 * appear and how artwork loads: "downloads", the playlist string resource, or anything else. Two
 * list references are kept, the shown songs and the full allSongs; they are one object until a
 * non-empty search, after which removals must update both. Row taps set AppState.isOffline and
 * report the song's index in the full list to the ItemClickListener.
 */
package fm.radio.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import fm.radio.callback.ItemClickListener;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.model.Playlist2;
import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.StationJsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OfflineSongsAdapter extends RecyclerView.Adapter {

    /**
     * Rows on screen; the filter replaces it, so it may be a subset of allSongs.
     */
    private ArrayList<Song> songs;
    /**
     * The full list as given to the constructor; the filter searches it and row taps are turned
     * into indexes in it.
     */
    private ArrayList<Song> allSongs;
    private Context context;
    /**
     * Compared with "downloads" and with the playlist string resource to pick menu items, artwork
     * loading and removal behaviour.
     */
    private String source;

    private ItemClickListener callback;
    private PlaybackHelper songActions;
    private PlaylistStore playlistDatabase;
    /** Set by the playlist source's screen: the playlist shown, the only one a removal touches. */
    public String playlistId;

    public OfflineSongsAdapter(Context context, ArrayList<Song> songs, ItemClickListener callback, String source) {
        this.songs = songs;
        this.allSongs=songs;
        this.context = context;
        this.source = source;
        this.callback = callback;
        this.songActions=new PlaybackHelper(context);
        this.playlistDatabase=new PlaylistStore(context);
    }

    // Position of the song in the unfiltered list, or 0 when it is not found
    private int indexOfSong(String songId){
        int originalIndex=0;
        // Linear scan by id; for example row 0 of a filtered list [B] taken from [A, B] becomes 1.
        for(int i=0;i<allSongs.size();i++){
            if(songId.equals(allSongs.get(i).getId())){
                originalIndex=i;
                break;
            }
        }
        return originalIndex;
    }

    /**
     * From Android 6.0 on, changing the default tones needs the write-settings grant; without it
     * the system screen for granting it opens and nothing is set, so the user has to choose the
     * option again afterwards.
     */
    private void setAsWithPermission(int index,String type){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            context.startActivity(intent);
        }else {
            setAsByType(index,type);
        }
    }

    private void showPopupMenu(ImageView view, int position){

        final PopupMenu popup=new PopupMenu(context,view);
        MenuInflater inflater=popup.getMenuInflater();
        inflater.inflate(R.menu.popup_song_off,popup.getMenu());

        // Downloaded files get no set-as, playlist or queue items.
        if(source.equals("downloads")){
            popup.getMenu().findItem(R.id.popup_off_setas).setVisible(false);
            popup.getMenu().findItem(R.id.popup_off_add_song).setVisible(false);
            popup.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }
        // On a playlist screen the add item becomes the remove item; the click handler repeats the
        // same source test to decide which it does.
        if(source.equals(context.getString(R.string.playlist))){
            popup.getMenu().findItem(R.id.popup_off_add_song).setTitle(context.getString(R.string.remove));
        }
        // The queue item is hidden while AppState.isOnlineQueue or AppState.isOffline is set.
        if(AppState.isOnlineQueue || AppState.isOffline){
            popup.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }
        // YouTube search is offered only when PlaybackHelper reports it available.
        if(!songActions.isYoutubeAvailable()){
            popup.getMenu().findItem(R.id.popup_off_youtube).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_off_share:
                        songActions.shareSong(songs.get(position),false);
                        break;
                    case R.id.popup_off_setas:
                        showSetAsSheet(position);
                        break;
                    case R.id.popup_off_add_queue:
                        // Appends the song to the shared station queue, then posts a Playlist2
                        // with empty strings and a null list as a sticky event, which also reaches
                        // subscribers that register later.
                        AppState.stations.add(songs.get(position));
                        StationJsonParser.getEventBus().postSticky(new Playlist2("","",null));
                        break;
                    case R.id.popup_off_add_song:

                        if(source.equals(context.getString(R.string.playlist))){
                            // The stored entry is removed first, keyed by the song id and the
                            // playlistId set by the screen.
                            playlistDatabase.removeFromPlaylist(songs.get(position).getId(),playlistId,false);
                            // A filtered list is a copy, so the song leaves the full list as well.
                            if(songs!=allSongs) allSongs.remove(songs.get(position));
                            // allSongs is updated before this line because afterwards the index
                            // names another song. When songs and allSongs are the same list, this
                            // single remove covers both, and removing from allSongs as well would
                            // drop a second song.
                            songs.remove(position);
                            // Remaining rows are not rebound; their click handlers read
                            // getAdapterPosition, so they still find the right song.
                            notifyItemRemoved(position);
                            Toast.makeText(context,context.getString(R.string.remove_from_playlist),Toast.LENGTH_SHORT).show();
                            // onUpdate is called only when this removal leaves the list empty.
                            if(allSongs.size()==0){
                                callback.onUpdate();
                            }
                        }else {
                            // Outside playlist screens the item adds the song to a playlist
                            // through PlaybackHelper.
                            songActions.addToPlaylist(songs.get(position),false);
                        }
                        break;
                    case R.id.popup_off_youtube:
                        // A search intent aimed at the YouTube package with the song title as
                        // query; FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not
                        // an activity.
                        Intent youtube = new Intent(Intent.ACTION_SEARCH);
                        youtube.setPackage("com.google.android.youtube");
                        youtube.putExtra("query", songs.get(position).getTitle());
                        youtube.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(youtube);
                        break;
                    case R.id.popup_off_delete:
                        confirmDelete(position);
                        break;
                }
                // Every click is reported as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Registers the song file with MediaStore as a tone and makes it the default ringtone.
     * Duration and artist are read from the file itself; the title is the file name, extension
     * included.
     */
    private void setAsRingtone(Song song){

        String path = song.getPath();
        File k = new File(path);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(k.getAbsolutePath());
        String title = k.getName();
        String dur=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        try { metaRetriever.release(); } catch (IOException ignored) { }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, dur);
        // All four kind flags are set, so one entry can serve as ringtone, notification or alarm;
        // the three set-as methods differ only in the RingtoneManager type and the message shown.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        // Any existing MediaStore row for this path is deleted first, so the insert does not add a
        // second entry for the same file; the inserted row's URI is what becomes the default.
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,newUri);
        Toast.makeText(context,context.getString(R.string.ringtone_set),Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the sheet's type keys to a setter; any other key does nothing.
     */
    private void setAsByType(int position,String type){

        switch (type){
            case "ring":
                setAsRingtone(songs.get(position));
                break;
            case "noti":
                setAsNotification(songs.get(position));
                break;
            case "alarm":
                setAsAlarm(songs.get(position));
                break;
        }

    }

    /**
     * Same steps as setAsRingtone, with the alarm tone type and message.
     */
    private void setAsAlarm(Song song){
        String path = song.getPath();
        File k = new File(path);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(k.getAbsolutePath());
        String title = k.getName();
        String dur=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        try { metaRetriever.release(); } catch (IOException ignored) { }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, dur);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM,newUri);
        Toast.makeText(context,context.getString(R.string.alarm_set),Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as setAsRingtone, ending with the notification tone type and message.
     */
    private void setAsNotification(Song song){

        String path = song.getPath();
        File k = new File(path);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(k.getAbsolutePath());
        String title = k.getName();
        String dur=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        try { metaRetriever.release(); } catch (IOException ignored) { }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, dur);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION,newUri);
        Toast.makeText(context,context.getString(R.string.noti_set),Toast.LENGTH_SHORT).show();
    }

    /**
     * The audio and artwork files are resolved from the song's path and image fields when the
     * dialog is built, with the position fixed at that time.
     */
    private void confirmDelete(final int position){

        final File file=new File(songs.get(position).getPath());
        final File art=new File(songs.get(position).getImage());

        final AlertDialog.Builder builder;

        // The themed builder is used only on Lollipop and later.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            builder=new AlertDialog.Builder(context, R.style.ThemeDialog);
        }else {
            builder=new AlertDialog.Builder(context);
        }

        builder.setTitle(context.getString(R.string.delete));
        builder.setMessage(context.getString(R.string.sure_delete));
        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the audio file is already gone nothing happens: the record, the artwork and
                // the row all stay.
                if(file.exists()){
                    if(source.equals("downloads")){
                        // Only downloads have a stored download record; it is removed by song id
                        // before the file goes.
                        playlistDatabase.removeDownload(songs.get(position).getId());
                    }
                    file.delete();
                    art.delete();
                    // Same list bookkeeping as playlist removal: the full list is updated first,
                    // while the index still names this song.
                    if(songs!=allSongs) allSongs.remove(songs.get(position));
                    songs.remove(position);
                    notifyItemRemoved(position);
                    Toast.makeText(context,context.getString(R.string.file_deleted),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Opens a bottom sheet with three choices, each calling setAsWithPermission with its type key
     * and the position fixed here. A choice does not dismiss the sheet.
     */
    private void showSetAsSheet(final int position){
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View contentView=inflater.inflate(R.layout.layout_audio_setas,null);
        BottomSheetDialog bottomSheetDialog=new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(contentView);
        // The sheet container's own background is cleared so only the inflated layout's background
        // shows.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();

        final LinearLayout setRing=(LinearLayout) bottomSheetDialog.findViewById(R.id.ll_set_ring);
        final LinearLayout setNoti=(LinearLayout) bottomSheetDialog.findViewById(R.id.ll_set_noti);
        final LinearLayout setAlarm=(LinearLayout) bottomSheetDialog.findViewById(R.id.ll_set_alarm);

        setRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsWithPermission(position,"ring");
            }
        });

        setNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsWithPermission(position,"noti");
            }
        });

        setAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsWithPermission(position,"alarm");
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindSong((OfflineSongHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class OfflineSongHolder extends RecyclerView.ViewHolder {

        RelativeLayout songRow;
        TextView titleView;
        TextView durationView;
        EqualizerView equalizerView;
        TextView artistView;
        ImageView albumArtView;
        ImageView optionsButton;

        OfflineSongHolder(View itemView) {
            super(itemView);

            this.songRow = itemView.findViewById(R.id.ll_off_songlist);
            this.titleView = itemView.findViewById(R.id.tv_off_songlist_name);
            this.durationView=itemView.findViewById(R.id.tv_off_songlist_duration);
            this.equalizerView=itemView.findViewById(R.id.equalizer_view_off);
            this.artistView=itemView.findViewById(R.id.tv_off_songlist_art);
            this.albumArtView=itemView.findViewById(R.id.iv_off_songlist);
            this.optionsButton=itemView.findViewById(R.id.iv_off_songlist_option);

        }

    }

    public void bindSong(final OfflineSongHolder holder, int position){

        holder.titleView.setText(songs.get(position).getTitle());
        holder.durationView.setText(songs.get(position).getDuration());
        Uri artUri;
        // Downloads keep artwork as a file path; other sources keep a MediaStore album id in the
        // image field, parsed as an int, so it must be numeric there.
        if(source.equals("downloads")){
            artUri=Uri.fromFile(new File(songs.get(holder.getAdapterPosition()).getArtPath()));
        }else {
            artUri=songActions.getAlbumArtUri(Integer.parseInt(songs.get(holder.getAdapterPosition()).getImage()));
        }
        // The placeholder shows while the art loads.
        Picasso.get().load(artUri).placeholder(R.drawable.placeholder_song).into(holder.albumArtView);

        // The equalizer replaces the artwork only while the player is playing and the queue entry
        // at AppState.selectedIndex has this song's id. The else branch resets recycled rows that
        // showed the equalizer for another song.
        if(PlayerService.isPlaying() && AppState.stations.get(AppState.selectedIndex).getId().equals(songs.get(position).getId())){
            holder.albumArtView.setVisibility(View.GONE);
            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.equalizerView.animateBars();
        }else {
            holder.albumArtView.setVisibility(View.VISIBLE);
            holder.equalizerView.setVisibility(View.GONE);
            holder.equalizerView.stopBars();
        }

        holder.artistView.setText(songs.get(position).getArtist());

        holder.songRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row whose removal is still animating has no position, and nothing to play.
                if(holder.getAdapterPosition()==RecyclerView.NO_POSITION) return;
                // Taps from downloads mark playback as offline; taps from any other source clear
                // the flag.
                AppState.isOffline=source.equals("downloads");
                // The callback gets the full-list index, not the row index, so it stays valid
                // while a search is shown.
                callback.onItemClick(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
            }
        });
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder.optionsButton,holder.getAdapterPosition());
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change as rows are removed or filtered.
        return position;
    }

    public OfflineSongHolder createSongHolder(ViewGroup parent, int viewType){

        // attachToRoot is false because RecyclerView adds the row view itself.
        View contentView= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_offline_songs,parent,false);
        return new OfflineSongHolder(contentView);
    }

    private SongFilter filter;

    public Filter getFilter(){
        // Created on first use and reused for every later search.
        if(filter==null){
            filter=new SongFilter();
        }
        return filter;
    }

    /**
     * Filters the songs by title, ignoring case; an empty text shows all songs.
     */
    private class SongFilter extends Filter {

        /**
         * Runs on a worker thread; publishResults then runs on the main thread. Expects non-null
         * text.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Song> filteredItems = new ArrayList<>();
                int len=allSongs.size();
                for(int i=0;i<len;i++){
                    // Any substring matches, so "love" keeps both "Lovely Day" and "Glove".
                    if(allSongs.get(i).getTitle().toLowerCase().contains(constraint)){
                        filteredItems.add(allSongs.get(i));
                    }
                }

                filterResults.count = filteredItems.size();
                filterResults.values = filteredItems;
            } else {
                // The empty case hands back allSongs itself rather than a copy, so after the
                // search is cleared songs and allSongs are again one object, which the removal
                // code tests for.
                synchronized (this) {
                    filterResults.values = allSongs;
                    filterResults.count = allSongs.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // songs is replaced by the result list. After a non-empty filter it is a new list, so
            // row removals take the song out of allSongs separately.
            songs = (ArrayList<Song>) results.values;
            // A full refresh, as the new list may share no rows with the old one.
            notifyDataSetChanged();
        }
    }

}
