/*
 * Shows the definition of the word passed in the "word" and "scrabble_mode" extras. The lookup
 * runs in the background through Wordnik and builds an HTML list of numbered definitions, with
 * part of speech in bold and cross-references turned into links. The text view renders that list,
 * and tapping a link opens another DefinitionActivity for the linked word. The companion's
 * listener, API URL and key are static and shared by every instance, so callers set them before
 * launching. The listener receives lifecycle and ad-layout events; without a listener, the ad
 * layouts are hidden.
 */
package com.cydaren.anagram

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import app.anagram.IconIds
import app.anagram.LayoutIds
import app.anagram.StringIds
import app.anagram.ViewIds
import app.core.doAsync
import app.core.runIfAlive
import java.net.ConnectException

class DefinitionActivity : AppCompatActivity() {
    private var word: String = ""
    private var scrabbleMode: Boolean = true
    private var progressBar: ProgressBar? = null
    private var definitionView: TextView? = null
    /**
     * Written by fetchDefinition on the background thread and read through hasError once the
     * result is handed back.
     */
    private var errorOccurred = false

    /**
     * Static state outlives each activity; fetchDefinition reads apiUrl and apiKey at lookup time.
     */
    companion object {
        private var listener: DefinitionListener? = null
        private var apiUrl: String = ""
        private var apiKey: String = ""
        fun setListener(event: DefinitionListener) {
            listener = event
        }
        fun setApiKey(key: String) {
            apiKey = key
        }
        fun setApiUrl(url: String) {
            apiUrl = url
        }
    }

    interface DefinitionListener {
        fun onActivityPause(activity: Activity)
        fun onActivityResume(activity: Activity)
        fun onActivityStart(word: String, scrabbleMode: Boolean)
        fun onActivityStop(word: String, scrabbleMode: Boolean)
        fun onAdLayoutAvailable(layout: LinearLayout)
    }

    /**
     * Returns HTML text. Two results give "1. <b>noun</b> text<br><br>2. <b>verb</b>
     * text<br><br>". An empty result returns the string resource instead. A ConnectException
     * yields a plain message and sets errorOccurred. An ApiException appends its message but
     * leaves the flag false.
     */
    private fun fetchDefinition(q: String): CharSequence {
        val builder: StringBuilder = java.lang.StringBuilder()
        try {
            errorOccurred = false
            // scrabbleMode becomes Wordnik's lowerCaseMode, with tags and related words included
            // and at most 3 definitions.
            val wordnik = Wordnik(apiUrl, apiKey, scrabbleMode, true, true, 3)
            val wordListItem = wordnik.fetchDefinitions(q)
            if (wordListItem.isEmpty()) return getString(StringIds.textId)
            var i = 0
            for (info in wordListItem) {
                builder.append(++i)
                builder.append(". ")
                builder.append("<b>")
                builder.append(info.partOfSpeech)
                builder.append("</b>")
                builder.append(" ")
                // Cross-references become anchors here, so renderDefinition later finds them as
                // URLSpans.
                builder.append(expandXrefs(info.text))
                builder.append("<br>")
                builder.append("<br>")
            }
        } catch (ex: ConnectException) {
            builder.append("Cannot connect to server")
            errorOccurred = true
        } catch (ex: Wordnik.ApiException) {
            ex.printStackTrace()
            builder.append(ex.message)
        }
        return builder
    }

    /**
     * Both views are looked up nullably, so layouts without them are left as they are.
     */
    private fun hideAdLayouts() {
        val adLayout = findViewById<LinearLayout>(ViewIds.adLayout)
        adLayout?.visibility = LinearLayout.GONE

        findViewById<LinearLayout>(ViewIds.adBackgroundLayout)?.background = ResourcesCompat.getDrawable(resources, IconIds.iconId, null)
    }

    /**
     * Shows the progress bar, runs the blocking fetch off the main thread, and hands the UI update
     * to runIfAlive. Any exception raised while rendering is printed rather than thrown.
     */
    private fun startLookup(word: String) {
        progressBar?.visibility = ProgressBar.VISIBLE
        doAsync {
            val text = fetchDefinition(word)
            this.runIfAlive {
                try {
                    progressBar?.visibility = ProgressBar.INVISIBLE

                    renderDefinition(definitionView, text.toString())

                // Only a connection failure hides the ads; API errors and empty results keep them.
                if (hasError()) {
                    hideAdLayouts()
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            }
        }
    }

    /**
     * Swaps the plain URLSpan for a subclass over the same range with the same flags. The url is
     * the cross-referenced word, so a tap opens a new definition screen for it with scrabble_mode
     * false. In that mode the word is not lowercased and proper nouns are kept.
     */
    private fun replaceLinkSpan(builder: SpannableStringBuilder, sp: URLSpan) {
        val start = builder.getSpanStart(sp)
        val end = builder.getSpanEnd(sp)
        val flags = builder.getSpanFlags(sp)
        val clickable: ClickableSpan = object : URLSpan(sp.url) {
            override fun onClick(widget: View) {
                val intent = Intent(this@DefinitionActivity, DefinitionActivity::class.java)
                intent.putExtra("word", url)
                intent.putExtra("scrabble_mode", false)
                startActivityFromLink(this@DefinitionActivity, intent)
            }

            override fun updateDrawState(tp: TextPaint) {
                tp.color = Color.BLUE
                tp.isUnderlineText = true
            }
        }
        // Start, end and flags were read beforehand because they are lost once the old span is
        // removed.
        builder.setSpan(clickable, start, end, flags)
        builder.removeSpan(sp)
    }

    private fun startActivityFromLink(activity: Activity, intent: Intent?) {
        if(intent == null) {
            return
        }
        activity.startActivity(intent)
    }
    /**
     * Example: "see <xref>cat</xref>." becomes "see <a href="cat">cat</a>.". replace rewrites
     * every identical tag at once. The loop ends when either tag is no longer found.
     */
    private fun expandXrefs(input: String): String {
        var text = input

        // Turn each <xref>word</xref> into a link to that word
        var i: Int
        var j = 0
        do {
            i = text.indexOf("<xref>", j)
            j = text.indexOf("</xref>", i)
            if (i != -1 && j != -1) {
                // 7 and 6 are the lengths of "</xref>" and "<xref>", so inp covers the whole tag
                // and xref only its inner word.
                val inp = text.substring(i, j + 7)
                val xref = text.substring(i+6, j)
                val output = "<a href=\"$xref\">$xref</a>"
                text = text.replace(inp, output)
            }
        } while (i != -1 && j != -1)

        return text
    }

    private fun renderDefinition(definitionView: TextView?, text: String) {
        val spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val sb = SpannableStringBuilder(spanned)
        // getSpans returns an array snapshot, so adding replacement spans inside the loop does not
        // change what is iterated.
        val urls = sb.getSpans(0, spanned.length, URLSpan::class.java)
        for (sp in urls) {
            replaceLinkSpan(sb, sp)
        }

        definitionView?.text = sb
        // LinkMovementMethod makes taps on the clickable spans reach their onClick.
        definitionView?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.layoutId)

        // Without a "word" extra, nothing is looked up and no ad layout is offered.
        if (intent.hasExtra("word")) {
            word = intent.getStringExtra("word") ?: ""
            // A missing flag defaults to true, so lookups are lowercased and proper nouns are
            // dropped.
            scrabbleMode = intent.getBooleanExtra("scrabble_mode", true)

            val wordView = findViewById<TextView>(ViewIds.wordView)
            wordView.text = word.uppercase()

            progressBar = findViewById(ViewIds.progressBarView)
            definitionView = findViewById(ViewIds.definitionView)

            // The lookup runs asynchronously, so the ad wiring below proceeds without waiting for
            // it.
            startLookup(word)

            val layout = findViewById<LinearLayout>(ViewIds.adMediumRectLayout)
            if (layout == null) {
                Log.d("AdsHelper", "adMediumRect layout is null !")
            } else {
                val event = listener
                if (event == null) {
                    Log.d("AdsHelper", "onDefinitionEvent is null")
                    hideAdLayouts()
                } else {
                    event.onAdLayoutAvailable(layout)
                }
            }
        }
    }

    /**
     * The listener hears of the pause before the superclass pauses, and of the resume only after
     * the superclass resumes.
     */
    override fun onPause() {
        listener?.onActivityPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        listener?.onActivityResume(this)
    }

    override fun onStart() {
        super.onStart()
        // word is empty here when the activity was started without a "word" extra.
        listener?.onActivityStart(word, scrabbleMode)
    }

    override fun onStop() {
        super.onStop()
        listener?.onActivityStop(word, scrabbleMode)
    }

    /**
     * Reflects only whether the most recent fetch failed to connect.
     */
    fun hasError(): Boolean {
        return errorOccurred
    }
}
