/*
 * A lazily created singleton builds Android notifications from NotificationData and posts them. It
 * also tracks the ones that carry a listener. send builds the expanded RemoteViews for the data's
 * type through populateViews, configures a fresh NotificationCompat builder and, on Android O and
 * later, gets a channel from channelCreation. When a listener is set, it wires click and delete
 * broadcasts and adds the data to the tracked list, then posts under the data's id. The builder
 * and id from the latest send stay in fields, so update can re-post that same id cheaply; any
 * other id falls back to a full send. remove and removeAll cancel posted notifications and prune
 * the tracked list.
 */
package com.lanmeria.notification.featurecontrollers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.lanmeria.notification.R;
import com.lanmeria.notification.data.models.ActionData;
import com.lanmeria.notification.data.models.NotificationData;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationController {

    /**
     * Extra key holding the index of the tapped action button in the action-button broadcast.
     */
    public static final String ACTION_ID = "Action Id";
    /**
     * Extra key holding the notification id in the click, delete, action-button and right-icon
     * broadcasts.
     */
    public static final String NOTIFICATION_ID = "Notification Id";

    /**
     * Sole instance, created on the first getInstance call.
     */
    private static NotificationController sNotificationController;
    /**
     * Stays null until the first add, and removeAll sets it back to null, so callers of
     * getNotificationList must handle null.
     */
    private ArrayList<NotificationData> mNotificationList = null;
    /**
     * Builder from the most recent send. update reuses it only while mBuilderId matches the id
     * being updated.
     */
    NotificationCompat.Builder builder;
    /**
     * Id of the notification that built the held builder. Each send overwrites it.
     */
    private int mBuilderId;

    private NotificationController() {

    }

    /**
     * Returns the live list itself, or null if nothing has been tracked since start or since
     * removeAll.
     */
    public ArrayList<NotificationData> getNotificationList() {
        return mNotificationList;
    }

    /**
     * Duplicates are allowed. Sending the same listener-bearing id twice leaves two entries with
     * that id.
     */
    public void addNotificationToList(NotificationData data) {
        if (mNotificationList == null) {
            mNotificationList = new ArrayList<NotificationData>();
        }
        mNotificationList.add(data);
    }

    /**
     * Drops every entry with the given id, not just the first. Removing through the iterator lets
     * the loop keep going, and a null list makes this a no-op.
     */
    public void removeNotificationFromList(int id) {
        if (mNotificationList != null) {
            Iterator<NotificationData> iter = mNotificationList.iterator();
            while (iter.hasNext()) {
                int nId = iter.next().getId();
                if (id == nId) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * The first call creates the instance. Every later call returns that same object, so all
     * fields are shared app-wide.
     */
    public static NotificationController getInstance() {
        if (sNotificationController == null) {
            sNotificationController = new NotificationController();
        }
        return sNotificationController;
    }

    public void send(NotificationData notificationData, Context context) {
        // views is null for any type outside 11 to 15. The builder then gets a null expanded view.
        RemoteViews views=populateViews(notificationData,context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh builder replaces the held one, so a later update for this id reuses it.
        builder = new NotificationCompat.Builder(context);
        mBuilderId = notificationData.getId();
        builder.setSmallIcon(notificationData.getIcon());
        builder.setContentTitle(notificationData.getTitle());
        builder.setContentText(notificationData.getText());
        builder.setAutoCancel(notificationData.isAutoCancel());
        builder.setOngoing(notificationData.isOngoing());
        builder.setCustomBigContentView(views);

        // Channels exist only from Android O on. Re-creating an existing channel id does not
        // change the importance the channel was first created with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = channelCreation(context, notificationData.getmNotificationImportance(), notificationData.ismEnableLights(), notificationData.ismEnableVibration());
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(notificationChannel.getId());
        }
        // A listener switches on both the click and delete broadcasts and the list tracking below.
        if (notificationData.getNotificationListener() != null) {
            Intent intent = new Intent("com.lanmeria.notification.ACTION_NOTIFICATION_CLICK");
            intent.putExtra(NOTIFICATION_ID, notificationData.getId());
            // Click and delete both use the notification id as request code. Their differing actions
            // keep the two PendingIntents apart, and FLAG_UPDATE_CURRENT refreshes the id extra on each send.
            PendingIntent notificationClickPendingIntent = PendingIntent.getBroadcast(context, notificationData.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(notificationClickPendingIntent);

            Intent deleteIntent = new Intent("com.lanmeria.notification.ACTION_NOTIFICATION_DELETE");
            deleteIntent.putExtra(NOTIFICATION_ID, notificationData.getId());
            PendingIntent notificationDeletePendingIntent = PendingIntent.getBroadcast(context, notificationData.getId(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDeleteIntent(notificationDeletePendingIntent);
        }

        // This runs after the listener block, so an app-supplied intent replaces the click
        // broadcast as the content intent. All sends share request code 0 here, so intents that
        // differ only in extras resolve to one PendingIntent carrying the latest extras.
        if (notificationData.getPendingIntent() != null) {
            PendingIntent pendingSlideHomeIntent = PendingIntent.getActivity(context, 0, notificationData.getPendingIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingSlideHomeIntent);
        }

        // info notifications (types 13 and 14) also use the custom view as collapsed content
        if (notificationData.getType() == 13 || notificationData.getType() == 14) {
            builder.setContent(views);
        }

        notificationData.setId(notificationData.getId());

        // Only listener-bearing notifications are tracked. Each send appends again, even for an id
        // already in the list.
        if (notificationData.getNotificationListener() != null) {
            addNotificationToList(notificationData);
        }

        // Posting under an id that is already shown replaces that notification in place.
        notificationManager.notify(notificationData.getId(), builder.build());
    }

    /**
     * Maps importance levels 1 to 4 to the high, default, low and min channels. Any other value
     * gets the low channel with lights and vibration left unset. Lights and vibration are switched
     * on only when both flags are true; for example, lights true and vibration false sets neither.
     * Level 3 and the default case share one channel id, so whichever creates it first fixes its
     * settings.
     */
    private NotificationChannel channelCreation(Context context, int mNotificationImportance, boolean enableLights, boolean enableVibration) {
        NotificationChannel notificationChannel;
        switch (mNotificationImportance) {
            case 1:
                CharSequence name = context.getResources().getString(R.string.channel_name_high_importance);
                notificationChannel = new NotificationChannel("com.lanmeria.notification.channelIdForHighImp", name, NotificationManager.IMPORTANCE_HIGH);
                if (enableLights && enableVibration) {
                    notificationChannel.enableLights(enableLights);
                    notificationChannel.enableVibration(enableVibration);
                }
                return notificationChannel;
            case 2:
                CharSequence name2 = context.getResources().getString(R.string.channel_name_default_importance);
                notificationChannel = new NotificationChannel("com.lanmeria.notification.channelIdForDefaultImp", name2, NotificationManager.IMPORTANCE_DEFAULT);
                if (enableLights && enableVibration) {
                    notificationChannel.enableLights(enableLights);
                    notificationChannel.enableVibration(enableVibration);
                }
                return notificationChannel;
            case 3:
                CharSequence name3 = context.getResources().getString(R.string.channel_name_low_importance);
                notificationChannel = new NotificationChannel("com.lanmeria.notification.channelIdForLowImp", name3, NotificationManager.IMPORTANCE_LOW);
                if (enableLights && enableVibration) {
                    notificationChannel.enableLights(enableLights);
                    notificationChannel.enableVibration(enableVibration);
                }
                return notificationChannel;
            case 4:
                CharSequence name4 = context.getResources().getString(R.string.channel_name_min_importance);
                notificationChannel = new NotificationChannel("com.lanmeria.notification.channelIdForMinImp", name4, NotificationManager.IMPORTANCE_MIN);
                if (enableLights && enableVibration) {
                    notificationChannel.enableLights(enableLights);
                    notificationChannel.enableVibration(enableVibration);
                }
                return notificationChannel;
            default:
                CharSequence name5 = context.getResources().getString(R.string.channel_name_low_importance);
                notificationChannel = new NotificationChannel("com.lanmeria.notification.channelIdForLowImp", name5, NotificationManager.IMPORTANCE_LOW);
                return notificationChannel;
        }
    }

    /**
     * Picks a layout by type, fills it and returns it, or returns null for an unmatched type. One
     * Intent, preloaded with the notification id, is reused by the action-button and right-icon
     * PendingIntents.
     */
    private RemoteViews populateViews(NotificationData notificationData, Context context) {
        RemoteViews views = null;
        Intent intent = new Intent();
        intent.putExtra(NOTIFICATION_ID, notificationData.getId());
        switch (notificationData.getType()) {
            // Types 13, 14 and 15 all use the info layout. They differ only in the right icon and
            // the action row.
            case 13: { // info notification without action
                views = new RemoteViews(context.getPackageName(), R.layout.notification_type_info_action);
                views.setImageViewResource(R.id.iv_notification_icon, notificationData.getIcon());
                String title = notificationData.getTitle();
                // A null or whitespace-only title hides the title view. For example, "  " trims to
                // "" and the view becomes GONE.
                if (title != null && !title.trim().equals("")) {
                    views.setViewVisibility(R.id.tv_title, View.VISIBLE);
                    views.setTextViewText(R.id.tv_title, notificationData.getTitle());
                } else {
                    views.setViewVisibility(R.id.tv_title, View.GONE);
                }
                views.setTextViewText(R.id.tv_text, notificationData.getText());
                break;
            }
            // Same as type 13, plus a right icon taken from the data.
            case 14: { // info notification with right icon
                views = new RemoteViews(context.getPackageName(), R.layout.notification_type_info_action);
                views.setImageViewResource(R.id.iv_notification_icon, notificationData.getIcon());
                String title = notificationData.getTitle();
                if (title != null && !title.trim().equals("")) {
                    views.setViewVisibility(R.id.tv_title, View.VISIBLE);
                    views.setTextViewText(R.id.tv_title, notificationData.getTitle());
                } else {
                    views.setViewVisibility(R.id.tv_title, View.GONE);
                }
                views.setTextViewText(R.id.tv_text, notificationData.getText());
                views.setImageViewResource(R.id.iv_right_icon, notificationData.getRightIcon());
                break;
            }
            case 15: { // info notification with action buttons
                views = new RemoteViews(context.getPackageName(), R.layout.notification_type_info_action);
                views.setImageViewResource(R.id.iv_notification_icon, notificationData.getIcon());
                String title = notificationData.getTitle();
                if (title != null && !title.trim().equals("")) {
                    views.setViewVisibility(R.id.tv_title, View.VISIBLE);
                    views.setTextViewText(R.id.tv_title, notificationData.getTitle());
                } else {
                    views.setViewVisibility(R.id.tv_title, View.GONE);
                }
                views.setTextViewText(R.id.tv_title, notificationData.getTitle());
                views.setTextViewText(R.id.tv_text, notificationData.getText());
                // Only this type shows the action row and divider.
                views.setViewVisibility(R.id.ll_actions, View.VISIBLE);
                views.setViewVisibility(R.id.iv_divider, View.VISIBLE);
                ArrayList<ActionData> actionList = notificationData.getActionList();
                if (actionList != null) {
                    // Each action inflates its own notification_action view. The views are
                    // appended to ll_actions in list order, so index i is also the ACTION_ID sent.
                    for (int i = 0; i < actionList.size(); i++) {
                        ActionData actionData = actionList.get(i);
                        RemoteViews actionView = new RemoteViews(context.getPackageName(), R.layout.notification_action);
                        actionView.setImageViewResource(R.id.iv_action_icon, actionData.getIcon());
                        String actionText = actionData.getText();
                        // Blank action text hides the button label, leaving just the icon.
                        if (actionText != null && !actionText.trim().equals("")) {
                            actionView.setTextViewText(R.id.btn_action, actionText);
                        } else {
                            actionView.setViewVisibility(R.id.btn_action, View.GONE);
                        }
                        views.addView(R.id.ll_actions, actionView);
                        // The same Intent is changed on every pass. A PendingIntent stores its
                        // content at creation, so each button keeps the ACTION_ID set just before
                        // it.
                        intent.setAction("com.lanmeria.notification.ACTION_NOTIFICATION_BUTTON_CLICK");
                        intent.putExtra(ACTION_ID, i);
                        // a distinct request code per action keeps each button's own action id
                        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // The tap target is the ll_action container inside the action view, not
                        // the label alone.
                        actionView.setOnClickPendingIntent(R.id.ll_action, actionPendingIntent);
                    }
                }
                break;
            }
            // The progress layout with the right icon hidden.
            case 11: { // progress notification
                views = new RemoteViews(context.getPackageName(), R.layout.notification_type_progress);
                views.setImageViewResource(R.id.iv_notification_icon, notificationData.getIcon());
                String title = notificationData.getTitle();
                if (title != null && !title.trim().equals("")) {
                    views.setViewVisibility(R.id.tv_title, View.VISIBLE);
                    views.setTextViewText(R.id.tv_title, notificationData.getTitle());
                } else {
                    views.setViewVisibility(R.id.tv_title, View.GONE);
                }
                views.setViewVisibility(R.id.iv_right_icon, View.GONE);
                views.setTextViewText(R.id.tv_text, notificationData.getText());
                // Arguments are max, current and indeterminate. For example, max 100 and progress
                // 40 draw 40 percent. When indeterminate is true, the two numbers are ignored.
                views.setProgressBar(R.id.pb_progress, notificationData.getMaxProgress(), notificationData.getProgress(), notificationData.isProgressInDeterminate());
                break;
            }
            // Like type 11, but the right icon is shown and sends its own broadcast when tapped.
            case 12: { // progress notification with clickable right icon
                views = new RemoteViews(context.getPackageName(), R.layout.notification_type_progress);
                views.setImageViewResource(R.id.iv_notification_icon, notificationData.getIcon());
                String title = notificationData.getTitle();
                if (title != null && !title.trim().equals("")) {
                    views.setViewVisibility(R.id.tv_title, View.VISIBLE);
                    views.setTextViewText(R.id.tv_title, notificationData.getTitle());
                } else {
                    views.setViewVisibility(R.id.tv_title, View.GONE);
                }
                views.setTextViewText(R.id.tv_text, notificationData.getText());
                views.setProgressBar(R.id.pb_progress, notificationData.getMaxProgress(), notificationData.getProgress(), notificationData.isProgressInDeterminate());
                views.setImageViewResource(R.id.iv_right_icon, notificationData.getRightIcon());
                intent.setAction("com.lanmeria.notification.ACTION_NOTIFICATION_RIGHT_ICON_CLICK");
                // Every type-12 send uses request code 0 with this action. Under
                // FLAG_UPDATE_CURRENT, the latest send's NOTIFICATION_ID extra is the one all such
                // right-icon PendingIntents carry.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.iv_right_icon, pendingIntent);
                break;
            }
        }
        // Null reaches the caller for any type outside 11 to 15.
        return views;
    }

    /**
     * When the last send was of this id, this reuses its builder, so the channel, ongoing flag,
     * intents and collapsed content from that send carry over. Only the icon, title, text,
     * auto-cancel and expanded view change. Otherwise the notification is sent in full.
     */
    public void update(NotificationData notificationData,Context context){
        // For example, after send of id 5, an update of id 5 takes the fast path. An update of id
        // 7 does a full send and takes over the held builder.
        if (builder == null || mBuilderId != notificationData.getId()) {
            send(notificationData, context);
            return;
        }
        // The expanded view is rebuilt from scratch for the current data. The channel, the list
        // tracking and the listener intents are not touched.
        RemoteViews views=populateViews(notificationData,context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setSmallIcon(notificationData.getIcon());
        builder.setContentTitle(notificationData.getTitle());
        builder.setContentText(notificationData.getText());
        builder.setAutoCancel(notificationData.isAutoCancel());
        builder.setCustomBigContentView(views);

        // Re-posting under the same id refreshes the shown notification instead of adding another.
        notificationManager.notify(notificationData.getId(), builder.build());
    }

    /**
     * Cancels the posted notification and drops its tracked entries. The held builder is kept, so
     * a later update of this id re-posts through that builder.
     */
    public void remove(int id, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        removeNotificationFromList(id);
    }

    /**
     * cancelAll clears every notification this app has posted, not only tracked ones. The list
     * goes back to null, while the builder and its id stay as they were.
     */
    public void removeAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        mNotificationList = null;
    }

}
