/*
 * md5Hex turns UTF-8 text into a 32-character lowercase hex MD5 digest, and encryptString and
 * decryptString pass straight to AesCrypto.
 */
package app.core

import java.math.BigInteger
import java.security.MessageDigest

fun md5Hex(text: String): String {
    val md = MessageDigest.getInstance("MD5")
    val bytes = md.digest(text.toByteArray(Charsets.UTF_8))
    // Signum 1 reads the 16 digest bytes as unsigned, so the hex never carries a minus sign.
    val big = BigInteger(1, bytes)
    var hex = big.toString(16)
    // pad with 0 if short, like String.format("%032x", ...)
    hex = hex.padStart(32, '0')
    return hex
}

fun encryptString(text: String, secret: String): String {
    return AesCrypto.encrypt(text, secret)
}

fun decryptString(encrypted: String, secret: String): String {
    return AesCrypto.decrypt(encrypted, secret)
}
