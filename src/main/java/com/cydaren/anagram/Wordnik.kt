/*
 * Fetches up to limit definitions for a word with a blocking HTTP GET and parses the returned JSON
 * array into WordListInfo items. The constructor flags map onto query parameters and filtering. A
 * not-found response yields an empty list. Connection failures are rethrown as they are, and every
 * other failure is wrapped in ApiException.
 */
package com.cydaren.anagram

import android.net.Uri
import android.util.Log
import app.anagram.WordListInfo
import java.io.FileNotFoundException
import java.net.ConnectException
import java.net.URL
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

class Wordnik(private val apiUrl: String, private val apiKey: String, private val lowerCaseMode: Boolean, private val includeTags: Boolean, private val includeRelated: Boolean, private val limit: Int) {
    private val logTag: String = "Wordnik"
    private val urlTemplate: String = "https://api.wordnik.com/v4/word.json/{word}/definitions"
    private val defaultApiKey: String = "YOUR_WORDNIK_API_KEY"

    private val sourceDictionaries: String = "all"

    /**
     * Keeps the original exception as its cause.
     */
    class ApiException(detailMessage: String, throwable: Throwable) : Exception(detailMessage, throwable)

    fun fetchDefinitions(word: String): List<WordListInfo> {
        val w = if (lowerCaseMode) word.lowercase(Locale.getDefault()) else word
        /**
         * A custom apiUrl needs a "{word}" placeholder to receive the word. Uri.encode escapes it,
         * so "ice cream" becomes "ice%20cream".
         */
        val uriString = (if (apiUrl.isBlank()) urlTemplate else apiUrl).replace("{word}", Uri.encode(w))
        /**
         * The built-in key is used only with the built-in URL; a custom URL always takes apiKey.
         */
        val key = if (apiUrl.isBlank()) defaultApiKey else apiKey

        val uri = Uri.parse(uriString)
            .buildUpon()
            .appendQueryParameter("limit", limit.toString())
            .appendQueryParameter("sourceDictionaries", sourceDictionaries)
            .appendQueryParameter("useCanonical", if (lowerCaseMode) "false" else "true")
            .appendQueryParameter("includeTags", if (includeTags) "true" else "false")
            .appendQueryParameter("includeRelated", if (includeRelated) "true" else "false")
            .appendQueryParameter("api_key", key)
            .build()

        val url = uri.toString()
        try {
            // HttpURLConnection reports a not-found response as FileNotFoundException, which the
            // first catch turns into an empty result.
            val bytes = URL(url).readBytes()
            val json = String(bytes, charset = Charsets.UTF_8)
            val jsonArray = JSONArray(json)
            val result = mutableListOf<WordListInfo>()
            val len = jsonArray.length()
            for (i in 0 until len) {
                val obj = jsonArray.getJSONObject(i)
                // Entries without "text" are skipped.
                if (obj.has("text")) {
                    val item = WordListInfo()
                    item.partOfSpeech = if (obj.isNull("partOfSpeech")) {
                        ""
                    } else {
                        obj.getString("partOfSpeech")
                    }
                    // In lowercase mode, any part of speech beginning with "proper noun" is
                    // dropped.
                    if (lowerCaseMode && item.partOfSpeech.startsWith("proper noun")) {
                        continue
                    }
                    // The title keeps the caller's word, not the lowercased form.
                    item.title = word
                    item.text = obj.getString("text")
                    if (obj.has("sourceDictionary")) {
                        item.subtitle = obj.getString("sourceDictionary")
                    }
                    if (obj.has("attributionText")) {
                        item.note = obj.getString("attributionText")
                    }
                    result.add(item)
                }
            }
            return result
        } catch (e: FileNotFoundException) {
            e.message?.let { Log.w(logTag, it) }
        } catch (e: ConnectException) {
            // Rethrown before the generic catch below so that DefinitionActivity can tell a
            // connection failure apart from an ApiException.
            throw e
        } catch (e: JSONException) {
            e.printStackTrace()
            throw ApiException("Wrong definition result (${e.message})", e)
        } catch (e: Exception) {
            e.printStackTrace()
            throw ApiException("Load definition failed", e)
        }
        /**
         * Only reached after a FileNotFoundException.
         */
        return emptyList()
    }
}
