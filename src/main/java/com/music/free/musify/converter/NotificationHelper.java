/*
 * Builds and refreshes the ongoing player notification, which has custom collapsed and expanded
 * layouts with title, singer, thumbnail and close, previous, play/pause and next buttons. The
 * Notification and both RemoteViews are created once and cached. Later createNotification calls
 * rebind the track info and play icon on those same views and start new thumbnail loads. Tapping
 * the body opens PlayerActivity, and the buttons send actions to PlayerService. setPlaying only
 * stores a flag that the next createNotification reads.
 */
package com.music.free.musify.converter;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.music.free.musify.R;
import com.music.free.musify.activities.PlayerActivity;
import com.music.free.musify.models.Playable;
import com.music.free.musify.services.PlayerService;
import com.music.free.musify.utils.ConfigUtils;

public class NotificationHelper {

  private Context context;
  private final NotificationCompat.Builder builder;
  private RemoteViews collapsedViews;
  private RemoteViews expandedViews;
  private Notification notification;
  /**
   * Starts as true, so the first notification shows the pause icon.
   */
  private boolean isPlaying = true;
  private boolean isSoundCloud;

  public NotificationHelper(Context context, boolean isSoundCloud) {
    this.context = context;
    this.builder = new NotificationCompat.Builder(context, "channel.player");
    this.isSoundCloud = isSoundCloud;
  }

  public Notification createNotification(Playable playable) {
    if (notification == null) {
      // The notification must exist before loadThumbnail, because each NotificationTarget is built
      // around the notification field.
      notification = buildNotification(playable);
    }
    // The create methods return the cached field views, so these locals refer to them; the calls
    // rebind text and play icon, and each view then gets its own thumbnail load.
    RemoteViews expandedViews = createExpandedViews(playable);
    loadThumbnail(playable, expandedViews);
    RemoteViews collapsedViews = createCollapsedViews(playable);
    loadThumbnail(playable, collapsedViews);
    return notification;
  }

  public int getNotificationId() {
    // Glide's NotificationTarget re-posts the notification under this id once a thumbnail arrives,
    // so the notification must be shown with the same id.
    return 1;
  }

  public void setPlaying(boolean playing) {
    isPlaying = playing;
  }

  private Notification buildNotification(Playable playable) {
    Intent intent = new Intent(context, PlayerActivity.class);
    intent.putExtra("id", playable.getId());
    intent.putExtra("isSoundCloud", this.isSoundCloud);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code 0 by
    // the ones set here.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
        intent, PendingIntent.FLAG_UPDATE_CURRENT);
    RemoteViews expandedView = createExpandedViews(playable);
    RemoteViews collapsedView = createCollapsedViews(playable);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }
    return builder
        .setSmallIcon(R.drawable.ic_play)
        .setWhen(System.currentTimeMillis())
        .setContentIntent(pendingIntent)
        .setCustomBigContentView(expandedView)
        .setCustomContentView(collapsedView)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setOngoing(true)
        .build();
  }

  private PendingIntent createActionIntent(String action) {
    Intent intent = new Intent(context, PlayerService.class);
    intent.setAction(action);
    // All four actions share request code 0 but differ in their Intent action, so Android keeps
    // them as separate PendingIntents.
    return PendingIntent.getService(context, 0, intent, 0);
  }

  /**
   * Icons and actions are bound only when the view is first created; track info and the play
   * icon are bound again on every call.
   */
  private RemoteViews createExpandedViews(Playable playable) {
    // expanded view
    if (expandedViews == null) {
      expandedViews = new RemoteViews(context.getPackageName(), R.layout.layout_remote_view_expanded);
      bindIcons(expandedViews);
      bindActions(expandedViews);
    }
    bindTrackInfo(expandedViews, playable);
    return expandedViews;
  }

  private RemoteViews createCollapsedViews(Playable playable) {
    if (collapsedViews == null) {
      collapsedViews = new RemoteViews(context.getPackageName(), R.layout.layout_remote_view_collapsed);
      bindIcons(collapsedViews);
      bindActions(collapsedViews);
    }
    bindTrackInfo(collapsedViews, playable);
    return collapsedViews;
  }


  private void bindTrackInfo(RemoteViews views, Playable playable) {
    views.setTextViewText(R.id.textview_song_title, playable.getTitle());
    views.setTextViewText(R.id.textview_singer, playable.getSinger());
    // Shows pause while playing. setPlaying takes effect at the next createNotification.
    views.setImageViewResource(R.id.imageview_play, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
  }

  private void loadThumbnail(Playable playable, RemoteViews views) {
    // When ConfigUtils.isRahim is true, the launcher icon resource is loaded instead of the
    // playable's thumbnail; Glide accepts either as a load source.
    Object thumbUrl = ConfigUtils.isRahim(context) ? Integer.valueOf(R.mipmap.ic_launcher) : playable.getThumbnail();
    Glide.with(context)
        .asBitmap()
        .load(thumbUrl)
        .into(createThumbTarget(views));
  }

  private void bindIcons(RemoteViews views) {
    views.setImageViewResource(R.id.imageview_close, R.drawable.ic_close);
    views.setImageViewResource(R.id.imageview_next, R.drawable.ic_next);
    views.setImageViewResource(R.id.imageview_previous, R.drawable.ic_prev);
    // bindTrackInfo overwrites this right afterwards, choosing play or pause from isPlaying.
    views.setImageViewResource(R.id.imageview_play, R.drawable.ic_play);
  }

  private void bindActions(RemoteViews views) {
    views.setOnClickPendingIntent(R.id.imageview_close, createActionIntent("action.stop"));
    views.setOnClickPendingIntent(R.id.imageview_previous, createActionIntent("action.prev"));
    views.setOnClickPendingIntent(R.id.imageview_next, createActionIntent("action.next"));
    views.setOnClickPendingIntent(R.id.imageview_play, createActionIntent("action.play.pause"));
  }

  private NotificationTarget createThumbTarget(RemoteViews views) {
    return new NotificationTarget(context, R.id.imageview_thumb, views, notification, getNotificationId());
  }

}
