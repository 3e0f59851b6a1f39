/*
 * Tests word lists at two levels: through the screen, by choosing a list in the picker and typing
 * words, and directly on AnagramChecker and WordListReader with the application context. The
 * screen tests rely on picker item 0 showing as OWL4 and item 2 as ODS8. Looking up a word whose
 * length has no data file throws Resources.NotFoundException, and two tests use this to tell
 * whether a word was looked up at all.
 */
package com.cydaren.scrabblechecker

import android.content.Intent
import android.content.res.Resources
import android.widget.TextView
import app.anagram.AnagramChecker
import app.anagram.WordListReader
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WordListsTest {

    private fun WordChecker.result() = findViewById<TextView>(R.id.resultText).text.toString()

    @Test
    fun aWordStandsInOneListAndNotAnother() {
        val controller = startApp().firstStartChoices(0)
        val app = controller.get()
        // CAT is accepted in list 0; after switching to list 2 it must be rejected, while the
        // French pair is accepted.
        app.type("CAT")
        assertEquals(app.getString(R.string.acceptable), app.result())

        app.findViewById<TextView>(R.id.dictionaryButton).performClick()
        dialogTitled(app.getString(R.string.dlg_title_select_dict))!!.clickItem(2)
        app.type("CAT")
        assertEquals(app.getString(R.string.unacceptable), app.result())
        app.type("ELEVE MAISON")
        assertEquals(app.getString(R.string.acceptable), app.result())
    }

    @Test
    fun aRestartKeepsTheChosenList() {
        // The first activity is fully destroyed, so the second start is a new instance that can
        // only learn the list from stored preferences.
        startApp().firstStartChoices(2).pause().stop().destroy()
        // The shared word carries accents; with ODS8 restored, it must be checked as acceptable
        // without the picker showing.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "élève")
        val app = startApp(intent).get()
        assertEquals("ODS8 (French)", app.findViewById<TextView>(R.id.wordListName).text.toString())
        assertEquals(null, dialogTitled(app.getString(R.string.dlg_title_select_dict)))
        assertEquals(app.getString(R.string.acceptable), app.result())
    }

    @Test
    fun eachListReadsOnlyTheRecordsWithItsMaskBit() {
        val engine = AnagramChecker(RuntimeEnvironment.getApplication())
        engine.selectWordList("OWL4")
        // The two spellings tell the lists apart: each one must be found in exactly one of OWL4
        // and OSPD6.
        assertTrue(engine.containsWord("COLOR"))
        assertFalse(engine.containsWord("COLOUR"))
        engine.selectWordList("OSPD6")
        assertFalse(engine.containsWord("COLOR"))
        assertTrue(engine.containsWord("COLOUR"))
    }

    @Test
    fun aNewEngineSearchesTheDefaultList() {
        val engine = AnagramChecker(RuntimeEnvironment.getApplication())
        // No list is selected here, so these lookups go to the default list, which accepts COLOR.
        assertTrue(engine.containsWord("COLOR"))
        assertTrue(engine.containsAllWords(listOf("CAT", "COLOR")))
    }

    @Test
    fun recordsSplitOverSeveralReadsStayWhole() {
        // "CAT" and "DOG", each with the flags 0x0001, from a stream that gives two bytes a read.
        val bytes = byteArrayOf(67, 65, 84, 1, 0, 68, 79, 71, 1, 0)
        // Each read returns at most two bytes, so a single record arrives over several calls and
        // the reader must keep reading until the record is complete.
        val stream = object : ByteArrayInputStream(bytes) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 2))
        }
        val reader = WordListReader(stream, 3, 1)
        // readRecord returns each record's bytes, and then null once the stream is used up.
        assertEquals(listOf("CAT", "DOG"), listOf(reader.readRecord()!!, reader.readRecord()!!).map { String(it) })
        assertEquals(null, reader.readRecord())
    }

    @Test
    fun anUnknownListNameFallsBackToTheDefault() {
        val engine = AnagramChecker(RuntimeEnvironment.getApplication())
        engine.selectWordList("NOSUCHLIST")
        // An unknown name is not an error; the engine is expected to select OWL4 instead.
        assertEquals("OWL4", engine.wordList.name)
    }

    @Test(expected = Resources.NotFoundException::class)
    fun aLengthWithNoFileCannotBeLookedUp() {
        // The 17-letter word has no file for its length, so the lookup itself throws the expected
        // exception.
        AnagramChecker(RuntimeEnvironment.getApplication()).apply { selectWordList("OWL4") }.containsWord("ABCDEFGHIJKLMNOPQ")
    }

    @Test
    fun containsAllWordsStopsAtTheFirstUnknownWord() {
        val engine = AnagramChecker(RuntimeEnvironment.getApplication())
        engine.selectWordList("OWL4")
        // Both words are in OWL4, so every word is looked up and the result is true; in the next
        // check, the false result must come from QZXV alone.
        assertTrue(engine.containsAllWords(listOf("CAT", "ZEBRA")))
        // The second word has no file and would throw if it were looked up.
        assertFalse(engine.containsAllWords(listOf("QZXV", "ABCDEFGHIJKLMNOPQ")))
    }
}
