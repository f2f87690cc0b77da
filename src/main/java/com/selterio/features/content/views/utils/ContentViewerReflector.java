/*
 * Chooses a player from the item's type and path, builds it by reflection with the activity as its
 * listener, and swaps it into the viewer. YouTube video links skip the players and go to an
 * ACTION_VIEW intent. Types other than video and audio, and any reflection failure, end in a
 * viewer-not-available toast. The player receives the path, the encryption flag, the content id
 * and the name as arguments.
 */
package com.selterio.features.content.views.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.evmevia.contentviewer.data.models.ContentInfo;
import com.evmevia.contentviewer.views.controllers.IPlayerListener;
import com.evmevia.contentviewer.views.controllers.IVideoPlayerListeners;
import com.evmevia.logger.Log;
import com.selterio.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Loads the content viewer module's player for an item by reflection and shows it in the
 * viewer screen's R.id.custompager area. Videos ending in .ts or .m3u8 get the TS player.
 */
public class ContentViewerReflector {

    private static final String PLAYERS = "com.evmevia.contentviewer.views.";

    /**
     * @param contentData the viewer screen, its ContentInfo list and the position to show, in
     *                    that order (ScrBaseContentViewer.getIntentDataInVectorObj)
     */
    @SuppressWarnings("unchecked")
    public void initContentModule(Vector<Object> contentData) {
        // The vector's slot order is fixed; a wrong type in any slot fails a cast before anything
        // is shown.
        AppCompatActivity activity = (AppCompatActivity) contentData.get(0);
        ContentInfo content = ((ArrayList<ContentInfo>) contentData.get(1)).get((Integer) contentData.get(2));
        String type = content.getFileType();
        String path = content.getFilePath();
        String player;
        Class<?> listenerType;
        // YouTube links are checked first, so such a video opens in whatever app handles the link
        // rather than in a player.
        if ("video".equalsIgnoreCase(type) && path != null
                && (path.contains("youtube.com") || path.contains("youtu.be"))) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
            return;
        } else if ("video".equalsIgnoreCase(type)) {
            // The query string is cut off and the path lowercased before the suffix test, so
            // "Clip.M3U8?t=1" becomes "clip.m3u8". A null path tests as empty and gets the normal
            // player.
            String lower = path == null ? "" : path.toLowerCase().split("\\?")[0];
            player = lower.endsWith(".ts") || lower.endsWith(".m3u8") ? "FrmTSVideoPlayer" : "FrmVideoPlayer";
            listenerType = IVideoPlayerListeners.class;
        } else if ("audio".equalsIgnoreCase(type)) {
            player = "FrmAudioPlayer";
            listenerType = IPlayerListener.class;
        } else {
            Toast.makeText(activity, R.string.msg_viewer_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The player class needs a public constructor taking the listener interface. The
            // activity must implement that interface, or newInstance throws and the toast shows.
            Fragment fragment = (Fragment) Class.forName(PLAYERS + player)
                    .getConstructor(listenerType).newInstance(activity);
            Bundle args = new Bundle();
            args.putString("path", path);
            args.putBoolean("isencrypted", content.isEncrypted());
            args.putString("contentId", content.getContentId());
            args.putString("contentname", content.getContentName());
            fragment.setArguments(args);
            // The player's class name doubles as the fragment tag. commitAllowingStateLoss lets
            // the swap happen even after the activity saved its state, but then the change can be
            // lost on restore.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.custompager, fragment, player).commitAllowingStateLoss();
        } catch (Exception e) {
            // A missing class, a missing constructor and construction errors all end here, so an
            // absent player only costs a log line and a toast.
            Log.log(3, "initContentModule() player not available: " + e);
            Toast.makeText(activity, R.string.msg_viewer_not_available, Toast.LENGTH_SHORT).show();
        }
    }
}
