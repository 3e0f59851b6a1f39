/*
 * Decides on each app launch whether to show a rate-this-app dialog, keeping every counter and
 * timestamp in the default SharedPreferences. onLaunch runs one of three phases: initial, after
 * remind later, or after rate now. Each phase counts launches, stamps its start time on first
 * entry, and shows the dialog once both its launch threshold and its day threshold are met. The
 * dialog's buttons reset the initial counters, clear the other phase's keys and set the chosen
 * phase's flag, so the next onLaunch enters that phase. No thanks ends all prompting.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.afollestad.materialdialogs.MaterialDialog
import rating.R

object RatePrompt {
  // Settings
  private const val launchesUntilPrompt = 1L
  /**
   * Each phase pairs a launch count with a day count, and both must be met. For example, after
   * remind later it takes 15 launches and 15 days since the click.
   */
  private const val daysUntilPrompt = 1L
  private const val launchesUntilRemindPrompt = 15L
  private const val daysUntilRemindPrompt = 15L
  private const val launchesUntilPromptAgain = 25L
  private const val daysUntilPromptAgain = 30L

  private const val keyFirstLaunchMillis = "app_first_launch"
  private const val keyRemindStartMillis = "remind_start_date"
  private const val keyRatedStartMillis = "rated_start_date"
  private const val keyLaunchCount = "app_launch_count"
  private const val keyClickedRateNow = "rate_clickedrated"           // true if clicked on rate now
  private const val keyClickedRemindLater = "rate_remindlater"        // true if clicked on remind later
  private const val keyRemindLaunchCount = "remind_launch_count"      // number of launches after remind later
  private const val keyRatedLaunchCount = "rated_launch_count"        // number of launches after clicked on rate now
  private const val keyDontShowAgain = "rate_dontshowagain"           // true if clicked on no thanks

  private var appContext: Context? = null

  fun onLaunch(mContext: Context) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
    appContext = mContext.applicationContext

    // Don't show if the user clicked "no thanks"
    if (prefs.getBoolean(keyDontShowAgain, false)) return

    // lc holds the initial-phase count, but the other two branches overwrite it with their own
    // phase's new count.
    var lc = prefs.getLong(keyLaunchCount, 0)
    var rl = prefs.getLong(keyRemindLaunchCount, 0)
    var rc = prefs.getLong(keyRatedLaunchCount, 0)
    var fl = prefs.getLong(keyFirstLaunchMillis, 0)
    var rs = prefs.getLong(keyRemindStartMillis, 0)
    var cs = prefs.getLong(keyRatedStartMillis, 0)

    val ed = prefs.edit()

    when {
      // Rate now is checked first, so it wins if both flags are somehow set.
      prefs.getBoolean(keyClickedRateNow, false) -> {
        lc = rc + 1
        ed.putLong(keyRatedLaunchCount, lc)

        if (cs == 0L) {
          cs = System.currentTimeMillis()
          ed.putLong(keyRatedStartMillis, cs)
        }

        if (lc >= launchesUntilPromptAgain) {
          // 30 days is 30 × 86,400,000 = 2,592,000,000 ms, computed in Long.
          if (System.currentTimeMillis() >= cs + daysUntilPromptAgain * 24L * 60L * 60L * 1000L) {
            // Clearing the rated keys before showing means a dialog dismissed without a button
            // sends the next launch to the initial branch.
            clearRatedKeys(ed)
            showRateDialog(mContext, ed)
          } else {
            ed.commit()
          }
        } else {
          ed.commit()
        }
      }
      prefs.getBoolean(keyClickedRemindLater, false) -> {
        lc = rl + 1
        ed.putLong(keyRemindLaunchCount, lc)

        if (rs == 0L) {
          rs = System.currentTimeMillis()
          ed.putLong(keyRemindStartMillis, rs)
        }

        if (lc >= launchesUntilRemindPrompt) {
          if (System.currentTimeMillis() >= rs + daysUntilRemindPrompt * 24L * 60L * 60L * 1000L) {
            clearRemindKeys(ed)
            showRateDialog(mContext, ed)
          } else {
            ed.commit()
          }
        } else {
          ed.commit()
        }
      }
      else -> {
        // The first launch sets lc to 1, which already meets launchesUntilPrompt, so only the
        // one-day wait delays the prompt.
        lc++
        ed.putLong(keyLaunchCount, lc)

        if (fl == 0L) {
          fl = System.currentTimeMillis()
          ed.putLong(keyFirstLaunchMillis, fl)
        }

        if (lc >= launchesUntilPrompt) {
          if (System.currentTimeMillis() >= fl + daysUntilPrompt * 24L * 60L * 60L * 1000L) {
            // Nothing is cleared on this path, so once a day has passed the dialog shows on every
            // launch until a button runs applyReset.
            showRateDialog(mContext, ed)
          } else {
            ed.commit()
          }
        } else {
          ed.commit()
        }
      }
    }
  }

  fun showRateDialog(mContext: Context, ed: SharedPreferences.Editor?) {
    // Falls back to app_name when base_app_name is empty or equals "this app".
    val appName = mContext.getString(R.string.base_app_name)
      .let { if (it.isNullOrEmpty() || it == "this app") mContext.getString(R.string.app_name) else it }

    val d = MaterialDialog(mContext)
    d.title(null, mContext.getString(R.string.rate_title, appName))
    d.message(null, mContext.getString(R.string.rate_message, appName))

    d.positiveButton(R.string.rate_now, null) {
      // With a null editor the buttons store nothing.
      ed ?: return@positiveButton
      // applyReset drops the initial count and first-launch time, so a later return to the initial
      // phase counts again from zero.
      applyReset(ed)
      clearRemindKeys(ed)
      applyRated(ed)
      // The store opens after the rated flag has been committed.
      AppInfo.rateApp(mContext)
    }
    d.negativeButton(R.string.remind_later, null) {
      ed ?: return@negativeButton
      applyReset(ed)
      clearRatedKeys(ed)
      applyRemindLater(ed)
    }
    d.neutralButton(R.string.no_thanks, null) {
      ed ?: return@neutralButton
      applyReset(ed)
      clearRemindKeys(ed)
      clearRatedKeys(ed)
      applyDontShowAgain(ed)
    }
    d.show()
  }

  // --- Helpers using plain SharedPreferences.Editor ---

  private fun applyDontShowAgain(ed: SharedPreferences.Editor) {
    clearRemindKeys(ed)
    clearRatedKeys(ed)
    // Once this is committed, every later onLaunch returns at its first check.
    ed.putBoolean(keyDontShowAgain, true)
    ed.commit()
  }

  private fun applyRated(ed: SharedPreferences.Editor) {
    ed.putBoolean(keyClickedRateNow, true)
    // The rated clock starts at the click, and onLaunch's cs == 0 check keeps it from being
    // overwritten.
    ed.putLong(keyRatedStartMillis, System.currentTimeMillis())
    ed.commit()
  }

  private fun applyRemindLater(ed: SharedPreferences.Editor) {
    ed.putBoolean(keyClickedRemindLater, true)
    ed.putLong(keyRemindStartMillis, System.currentTimeMillis())
    ed.commit()
  }

  private fun applyReset(ed: SharedPreferences.Editor) {
    ed.remove(keyLaunchCount)
    ed.remove(keyFirstLaunchMillis)
    ed.commit()
  }

  private fun clearRemindKeys(ed: SharedPreferences.Editor) {
    ed.remove(keyClickedRemindLater)
    ed.remove(keyRemindLaunchCount)
    ed.remove(keyRemindStartMillis)
    ed.commit()
  }

  private fun clearRatedKeys(ed: SharedPreferences.Editor) {
    ed.remove(keyClickedRateNow)
    ed.remove(keyRatedLaunchCount)
    ed.remove(keyRatedStartMillis)
    ed.commit()
  }
}
