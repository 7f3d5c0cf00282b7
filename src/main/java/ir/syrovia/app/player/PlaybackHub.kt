/*
 * Mirrors the page's now-playing state into one MediaSession and one ongoing notification, and
 * routes their controls back to the page. The first sync creates the session, the notification
 * channel and a broadcast receiver. Every sync then replaces the metadata, the playback state and
 * the notification. Session callbacks and notification buttons both end in
 * ActiveWebView.callControl with a control name. The buttons reach it as CONTROL broadcasts that
 * carry the name as the "control" extra.
 */
package ir.syrovia.app.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import androidx.core.content.ContextCompat

/** Shows what the page plays in a media session and a notification, whose controls reach the page. */
object PlaybackHub {
    /**
     * A snapshot of what is playing. position and duration share one unit; they go to the session
     * unchanged and, narrowed to Int, to the notification's progress bar.
     */
    data class State(val title: String, val artist: String, val album: String, val cover: String,
                     val playing: Boolean, val position: Long, val duration: Long)

    /**
     * The action of the notification buttons' broadcasts; the receiver's filter matches only this
     * action.
     */
    private const val CONTROL = "ir.syrovia.app.player.CONTROL"
    /**
     * Set by the first sync and reused after that. While it is non-null, sync skips creating the
     * channel and registering the receiver, so clearing it makes the next sync repeat that setup.
     */
    private var session: MediaSession? = null

    /**
     * System media controls (lock screen, headset, media UI) land here, and each is forwarded to
     * the page by name.
     */
    internal val controls = object : MediaSession.Callback() {
        override fun onPlay() = ActiveWebView.callControl("play")
        override fun onPause() = ActiveWebView.callControl("pause")
        override fun onSkipToNext() = ActiveWebView.callControl("next")
        override fun onSkipToPrevious() = ActiveWebView.callControl("previous")
        // The position goes as decimal text in a second argument, so onSeekTo(4200) sends "seek"
        // with "4200".
        override fun onSeekTo(pos: Long) = ActiveWebView.callControl("seek", pos.toString())
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a control extra returns here and does nothing.
            ActiveWebView.callControl(intent.getStringExtra("control") ?: return)
        }
    }

    /**
     * Synchronized so that two concurrent calls cannot both see session as null and each create a
     * session and register the receiver.
     */
    @Synchronized
    fun sync(context: Context, state: State) {
        // The application context keeps the session, the receiver and the pending intents from
        // holding the caller, such as an activity.
        val app = context.applicationContext
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // First call only: makes the session active so the system routes media buttons to it,
        // creates the low-importance channel the notification posts to, and registers the receiver
        // as not exported so other apps' broadcasts can't reach it.
        val media = session ?: MediaSession(app, "player").also {
            it.setCallback(controls)
            it.isActive = true
            manager.createNotificationChannel(NotificationChannel("playback", "پخش", NotificationManager.IMPORTANCE_LOW))
            ContextCompat.registerReceiver(app, receiver, IntentFilter(CONTROL), ContextCompat.RECEIVER_NOT_EXPORTED)
            session = it
        }
        media.setMetadata(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, state.title)
            .putString(MediaMetadata.METADATA_KEY_ARTIST, state.artist)
            .putString(MediaMetadata.METADATA_KEY_ALBUM, state.album)
            .putLong(MediaMetadata.METADATA_KEY_DURATION, state.duration).build())
        // The advertised actions decide which controls the system UI offers. The state is only
        // ever playing or paused, at normal speed from position.
        media.setPlaybackState(PlaybackState.Builder().setActions(PlaybackState.ACTION_PLAY_PAUSE or
            PlaybackState.ACTION_SKIP_TO_NEXT or PlaybackState.ACTION_SKIP_TO_PREVIOUS or PlaybackState.ACTION_SEEK_TO)
            .setState(if (state.playing) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED, state.position, 1f)
            .build())
        // setOngoing keeps the user from swiping the notification away. MediaStyle links it to the
        // session through its token.
        val builder = Notification.Builder(app, "playback").setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(state.title).setContentText(state.artist).setSubText(state.album)
            .setProgress(state.duration.toInt(), state.position.toInt(), false).setOngoing(true)
            .setStyle(Notification.MediaStyle().setMediaSession(media.sessionToken))
        // The middle button offers the change from the current state: pause while playing, play
        // while paused.
        val playPause = if (state.playing) "pause" to android.R.drawable.ic_media_pause else "play" to android.R.drawable.ic_media_play
        // Buttons run previous, play/pause, next. setPackage makes each broadcast explicit to this
        // app, which the not-exported receiver needs.
        listOf("previous" to android.R.drawable.ic_media_previous, playPause, "next" to android.R.drawable.ic_media_next)
            .forEachIndexed { i, (control, icon) ->
                val intent = Intent(CONTROL).setPackage(app.packageName).putExtra("control", control)
                // The index i is the request code. PendingIntents that differ only in extras count
                // as the same, so without it all three buttons would share one intent.
                // FLAG_UPDATE_CURRENT refreshes the extra when the middle button flips between
                // play and pause.
                val pending = PendingIntent.getBroadcast(app, i, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                // The control name is also the button's title.
                builder.addAction(Notification.Action.Builder(Icon.createWithResource(app, icon), control, pending).build())
            }
        // The fixed id 1 makes each sync replace the single notification instead of adding
        // another.
        manager.notify(1, builder.build())
    }
}
