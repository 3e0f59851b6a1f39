/*
 * Lets a user type or share words, checks them against a chosen word list through AnagramChecker,
 * marks the words that are not accepted, shows an overall verdict and opens definitions of checked
 * words. onCreate sets up analytics, language, views and Remote Config in that order, then handles
 * a shared text. handleSendIntent and onResume both call refreshSettings, which reloads language,
 * word list and display options from preferences. checkWords fills acceptableWords and
 * acceptedWords. The definition button handler, the word picker and showResult then read those
 * lists, and the HighlightUnaccepted setting decides which of the two lists they use.
 */
package app.scrabble

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.preference.PreferenceManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.cydaren.anagram.DefinitionActivity
import com.cydaren.scrabblechecker.R
import com.cydaren.scrabblechecker.SettingsActivity
import app.anagram.AnagramChecker
import app.anagram.WordList
import app.core.AppInfo
import app.core.BaseActivity
import app.core.BillingManager
import app.core.PrefsHelper
import app.core.RatePrompt
import app.core.RegexSpanReplacer
import app.core.showToast
import app.databinding.ActivityCheckerBinding
import java.util.Locale
import java.util.regex.Pattern

open class CheckerActivity : BaseActivity() {
    /* Member variables */
    protected val binding by lazy { ActivityCheckerBinding.inflate(layoutInflater) }
    private lateinit var engine: AnagramChecker
    /**
     * Every word split from the last successful check, in input order and with duplicates kept;
     * cleared at the start of each check.
     */
    private var acceptableWords = mutableListOf<String>()
    /**
     * Distinct words the engine accepted in the last check; filled only while highlightUnaccepted
     * is true and left empty otherwise.
     */
    private val acceptedWords = mutableListOf<String>()
    private var highlightUnaccepted = true
    private var allowDefinition = true
    private var language = ""
    /**
     * Kept in the saved instance state so a recreated activity does not check the same shared text
     * a second time.
     */
    private var intentHandled = false
    /**
     * Time of the last exit prompt in milliseconds; it starts at 0, so the first back press always
     * shows the prompt.
     */
    protected var lastBackPressTime: Long = 0

    protected var layoutReady: Boolean = false

    protected lateinit var analytics: FirebaseAnalytics

    /* Events */
    private val onCheckClick: View.OnClickListener = View.OnClickListener { checkWords() }
    private val onClearClick: View.OnClickListener = View.OnClickListener {
        binding.wordsInput.setText("")
    }
    private val onDictionaryClick: View.OnClickListener = View.OnClickListener { showDictionaryPicker(true) }
    /**
     * With exactly one candidate the definition opens directly, for example highlighting on and
     * input "CAT DOGX" with only CAT accepted. With more than one input word the picker is shown
     * instead; otherwise nothing happens.
     */
    private val onDefinitionClick: View.OnClickListener = View.OnClickListener {
        if (highlightUnaccepted && acceptedWords.size == 1) {
            openDefinition(acceptedWords[0])
        } else if (!highlightUnaccepted && acceptableWords.size == 1) {
            openDefinition(acceptableWords[0])
        } else {
            if (acceptableWords.size > 1) showWordPicker()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must be assigned before setupLanguage, which writes user properties to it.
        analytics = FirebaseAnalytics.getInstance(this)
        setupLanguage()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initRemoteConfig()
        setupViews()
        updateHintVisibility()
        checkAdFreeStatus()
        // Calls refreshSettings itself, so a shared text is checked against the saved word list.
        // onResume calls refreshSettings again afterwards. A text that was shared to an earlier
        // instance of a recreated activity has been checked already.
        intentHandled = savedInstanceState?.getBoolean("IntentHandled") ?: false
        handleSendIntent()
    }

    private fun setupViews() {
        // The engine is created here, so setupViews has to run before anything that reads engine,
        // including handleSendIntent and refreshSettings.
        engine = AnagramChecker(this)

        setSupportActionBar(binding.toolbar)
        setTitle(com.cydaren.ads.R.string.app_name)

        layoutReady = false
        binding.dictionaryButton.setOnClickListener(onDictionaryClick)
        binding.checkButton.setOnClickListener(onCheckClick)
        binding.clearButton.setOnClickListener(onClearClick)
        binding.definitionButton.setOnClickListener(onDefinitionClick)
        binding.wordsInput.setSingleLine(false)
        binding.wordsInput.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        binding.wordsInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Runs on every edit, so any change disables the definition button until the next
                // check.
                updateHintVisibility()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Typing, or deleting or replacing one character, drops the highlight spans. A
            // replacement of more than one old character, such as the setText in checkWords, keeps
            // the newly set spans.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (before == 0 || before == 1) {
                    clearSpans()
                }
            }
        })

        val sharePreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val defaultList = sharePreferences.getString("Dictionary", "")
        // With no saved list, the picker opens without a way to cancel, so a list has to be
        // chosen. A saved "OWL3" or "OSPD5" is rewritten to "OWL4" or "OSPD6" and saved back;
        // other names stay as they are.
        if (defaultList.isNullOrBlank()) showDictionaryPicker(false)
        else {
            val list = when (defaultList) {
                "OWL3" -> "OWL4"
                "OSPD5" -> "OSPD6"
                else -> defaultList
            }
            if (list != defaultList) {
                sharePreferences.edit().putString("Dictionary", list).apply()
            }
        }

        updateHintVisibility()
    }

    private fun setupLanguage() {
        val sharePreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        language = sharePreferences.getString("Language", "")!!
        val sysLang = Locale.getDefault().getLanguage()
        // Only the first two letters are matched against the language_codes array, for example
        // "fr" from the system language.
        val sysLang2 = sysLang.substring(0, 2)
        if (language.isEmpty()) {
            // Select app language based on system language
            val languages = resources.getStringArray(R.array.language_codes).toList()
            val i = languages.indexOf(sysLang2)
            // A code missing from the array falls back to "en"; the chosen value is saved, so this
            // lookup happens only while the preference is empty.
            language = if (i > -1) languages[i] else "en"
            // Save the setting
            sharePreferences.edit().putString("Language", language).apply()
        }
        // Update language
        applyTheme(language)
        analytics.setUserProperty("display_language", language)
        // Records the display language next to the system language, for example "en/fr" when the
        // app shows English on a French system.
        analytics.setUserProperty("disp_sys_language", "$language/$sysLang2")
    }

    private fun initRemoteConfig() {
        try {
            val remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
                // Remote Config values are fetched at most once an hour. fetchAndActivate is not
                // awaited, so values read soon after launch may still be the previously activated
                // ones.
                minimumFetchIntervalInSeconds = 3600
                Log.d("Anagram", "Min fetch interval: $minimumFetchIntervalInSeconds")
            }
            remoteConfig.setConfigSettingsAsync(configSettings)
            remoteConfig.fetchAndActivate()
        } catch (ex: Exception) {
            Log.w("Anagram", "Initialize Firebase Remote Config failed.")
            ex.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Load the menu from the menu resource
        menuInflater.inflate(R.menu.optionmenu, menu)
        // The ad-free menu entry stays hidden when AppInfo.hasStorePackage reports false.
        if (!AppInfo.hasStorePackage(this)) {
            val menuItem = menu.findItem(R.id.menuGetAdFree)
            if (menuItem != null) {
                menuItem.isVisible = false
            }
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is routed to onBackPressed so it goes through the two-press exit.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSettings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }
            R.id.menuDictionary -> showDictionaryPicker(true)
            R.id.menuGetAdFree -> AppInfo.openStoreWithFallback(this)
            R.id.menuExit -> finish()
            R.id.about -> BillingManager(this).buildAdFreeDialog().show()
        }
        return true
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Check if the phone is in landscape mode
     * @return True if the phone is in landscape mode. Otherwise, false
     */
    private fun isLandscape(): Boolean {
        // Check to see if the current orientation is landscape
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Show the result panel only in landscape mode and disable the definition button
     */
    private fun updateHintVisibility() {
        if (isLandscape()) {
            // Show layout only in landscape mode
            binding.resultPanel.visibility = View.VISIBLE
        } else {
            binding.resultPanel.visibility = View.GONE
        }
        binding.definitionButton.isEnabled = false
    }

    /**
     * Does nothing here; an open hook that onConfigurationChanged calls with the new orientation.
     */
    open fun updateKeyboardPanel(orientation: Int) {
    }

    fun onDictionaryPickerRefresh(orientation: Int) {
        // Hide the result panel outside landscape mode when there is no input
        if (orientation != Configuration.ORIENTATION_LANDSCAPE
            && binding.wordsInput.text.toString().isBlank()) {
            binding.resultPanel.visibility = View.GONE
        } else {
            binding.resultPanel.visibility = View.VISIBLE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The resources already hold newConfig here, so the panels follow its orientation.
        val newOrientation = newConfig.orientation
        onDictionaryPickerRefresh(newOrientation)
        // Subclasses can update their own layout after the result panel has been set for the new
        // orientation.
        updateKeyboardPanel(newOrientation)
    }

    /**
     * Refresh the settings if they were changed.
     */
    private fun refreshSettings() {
        // Update language
        val currentLang = PrefsHelper.getString(this, "Language", "")
        // setLanguage runs only when the saved language differs from the one held in memory, so an
        // unchanged setting does not re-apply it.
        if (language != currentLang) {
            language = currentLang
            setLanguage(currentLang)
        }

        // Falls back to the repository's default list name when nothing is saved, and applies the
        // same OWL3 and OSPD5 renaming as setupViews.
        val dictionary = PrefsHelper.getString(this, "Dictionary", engine.wordListRepository.defaultWordList.name)
        val currentDict = when (dictionary) {
            "OWL3" -> {
                val owl4list = "OWL4"
                PrefsHelper.putString(this, "Dictionary", owl4list)
                owl4list
            }
            "OSPD5" -> {
                val ospd6list = "OSPD6"
                PrefsHelper.putString(this, "Dictionary", ospd6list)
                ospd6list
            }
            else -> dictionary
        }

        // findWordListByName may give null for an unknown name; applyWordList then uses the
        // default list.
        applyWordList(engine.wordListRepository.findWordListByName(currentDict))

        highlightUnaccepted = PrefsHelper.getBoolean(this, "HighlightUnaccepted", true)
        // Hide the definition button for ODS lists or when definitions are not allowed
        isOdsList = engine.wordList.name.contains("ODS", false)
        allowDefinition = PrefsHelper.getBoolean(this, "AllowDefinition", true)
        binding.definitionButton.setVisibility(if (isOdsList || !allowDefinition) View.GONE else View.VISIBLE)
    }

    private fun applyWordList(list: WordList?) {
        // A null list selects the repository default and does not update the active_word_list user
        // property. Either way, the label shows the list the engine actually holds.
        if (list == null) {
            engine.setWordList(engine.wordListRepository.defaultWordList)
        } else {
            engine.selectWordList(list.name)
        }

        binding.wordListName.text = engine.wordList.localizedName
        if (list != null) {
            analytics.setUserProperty("active_word_list", list.name)
        }
    }

    private var isOdsList = false

    private fun checkAdFreeStatus() {
        val manager = BillingManager(this)
        // Shows either the ad-free offer or the rate prompt on launch, never both.
        if (manager.needsAdFreeOffer()) {
            manager.buildOfferDialog().show()
        } else {
            RatePrompt.onLaunch(this)
        }
    }

    override fun onBackPressed() {
        // Two presses within 5000 ms finish the activity. For example, a prompt at t=0 and a press
        // at t=3000 exit, while a press at t=6000 only shows the prompt again and restarts the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime > 5000) { // 5 thousand milliseconds
            // Show the prompt to confirm exit
            Toast.makeText(this, getString(R.string.msg_confirm_exit), Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    /**
     * Open the definition in DefinitionActivity
     */
    private fun openDefinition(word: String) {
        val intent = Intent(this, DefinitionActivity::class.java)
        intent.putExtra("word", word)
        intent.putExtra("scrabble_mode", true)
        // The API address and key are read from the currently activated Remote Config values each
        // time a definition is opened, before the activity starts.
        DefinitionActivity.setApiUrl(Firebase.remoteConfig.getString("word_api_url"))
        DefinitionActivity.setApiKey(Firebase.remoteConfig.getString("word_api_key"))
        startActivity(intent)
    }

    /**
     * Open the dialog to pick an accepted word to view its meaning
     */
    private fun showWordPicker() {
        // Uses the same list choice as onDefinitionClick. Because waitForPositiveButton is false,
        // tapping an item opens its definition at once.
        val words = if (highlightUnaccepted) acceptedWords else acceptableWords

        MaterialDialog(this).show {
            title(R.string.dlg_title_select_word)
            listItemsSingleChoice(items = words, waitForPositiveButton = false) { _, _, t -> openDefinition(t.toString()) }
        }
    }

    @SuppressLint("CheckResult")
    private fun showDictionaryPicker(cancelable: Boolean) {
        // A cancelable picker preselects the current list by using its id as the row index. The
        // first-run picker has no preselection (-1).
        val selectedIndex = if (cancelable) {
            val currentWordList = engine.wordList
            if (currentWordList != null) currentWordList.id else -1
        } else -1

        MaterialDialog(this).show {
            cancelable(cancelable)
            title(R.string.dlg_title_select_dict)
            // The tapped row index picks the list from the repository. Its name is saved as the
            // Dictionary preference, so refreshSettings in later onResume calls keeps this choice.
            listItemsSingleChoice(R.array.dict_descriptions, initialSelection = selectedIndex) { dialog, index, _ ->
                val wordList = engine.wordListRepository.getWordListAt(index)
                // Save the the selected word list
                PreferenceManager.getDefaultSharedPreferences(this@CheckerActivity).edit()
                    .putString("Dictionary", wordList.name).apply()
                applyWordList(wordList)
                dialog.dismiss()
            }
        }
    }

    private fun clearSpans() {
        // Remove all character style spans from text
        val sp = binding.wordsInput.text
        // Removes the colour and italic spans added by highlightWord, along with any other
        // character styles in the box.
        val spans: Array<CharacterStyle> = sp.getSpans(0, sp.length, CharacterStyle::class.java)
        for (span in spans) sp.removeSpan(span)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restore state members from saved instance
        try {
            // The text is restored as a plain string, so highlights are gone until the next check.
            // onResume runs after this and applies the list from preferences again.
            applyWordList(engine.wordListRepository.findWordListByName(savedInstanceState.getString("Dictionary")))
            binding.wordsInput.setText(savedInstanceState.getString("Words"))
            intentHandled = savedInstanceState.getBoolean("IntentHandled")
        } catch (ex: Exception) {
            Log.e("Anagram", "RestoreInstanceState: " + ex.message)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshSettings()
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        try {
            savedInstanceState.putString("Dictionary", engine.wordList.name)
            savedInstanceState.putString("Words", binding.wordsInput.text.toString())
            savedInstanceState.putBoolean("IntentHandled", intentHandled)
            // super is called only after the three values are stored; an exception in any step is
            // logged, and the rest of the save is skipped.
            super.onSaveInstanceState(savedInstanceState)
        } catch (ex: Exception) {
            Log.e("Anagram", "SaveInstanceState: " + ex.message)
        }
    }

    /**
     * Words are separated by any run of whitespace or commas.
     */
    private val wordSplitPattern = Pattern.compile("[\\s,]+", 0)

    /**
     * Validate the input and show the validation result
     */
    private fun checkWords() {
        updateHintVisibility()
        // Clear the existing style markers
        clearSpans()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.wordsInput.windowToken, 0)
        // Remove non-uppercase letters and filter out one-character words
        val input = binding.wordsInput.text.toString()
            .replace(Regex("[^A-Z]"), " ")
            .replace(Regex("\\b\\w\\b"), " ")
            .replace(Regex("\\p{Space}{2,}"), " ")
        // For example, "CAT, A DOGS!" becomes "CAT  A DOGS " after non-letters are replaced. The
        // single letter A is then blanked, spaces are collapsed, and trimming gives "CAT DOGS".
        // Letters typed in lower case are removed unless the AllCaps filter has already converted
        // them.
        val letters = input.trim { it <= ' ' }

        var errorMsg = ""
        if (letters.isEmpty()) {
            errorMsg = getString(R.string.msg_require_word)
        }
        if (letters.length == 1) {
            errorMsg = getString(R.string.msg_require_two_letters)
        }

        acceptableWords.clear()
        // Empty input gives a single empty string here. The error message set above still stops
        // the check before that entry is used.
        acceptableWords.addAll(letters.split(wordSplitPattern))
        Log.d("Anagram", "Input = $acceptableWords")

        for (word in acceptableWords) {
            // Any single word longer than the engine's maximum stops the whole check.
            if (word.length > engine.maxWordLength) {
                errorMsg = getString(R.string.msg_word_too_long)
                break
            }
        }

        // Any error returns before the word lists, the result panel or analytics are touched.
        // acceptedWords then still holds the previous check's words.
        if (errorMsg.isNotEmpty()) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            return
        }

        acceptedWords.clear()
        var isAllWordsValid = true
        // The same colour, with italic style, is used for every unaccepted word.
        val defaultColor = ContextCompat.getColor(this, R.color.unacceptable)
        // Duplicate the string
        var markedString: CharSequence = letters.subSequence(0, letters.length)
        if (highlightUnaccepted) {
            for (word in acceptableWords) {
                if (word.isEmpty()) continue
                // Mark each word as unacceptable by default
                var isAcceptable = false
                // An accepted word is added once, however often it appears, and nothing in the
                // text is marked for it.
                if (Regex("[A-Z]+").matches(word)) {
                    // Mark each word as a special color if the word is not acceptable
                    isAcceptable = engine.containsWord(word)
                    if (isAcceptable) {
                        if (!acceptedWords.contains(word)) {
                            acceptedWords.add(word)
                        }
                        continue
                    }
                }
                isAllWordsValid = false
                // Each unaccepted word highlights every whole-word occurrence of it in the text
                // built so far.
                markedString = highlightWord(markedString, word, defaultColor, Typeface.ITALIC)
            }
        } else {
            // Without highlighting, only the overall result is computed; markedString stays plain,
            // and acceptedWords stays empty.
            isAllWordsValid = engine.containsAllWords(acceptableWords)
        }

        // The box now shows the cleaned text, so punctuation and single letters from the original
        // input disappear after a check.
        binding.wordsInput.setText(markedString)
        showResult(isAllWordsValid)

        val bundle = Bundle()
        bundle.putString("word_list", engine.wordList.name)
        bundle.putInt("word_count", acceptableWords.size)
        // Logged only for checks that passed validation, with the active list name and the number
        // of split words, duplicates included.
        analytics.logEvent("check_words", bundle)
    }

    /**
     * Returns str with each whole-word occurrence of word replaced by a styled copy. For "CAT
     * DOGS" with DOGS unaccepted, the result is "CAT " followed by DOGS in italic and in the given
     * colour.
     */
    private fun highlightWord(str: CharSequence, word: String, color: Int, typeface: Int): CharSequence {
        val wordLen = word.length
        // Mark the word with an attribute
        val ssb = SpannableString(word)
        // Apply the typeface style
        if (typeface != Typeface.NORMAL) ssb.setSpan(StyleSpan(typeface), 0, wordLen, 0)
        // Set defined color
        ssb.setSpan(ForegroundColorSpan(color), 0, wordLen, 0)
        // Find and replace with the word in the original string using a regular expression
        return RegexSpanReplacer.replaceAll(str, "\\b$word\\b", ssb)
    }

    /**
     * Show the validation result
     * @param isAcceptable
     */
    private fun showResult(isAcceptable: Boolean) {
        // Show the result message based on the result
        if (isAcceptable) {
            binding.resultIcon.setImageResource(R.drawable.accept)
            // Change the text color
            TextViewCompat.setTextAppearance(binding.resultText, R.style.Acceptable)
            binding.resultText.text = getString(R.string.acceptable)

            showToast("Acceptable")
        } else {
            binding.resultIcon.setImageResource(R.drawable.unaccept)
            // Change the text color
            TextViewCompat.setTextAppearance(binding.resultText, R.style.Unacceptable)
            binding.resultText.text = getString(R.string.unacceptable)

            showToast("Unacceptable")
        }

        // The panel becomes visible after a check even in portrait, where updateHintVisibility had
        // hidden it.
        binding.resultPanel.visibility = View.VISIBLE
        binding.resultIcon.visibility = View.VISIBLE
        // With several words, definitions stay reachable through the picker even when the overall
        // result is unacceptable, as long as the picker has a word to offer.
        binding.definitionButton.isEnabled = if (highlightUnaccepted) acceptedWords.isNotEmpty()
            else isAcceptable || acceptableWords.size > 1
    }

    private fun handleSendIntent(): Boolean {
        // Get the latest preference from SharedPreferences
        refreshSettings()
        // Handle sent text from Android
        val intent = intent
        if (intent != null) {
            val action = intent.action
            val type = intent.type

            // Only a plain-text ACTION_SEND is handled, and at most once per intent because
            // intentHandled is saved across recreation.
            if (!intentHandled && Intent.ACTION_SEND == action && "text/plain" == type) {
                val message = intent.getStringExtra(Intent.EXTRA_TEXT)
                if (message != null) {
                    intentHandled = true
                    binding.wordsInput.setText(engine.wordList.stripAccents(message))
                    // clearSpans and checkWords run directly, so the shared text is checked with
                    // no further input from the user.
                    clearSpans()
                    checkWords()
                    return true
                }
            }
        }
        return false
    }
}
