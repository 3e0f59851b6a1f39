/*
 * Starts the app once and reports what the user would see, without asserting anything. start
 * points the remote-config property at a local definitions server and builds the launch or share
 * intent. It finds the launcher activity through the package manager, brings it up and drains the
 * main looper. It then prints the title, word list, input, result and each showing dialog, and
 * draws the window and the top dialog into one bitmap. marked and describe turn the input text and
 * a dialog into printable lines.
 */
package com.cydaren.scrabblechecker

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import wordapi.DefinitionsServer
import java.io.File

/**
 * Starts the app as Android would: the Application from the manifest, then the manifest's launcher
 * activity, with the definitions stand-in on 127.0.0.1. Text given as -Dtext is shared into the app
 * as ACTION_SEND text/plain. Prints what the screen shows and writes it to target/app-start.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtext="CAT DOG"
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // Port 0 lets the system choose a free port; the URL is then built from the port the
        // server actually bound.
        val server = DefinitionsServer.start(0)
        System.setProperty("remote_config.word_api_url",
            "http://127.0.0.1:${server.address.port}/v4/word.json/{word}/definitions")
        val text = System.getProperty("text", "")
        val intent = if (text.isEmpty()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // The component comes from the manifest instead of being named here, so whatever activity
        // the manifest marks as launcher is started. The double !! fails at once if there is none.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component!!
        intent.component = launcher
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launcher.className) as Class<AppCompatActivity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Work posted during setup, such as a dialog shown after create, runs only when the paused
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView.rootView
        println("Title: ${activity.supportActionBar?.title}")
        println("Word list: ${activity.findViewById<TextView>(R.id.wordListName).text}")
        println("Input: ${marked(activity.findViewById<EditText>(R.id.wordsInput).text)}")
        val result = activity.findViewById<TextView>(R.id.resultText)
        println("Result: ${if (result.isShown) result.text else ""}")
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing }) println(describe(dialog))

        // Measuring at exactly 1080 by 1920 and laying out from the origin gives the tree a real
        // size. Without this it would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // The dialog on top is the one the user sees.
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.let { dialog ->
            val decor = dialog.window!!.decorView
            // AT_MOST lets the dialog size itself up to 960 by 1800, and the translate centres it.
            // For example, a 900 by 600 dialog is drawn from (90, 660).
            decor.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
            decor.layout(0, 0, decor.measuredWidth, decor.measuredHeight)
            canvas.save()
            canvas.translate((1080 - decor.measuredWidth) / 2f, (1920 - decor.measuredHeight) / 2f)
            decor.draw(canvas)
            canvas.restore()
        }
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/app-start.png")
        server.stop(0)
    }

    /** Words shown in italic (the words not accepted) are printed as *WORD*. */
    private fun marked(text: CharSequence): String {
        val out = StringBuilder(text)
        if (text is Spanned) {
            // Spans are handled from the latest start backwards, and within a span the end marker
            // goes in before the start one. This way no insertion shifts an offset still to be
            // used. For example, in CAT DOG with a StyleSpan over DOG (4 to 7), inserting at 7 and
            // then at 4 gives CAT *DOG*.
            text.getSpans(0, text.length, StyleSpan::class.java).sortedByDescending { text.getSpanStart(it) }.forEach {
                out.insert(text.getSpanEnd(it), '*').insert(text.getSpanStart(it), '*')
            }
        }
        return out.toString()
    }

    private fun describe(dialog: Dialog): String {
        val lines = mutableListOf("Dialog:")
        fun walk(view: View) {
            if (view is TextView && view.isShown && view.text.isNotBlank()) lines.add("  ${view.text}")
            // A RecyclerView lays out its rows while measuring, so measuring it here gives the
            // walk its item views to read.
            if (view is RecyclerView) view.measure(0, 0)
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // For a MaterialDialog the walk starts at its content view and skips the window decor.
        if (dialog is MaterialDialog) walk(dialog.view) else walk(dialog.window!!.decorView)
        return lines.joinToString("\n")
    }
}
