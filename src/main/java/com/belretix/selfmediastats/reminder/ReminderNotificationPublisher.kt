/*
 * Posts the app's three reminder notifications: upcoming deal deadlines, the daily check-in and
 * sync failure. Each one has its own channel. Every publish method first checks hasPermission and
 * returns quietly when notifications can't be shown. It then calls ensureChannels so the channel
 * exists before notify runs. A tap opens MainActivity through a PendingIntent whose extras tell
 * NotificationRouting which project or app destination to show. Each kind posts under a fixed ID,
 * so a new post replaces that kind's previous notification instead of stacking.
 */
package com.belretix.selfmediastats.reminder

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.belretix.selfmediastats.MainActivity
import com.belretix.selfmediastats.R
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.AppNotificationDestination
import com.belretix.selfmediastats.domain.NotificationRouting

class ReminderNotificationPublisher(private val context: Context) {

    fun publishDeadline(projectCount: Int, earliestProject: Deal) {
        // A zero or negative count posts nothing. With several projects, earliestProject still
        // supplies the tap target, so the tap opens the earliest one.
        if (!hasPermission(context) || projectCount <= 0) return
        ensureChannels()
        // With one project the text names its brand, or a fixed label when brand is null or blank.
        // A projectCount of 3 gives the text carrying the count instead.
        val content = if (projectCount == 1) {
            "${earliestProject.brand?.takeIf(String::isNotBlank) ?: "最早到期商单"} 即将到达交稿时间"
        } else {
            "有 $projectCount 个商单即将到达交稿时间，点击查看最早一项"
        }
        val notification = NotificationCompat.Builder(context, DEADLINE_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_monochrome)
            .setContentTitle("交稿提醒")
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setContentIntent(projectPendingIntent(earliestProject))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(DEADLINE_NOTIFICATION_ID, notification)
    }

    fun publishCheckIn() {
        if (!hasPermission(context)) return
        ensureChannels()
        val notification = NotificationCompat.Builder(context, CHECK_IN_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_monochrome)
            .setContentTitle("每日打卡提醒")
            .setContentText("今天还没有打卡，完成打卡即可领取积分")
            .setContentIntent(destinationPendingIntent(AppNotificationDestination.Points))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(CHECK_IN_NOTIFICATION_ID, notification)
    }

    fun publishSyncFailure() {
        if (!hasPermission(context)) return
        ensureChannels()
        val content = "云端同步连续失败，请检查网络或账号同步状态"
        val notification = NotificationCompat.Builder(context, SYNC_FAILURE_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_monochrome)
            .setContentTitle("同步失败")
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setContentIntent(destinationPendingIntent(AppNotificationDestination.AccountSync))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(SYNC_FAILURE_NOTIFICATION_ID, notification)
    }

    /**
     * Intents that differ only in extras count as the same PendingIntent, so the request code is
     * the hash of ledgerId joined with projectUuid. FLAG_UPDATE_CURRENT refreshes the extras when
     * that project is posted again.
     */
    private fun projectPendingIntent(project: Deal): PendingIntent {
        val intent = baseIntent()
            .putExtra(NotificationRouting.ExtraLedgerId, project.ledgerId)
            .putExtra(NotificationRouting.ExtraProjectUuid, project.projectUuid)
        return PendingIntent.getActivity(
            context,
            (project.ledgerId + project.projectUuid).hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * The request code comes from the destination's storageValue hash, so the check-in and
     * sync-failure taps keep separate PendingIntents, each with its own destination extra.
     */
    private fun destinationPendingIntent(destination: AppNotificationDestination): PendingIntent {
        val intent = baseIntent().putExtra(NotificationRouting.ExtraDestination, destination.storageValue)
        return PendingIntent.getActivity(
            context,
            destination.storageValue.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and clears anything above it. The
     * routing extras arrive as a new intent rather than in another copy of the activity.
     */
    private fun baseIntent(): Intent = Intent(context, MainActivity::class.java).addFlags(
        Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP,
    )

    /**
     * Creating a channel whose ID already exists leaves the user's importance choice as it is, so
     * running this before every post does not undo their settings.
     */
    private fun ensureChannels() {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannels(
            listOf(
                NotificationChannel(DEADLINE_CHANNEL_ID, "交稿提醒", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel(CHECK_IN_CHANNEL_ID, "每日打卡提醒", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel(SYNC_FAILURE_CHANNEL_ID, "同步失败提醒", NotificationManager.IMPORTANCE_DEFAULT),
            ),
        )
    }

    companion object {
        private const val DEADLINE_CHANNEL_ID = "deadline_reminders"
        private const val CHECK_IN_CHANNEL_ID = "check_in_reminders"
        private const val SYNC_FAILURE_CHANNEL_ID = "sync_failure_reminders"
        private const val DEADLINE_NOTIFICATION_ID = 202608061
        private const val CHECK_IN_NOTIFICATION_ID = 202608062
        private const val SYNC_FAILURE_NOTIFICATION_ID = 202608063

        /**
         * Notifications can be shown only if POST_NOTIFICATIONS is held and the user hasn't turned
         * notifications off for the app. Before API 33 the permission counts as granted.
         * ReminderScheduler uses this check to decide whether reminder work is kept.
         */
        fun hasPermission(context: Context): Boolean {
            val runtimePermission = Build.VERSION.SDK_INT < 33 ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            return runtimePermission && NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }
}
