package app.anagram

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

class WordListReader(
        private val stream: InputStream,
        private val recordLength: Int,
        private val mask: Int
) {

    fun close() {
        // A failure on close is only printed, so callers never see it.
        try {
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads records of [recordLength] bytes, each followed by a little-endian 16-bit flag field,
     * and returns the first record whose flags contain all bits of [mask], or null at the end.
     */
    fun readRecord(): ByteArray? {
        // Not closed, because closing it would close stream. Each call continues from where the
        // last one stopped.
        val input = DataInputStream(stream)
        try {
            val buffer = ByteArray(recordLength)
            val flag = mask
            while (input.read(buffer, 0, 1) != -1) {
                // A stream may hand a record over in several reads, so the rest is read in full.
                input.readFully(buffer, 1, recordLength - 1)
                // At end of stream readByte throws EOFException, an IOException, which is caught
                // and gives null.
                val b1 = (input.readByte().toInt() and 0xFF)
                val b2 = ((input.readByte().toInt() and 0xFF) shl 8)

                val prefixWildcard = b1 or b2
                // For example, mask 0x5 matches flags 0x7 but not 0x4; mask 0 matches every
                // record.
                if (flag == (prefixWildcard and flag)) {
                    return buffer
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }
}
