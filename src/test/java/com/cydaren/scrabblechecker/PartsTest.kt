package com.cydaren.scrabblechecker

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.RelativeLayout
import androidx.preference.PreferenceManager
import app.anagram.AnagramScoring
import app.anagram.GameVariant
import app.core.RegexSpanReplacer
import app.core.SecureSharedPreferences
import app.core.dpToPx
import app.error.SuppressingThrowableHandler
import app.experiment.ExperimentManager
import app.factory.ExperimentFactory
import bundle.bundleOf
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.cydaren.ads.AdsConfig
import com.cydaren.ads.AppSettings
import com.cydaren.ads.calculateBannerHeight
import com.cydaren.ads.getAdLayoutParams
import com.google.firebase.abt.AbtException
import com.google.firebase.analytics.connector.AnalyticsConnector
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty
import dialogs.invokeAll
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import random.core.RandomSource
import ranges.IntRange
import ranges.coerceIn
import ranges.downTo
import ranges.step
import ranges.until
import ui.dialog.getCheckBoxPrompt

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val context = RuntimeEnvironment.getApplication()

    /** An analytics connector that keeps at most two properties, as the caller hands one in. */
    private class Connector : AnalyticsConnector {
        // Every property set is appended here in call order, and the experiment test reads this
        // list to see what the manager kept.
        val properties = mutableListOf<ConditionalUserProperty>()
        override fun setConditionalUserProperty(property: ConditionalUserProperty) { properties.add(property) }
        // Filters only by origin; the prefix argument is ignored, so every property with the
        // origin matches.
        override fun getConditionalUserProperties(origin: String, prefix: String?) = properties.filter { it.origin == origin }
        // Only reports a limit of two; the list itself accepts any number, so keeping within the
        // limit is up to the manager.
        override fun getMaxUserProperties(origin: String) = 2
        // Removes every property with that name, whatever its origin.
        override fun clearConditionalUserProperty(name: String, event: String?, params: android.os.Bundle?) { properties.removeAll { it.name == name } }
        override fun logEvent(origin: String, name: String, params: android.os.Bundle?) = TODO()
        override fun setUserProperty(origin: String, name: String, value: Any) = TODO()
        override fun getUserProperties(includeInternal: Boolean) = TODO()
        override fun registerAnalyticsConnectorListener(origin: String, listener: AnalyticsConnector.AnalyticsConnectorListener) = TODO()
    }

    /**
     * Builds the map shape the manager reads: for "A" it gives experimentId "A" and variantId
     * "vA".
     */
    private fun experiment(id: String) = mapOf("experimentId" to id, "variantId" to "v$id")

    @Test
    fun experimentManagerReplacesAndClearsExperiments() {
        val connector = Connector()
        val manager = ExperimentManager(context, { connector }, "frc")
        manager.setExperiments(listOf(experiment("A"), experiment("B")))
        // The second call must leave exactly B then C, so A has to be cleared and B must not end
        // up listed twice.
        manager.setExperiments(listOf(experiment("B"), experiment("C")))
        assertEquals(listOf("B" to "vB", "C" to "vC"), connector.properties.map { it.name to it.value })
        // A map without a variantId is expected to make setExperiments throw AbtException, which
        // runCatching captures for the check.
        assertTrue(runCatching { manager.setExperiments(listOf(mapOf("experimentId" to "D"))) }.exceptionOrNull() is AbtException)
        manager.clearExperiments()
        assertTrue(connector.properties.isEmpty())
    }

    @Test
    fun experimentFactoryBuildsANewExperimentEachTime() {
        // The three lambdas supply the context, name and limit; each get() is expected to build a
        // new experiment from them.
        val factory = ExperimentFactory.create({ context }, { "origin" }, { 3 })
        val experiment = factory.get()
        assertEquals("origin" to 3, experiment.name to experiment.limit)
        assertNotSame(experiment, factory.get())
    }

    @Test
    fun suppressingHandlerAddsTheSuppressedException() {
        val cause = IllegalStateException("cause")
        val other = RuntimeException("other")
        // suppress(cause, other) is expected to attach other as the only suppressed exception of
        // cause.
        SuppressingThrowableHandler().suppress(cause, other)
        assertArrayEquals(arrayOf<Throwable>(other), cause.suppressed)
    }

    @Test
    fun randomSourceGivesChangingBits() {
        // Twenty draws must give at least two different values.
        assertTrue((1..20).map { RandomSource.nextBits() }.toSet().size > 1)
    }

    @Test
    fun rangesProgressAndCompare() {
        // Counting down from 10 by 3 gives 10, 7, 4, 1; the next value, -2, would pass 0, so the
        // progression stops.
        assertEquals(listOf(10, 7, 4, 1), (10 downTo 0 step 3).toList())
        // 1..4 stepped by 2 gives 1 and 3, because 5 would pass the last value, 4.
        assertEquals(listOf(1, 3), (IntRange(1, 4) step 2).toList())
        assertTrue((5 until 5).isEmpty())
        // A range whose first value is above its last, such as 3..2, is empty and must equal
        // IntRange.EMPTY.
        assertEquals(IntRange(3, 2), IntRange.EMPTY)
        assertEquals("1..4", IntRange(1, 4).toString())
        // coerceIn clamps 9 into 1..4 and returns the upper bound, 4.
        assertEquals(4, coerceIn(9, 1, 4))
        assertTrue(runCatching { IntRange(1, 4) step 0 }.isFailure)
    }

    @Test
    fun dialogListenersAreAllInvoked() {
        val dialog = MaterialDialog(context)
        val seen = mutableListOf<String>()
        // invokeAll calls each listener with the dialog in list order, so seen must read first
        // then second, and the second listener also checks that it got that dialog.
        listOf<(MaterialDialog) -> Unit>({ seen.add("first") }, { assertEquals(dialog, it); seen.add("second") }).invokeAll(dialog)
        assertEquals(listOf("first", "second"), seen)
        assertEquals("Don't ask again", MaterialDialog(context).checkBoxPrompt(text = "Don't ask again") {}.getCheckBoxPrompt().text.toString())
    }

    @Test
    fun bundleOfPutsEachTypeItsOwnWay() {
        // bundleOf picks a put call by value type; a null value still stores its key, and a value
        // of an unsupported type such as a plain Any throws IllegalArgumentException.
        val bundle = bundleOf("n" to 1, "s" to "x", "names" to arrayOf("a", "b"), "none" to null)
        assertEquals(1, bundle.getInt("n"))
        assertArrayEquals(arrayOf("a", "b"), bundle.getStringArray("names"))
        assertTrue(bundle.containsKey("none"))
        assertTrue(runCatching { bundleOf("bad" to Any()) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun regexSpanReplacerKeepsTheSpansOnEveryWholeWordMatch() {
        // The replacement text carries one style span over both of its characters.
        val marked = SpannableString("AT").apply { setSpan(StyleSpan(2), 0, 2, 0) }
        // \bAT\b matches only the standalone AT at offsets 4 and 11, not the AT inside CAT or BAT,
        // and each match must get its own copy of the span.
        val result = RegexSpanReplacer.replaceAll("CAT AT BAT AT", "\\bAT\\b", marked) as Spanned
        assertEquals("CAT AT BAT AT", result.toString())
        assertEquals(listOf(4, 11), result.getSpans(0, result.length, StyleSpan::class.java).map { result.getSpanStart(it) }.sorted())
    }

    @Test
    fun securePreferencesEncryptWithTheirSecret() {
        val plain = PreferenceManager.getDefaultSharedPreferences(context)
        // commit() writes at once, so the plain preferences can be inspected on the very next
        // line.
        SecureSharedPreferences(context, plain, "secret").edit().putInt("count", 42).putString("token", "abc").commit()
        // No raw stored value may equal the written string or the number as text.
        assertTrue(plain.all.values.none { it == "abc" || it == "42" })
        val secure = SecureSharedPreferences(context, plain, "secret")
        // A second wrapper with the same secret must read both values back.
        assertEquals(42 to "abc", secure.getInt("count", 0) to secure.getString("token", null))
        // With a different secret the token cannot be read, so the default "none" comes back.
        assertEquals("none", SecureSharedPreferences(context, plain, "other").getString("token", "none"))
    }

    @Test
    fun scoringFollowsTheLanguageAndVariant() {
        // points maps each game variant to a table of values, and this test pins one entry of that
        // table for each language.
        val english = AnagramScoring("en")
        assertEquals(10, english.points[GameVariant.Scrabble]!![25])
        // setGameType takes the variant's value; toString then joins the variant and the language,
        // as in "WWF-en".
        english.setGameType(GameVariant.WWF.value)
        assertEquals("WWF-en", english.toString())
        val french = AnagramScoring("fr")
        assertEquals("Scrabble-fr", french.toString())
        assertEquals(10, french.points[GameVariant.Scrabble]!![10])
    }

    @Test
    fun appSettingsReadWhatWasWrittenOrTheDefault() {
        AppSettings.write(context, "count", 3)
        AppSettings.write(context, "name", "x")
        // read returns what write stored for the key, with its type, and returns the given default
        // for a key that was never written, here true.
        assertEquals(3, AppSettings.read(context, "count", 0))
        assertEquals("x", AppSettings.read(context, "name", ""))
        assertEquals(true, AppSettings.read(context, "missing", true))
    }

    @Test
    fun adsConfigComesFromTheResourceWhenRemoteConfigHasNone() {
        // The test has no remote values, so the configuration must come from the bundled resource.
        val config = AdsConfig.fromRemoteConfigOrResource(context)!!
        assertEquals("mrec", config.getAdUnit("Definition")!!.type)
        assertEquals(null, config.getAdUnit("Interstitial"))
        // The configuration must survive a toJson/fromJson round trip and compare equal, while
        // JSON with an empty adUnits list must fail to parse.
        assertEquals(config, AdsConfig.fromJson(config.toJson()))
        assertTrue(runCatching { AdsConfig.fromJson("""{"adUnits":[]}""") }.isFailure)
    }

    @Test
    fun bannerSizesFollowTheScreen() {
        // The default test screen is expected to give a 50 dp banner height.
        assertEquals(50, calculateBannerHeight())
        val params = getAdLayoutParams(50)
        // The one-argument form gives a full-width layout whose height is the given dp converted
        // to pixels.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT to dpToPx(50), params.width to params.height)
        // The two-argument form must set the CENTER_VERTICAL rule; a non-zero entry in the rules
        // array means the rule is set.
        assertNotEquals(0, getAdLayoutParams(250, 300).rules[RelativeLayout.CENTER_VERTICAL])
    }
}
