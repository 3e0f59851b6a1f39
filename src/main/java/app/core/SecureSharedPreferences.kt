/*
 * Wraps another SharedPreferences so that each key is stored as its MD5 hex and each value as
 * AES-encrypted text of its toString form. Reads hash the key, fetch the string from the delegate,
 * decrypt it and parse it back to the requested type. Writes go through SecureEditor, which wraps
 * one delegate editor created when edit() is called. Listeners are registered on the delegate, so
 * they receive hashed keys.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

class SecureSharedPreferences(
    private val context: Context,
    private val delegate: SharedPreferences,
    private val secret: String
) : SharedPreferences {

    /**
     * The 32 hex characters are all valid Base64, so AesCrypto decodes them to 24 bytes and uses
     * AES-192.
     */
    private val secretHash: String = AesCrypto.hashMd5(secret)

    override fun contains(key: String): Boolean = delegate.contains(md5Hex(key))

    override fun getAll(): MutableMap<String, *> =
        throw UnsupportedOperationException()

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        // parseBoolean gives false for any text other than "true", ignoring case.
        getDecryptedString(key)?.let { return java.lang.Boolean.parseBoolean(it) }
        return defValue
    }

    override fun getFloat(key: String, defValue: Float): Float {
        // A stored value that doesn't parse throws NumberFormatException here. That is outside the
        // try in getDecryptedString, so it reaches the caller; the same holds for getInt and
        // getLong.
        getDecryptedString(key)?.let { return it.toFloat() }
        return defValue
    }

    override fun getInt(key: String, defValue: Int): Int {
        getDecryptedString(key)?.let { return it.toInt() }
        return defValue
    }

    override fun getLong(key: String, defValue: Long): Long {
        getDecryptedString(key)?.let { return it.toLong() }
        return defValue
    }

    override fun getString(key: String, defValue: String?): String? {
        return getDecryptedString(key) ?: defValue
    }

    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? = null

    override fun edit(): SecureEditor = SecureEditor()

    override fun registerOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        delegate.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Any failure in lookup or decryption, such as a different secret, goes to
     * context.logException and reads as missing, so the getters return their default.
     */
    private fun getDecryptedString(key: String): String? =
        try {
            val s = delegate.getString(md5Hex(key), null)
            s?.let { decryptString(it, secretHash) }
        } catch (e: Exception) {
            context.logException(e)
            null
        }

    inner class SecureEditor : SharedPreferences.Editor {
        /**
         * One delegate editor per SecureEditor, so puts accumulate until commit or apply.
         */
        private val delegate: SharedPreferences.Editor = this@SecureSharedPreferences.delegate.edit()

        private fun putEncryptedString(key: String, value: Any) {
            // Values become text, for example 15L stores "15" and true stores "true", and the
            // getters parse that text back.
            val plain = value.toString()
            // Each put draws a new IV, so rewriting the same value still changes the stored text.
            val encrypted = encryptString(plain, secretHash)
            delegate.putString(md5Hex(key), encrypted)
        }

        override fun clear(): SecureEditor {
            delegate.clear()
            return this
        }

        override fun commit(): Boolean = delegate.commit()

        override fun apply() = delegate.apply()

        override fun putBoolean(key: String, value: Boolean): SecureEditor {
            putEncryptedString(key, value)
            return this
        }

        override fun putFloat(key: String, value: Float): SecureEditor {
            putEncryptedString(key, value)
            return this
        }

        override fun putInt(key: String, value: Int): SecureEditor {
            putEncryptedString(key, value)
            return this
        }

        override fun putLong(key: String, value: Long): SecureEditor {
            putEncryptedString(key, value)
            return this
        }

        override fun putString(key: String, value: String?): SecureEditor {
            if (value != null) {
                putEncryptedString(key, value)
            } else {
                // A null value removes the entry, so getString then returns its default.
                delegate.remove(md5Hex(key))
            }
            return this
        }

        override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor =
            this

        override fun remove(key: String): SecureEditor {
            delegate.remove(md5Hex(key))
            return this
        }
    }
}
