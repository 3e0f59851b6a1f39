/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding. The data is exchanged
 * as Base64 text whose decoded bytes are one cipher block of IV followed by the ciphertext.
 * encrypt makes a random IV and puts it in front, and decrypt splits that same leading block back
 * off, so the output of encrypt is exactly the input decrypt takes. Both Base64-decode the key
 * string and build a new Cipher per call. Both map InvalidKeyException to IllegalArgumentException
 * and any other GeneralSecurityException to IllegalStateException.
 */
package app.core

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCrypto {

    /**
     * @param ivAndEncryptedMessageBase64 data to decrypt in base64 form
     * @param symKeyHex symmetric key in base64 form
     * @return String data decrypted with AES in cbc mode
     */
    fun decrypt(ivAndEncryptedMessageBase64: String, symKeyHex: String): String {
        // The key string is Base64-decoded, not read as hex. A 16, 24 or 32 byte result selects
        // AES-128, -192 or -256, and any other length fails at init with InvalidKeyException.
        val key = Base64.decode(symKeyHex, Base64.DEFAULT)
        val encryptedAndIvBytes = Base64.decode(ivAndEncryptedMessageBase64, Base64.DEFAULT)
        return try {
            val cipher = Cipher.getInstance(transformation)
            // AES always reports 16 here, so the first 16 decoded bytes are taken as the IV.
            val blockSize = cipher.blockSize
            val skeySpec = SecretKeySpec(key, "AES")
            // Extract IV.
            val iv = ByteArray(blockSize)
            // Input that decodes to fewer than 16 bytes makes this copy throw an index exception,
            // which neither catch handles.
            System.arraycopy(encryptedAndIvBytes, 0, iv, 0, blockSize)
            val ivParameterSpec = IvParameterSpec(iv)
            // For example, 48 decoded bytes give a 16-byte IV and 32 bytes of ciphertext.
            val encrypted = ByteArray(encryptedAndIvBytes.size - blockSize)
            System.arraycopy(encryptedAndIvBytes, blockSize, encrypted, 0, encrypted.size)
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec)
            // doFinal strips the padding. A wrong key or altered bytes usually raise
            // BadPaddingException, which surfaces as IllegalStateException.
            val original = cipher.doFinal(encrypted)
            String(original, Charsets.UTF_8)
        } catch (ike: InvalidKeyException) {
            throw IllegalArgumentException("key argument does not contain a valid AES key")
        } catch (ex: GeneralSecurityException) {
            throw IllegalStateException("Unexpected exception during decryption", ex)
        }
    }

    /**
     * @param symKeyHex symmetric key in base64 form
     * @return data encrypted with AES in cbc mode, output in base64 form
     */
    fun encrypt(plainMessage: String, symKeyHex: String): String {
        val key = Base64.decode(symKeyHex, Base64.DEFAULT)
        val plainBytes = plainMessage.toByteArray(Charsets.UTF_8)
        return try {
            val cipher = Cipher.getInstance(transformation)
            val blockSize = cipher.blockSize
            // Create Initialization Vector (IV)
            val skeySpec = SecretKeySpec(key, "AES")
            val ivParameterSpec = IvParameterSpec(createIV(blockSize))
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec)
            val cipherText = cipher.doFinal(plainBytes)
            // IV + ciphertext
            val encrypted = ByteArray(blockSize + cipherText.size)
            System.arraycopy(ivParameterSpec.iv, 0, encrypted, 0, blockSize)
            System.arraycopy(cipherText, 0, encrypted, blockSize, cipherText.size)
            // Base64.DEFAULT wraps lines, and the decoder in decrypt accepts them.
            Base64.encodeToString(encrypted, Base64.DEFAULT)
        } catch (ike: InvalidKeyException) {
            throw IllegalArgumentException("key argument does not contain a valid AES key")
        } catch (ex: GeneralSecurityException) {
            throw IllegalStateException("Unexpected exception during encryption", ex)
        }
    }

    private fun createIV(cipherBlockSize: Int): ByteArray {
        val iv = ByteArray(cipherBlockSize)
        // A fresh random IV per call makes two encryptions of the same text differ.
        val rand = SecureRandom.getInstance("SHA1PRNG")
        rand.nextBytes(iv)
        return iv
    }

    fun hashMd5(plainText: String): String = md5Hex(plainText)

    private const val transformation = "AES/CBC/PKCS5Padding"
}
