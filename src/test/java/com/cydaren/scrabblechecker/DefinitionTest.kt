/*
 * Tests the definition screen and the Wordnik client against a local definitions server. Before
 * each test the remote-config URL property points at that server. After each test the server stops
 * and the property is cleared, so no test sees another's server. Screen tests type words on the
 * checker, press Definition and build the started DefinitionActivity. They then poll until its
 * progress bar hides. Wordnik tests call fetchDefinitions directly.
 */
package com.cydaren.scrabblechecker

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.cydaren.anagram.DefinitionActivity
import com.cydaren.anagram.Wordnik
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wordapi.DefinitionsServer
import java.net.ConnectException
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DefinitionTest {
    /**
     * JUnit creates a new instance for each test method, so each test has its own server on its
     * own port.
     */
    private val server = DefinitionsServer.start(0)
    private val url = "http://127.0.0.1:${server.address.port}/v4/word.json/{word}/definitions"

    @Before
    fun pointRemoteConfigAtTheServer() {
        System.setProperty("remote_config.word_api_url", url)
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty("remote_config.word_api_url")
    }

    /** Checks the words, presses Definition and waits for the definition screen's lookup. */
    private fun define(words: String, app: WordChecker = startApp().firstStartChoices().get()): DefinitionActivity {
        app.type(words)
        app.findViewById<View>(R.id.definitionButton).performClick()
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun open(intent: Intent): DefinitionActivity {
        val screen = Robolectric.buildActivity(DefinitionActivity::class.java, intent).setup().get()
        val progress = screen.findViewById<View>(R.id.progressBarView)
        // The loop sleeps 10 ms between main-looper idles so that work finishing elsewhere can
        // post its result. It stops once the progress bar leaves VISIBLE or after ten seconds. On
        // timeout the screen is returned as it stands, and the asserts fail rather than the test
        // hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (progress.visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
        return screen
    }

    private fun DefinitionActivity.definition() = findViewById<TextView>(R.id.definitionView).text

    @Test
    fun anAcceptedWordShowsItsNumberedDefinitions() {
        val screen = define("CAT")
        assertEquals("CAT", screen.findViewById<TextView>(R.id.wordView).text.toString())
        val text = screen.definition().toString()
        assertTrue(text, text.startsWith("1. noun A small animal"))
        assertTrue(text, text.contains("2. noun Any of the family") && text.contains("3. noun Informal"))
    }

    @Test
    fun aLinkOpensTheLinkedWordsScreen() {
        val screen = define("CAT")
        val text = screen.definition() as Spanned
        // The first clickable span must cover kitten. Clicking it starts another definition screen
        // for that word with scrabble mode off.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).first()
        assertEquals("kitten", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        link.onClick(screen.findViewById(R.id.definitionView))
        val next = shadowOf(screen).nextStartedActivity
        assertEquals("kitten", next.getStringExtra("word"))
        assertFalse(next.getBooleanExtra("scrabble_mode", true))
        assertTrue(open(next).definition().toString().startsWith("1. noun A young cat"))
    }

    @Test
    fun aWordTheServerLacksShowsNoDefinition() {
        val screen = define("COLOR")
        assertEquals(screen.getString(R.string.no_definition_found), screen.definition().toString())
    }

    @Test
    fun withTheServerDownTheScreenSaysSoAndHidesTheAds() {
        server.stop(0)
        val screen = define("CAT")
        assertEquals("Cannot connect to server", screen.definition().toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.adLayout).visibility)
    }

    @Test
    fun twoAcceptedWordsOpenTheWordPickerFirst() {
        val app = startApp().firstStartChoices().get()
        app.type("CAT DOG")
        app.findViewById<View>(R.id.definitionButton).performClick()
        // Item 1 is the second typed word, so choosing it starts the definition screen for DOG.
        dialogTitled(app.getString(R.string.dlg_title_select_word))!!.clickItem(1)
        assertEquals("DOG", shadowOf(app).nextStartedActivity.getStringExtra("word"))
    }

    /**
     * Positional arguments are the API URL, the key, the lower-case flag, two true flags and the
     * limit; these tests vary only the URL, the lower-case flag and the limit.
     */
    private fun wordnik(lowerCase: Boolean, apiUrl: String = url, limit: Int = 3) = Wordnik(apiUrl, "key", lowerCase, true, true, limit)

    @Test
    fun wordnikAsksForTheLimitAndTheLowerCaseWordWhole() {
        // The title keeps the word as passed, PLAY, and the entry count follows the limit: 3 here,
        // and 1 with limit 1.
        val play = wordnik(true).fetchDefinitions("PLAY")
        assertEquals(3, play.size)
        assertEquals("PLAY", play[0].title)
        assertEquals("stand-in", play[0].subtitle)
        assertEquals(1, wordnik(false, limit = 1).fetchDefinitions("play").size)
        assertEquals("ICE CREAM", wordnik(true).fetchDefinitions("ICE CREAM").single().title)
    }

    @Test
    fun wordnikReadsEntriesAsTheApiGivesThem() {
        val custom = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Any path containing bad gets malformed JSON. Every other path gets three entries: one
        // with no text, one with a null part of speech, and one proper noun.
        custom.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.contains("bad")) "{not json"
            else """[{"partOfSpeech":"noun"},{"partOfSpeech":null,"text":"plain"},{"partOfSpeech":"proper noun","text":"a name"}]"""
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        custom.start()
        try {
            val customUrl = "http://127.0.0.1:${custom.address.port}/{word}"
            val kept = wordnik(false, customUrl).fetchDefinitions("word")
            // The entry without text is dropped and a null part of speech reads as empty. With
            // lower case on, the proper-noun entry is dropped too, leaving only plain.
            assertEquals(listOf("" to "plain", "proper noun" to "a name"), kept.map { it.partOfSpeech to it.text })
            assertEquals(listOf("plain"), wordnik(true, customUrl).fetchDefinitions("word").map { it.text })
            // Malformed JSON surfaces as Wordnik.ApiException with a Wrong definition result
            // message, not as a raw parse error.
            val error = runCatching { wordnik(false, customUrl).fetchDefinitions("bad") }.exceptionOrNull()
            assertTrue(error is Wordnik.ApiException && error.message!!.startsWith("Wrong definition result"))
        } finally {
            custom.stop(0)
        }
    }

    @Test
    fun wordnikGivesNothingForAMissingPageAndPassesARefusedConnectionOn() {
        // A path the server does not serve yields an empty list, not an error. A refused
        // connection after the server stops escapes as ConnectException rather than being wrapped.
        assertTrue(wordnik(false, url.replace("definitions", "examples")).fetchDefinitions("cat").isEmpty())
        server.stop(0)
        assertTrue(runCatching { wordnik(false).fetchDefinitions("cat") }.exceptionOrNull() is ConnectException)
    }
}
