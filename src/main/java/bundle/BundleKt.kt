package bundle

import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

/**
 * Построение Bundle из пар [Pair]. Указанные пары будут помещены в создаваемый Bundle используя
 * метод, наиболее точно соответствующий типу значения пары.
 *
 * @param pairs Пары, которые будут помещены в создаваемый Bundle.
 *
 * @return Bundle, содержащий заданные пары в качестве ключей и значений.
 *
 * @throws IllegalArgumentException В случае, когда тип значения пары в [pairs] был не распознан
 * и не может быть помещен в Bundle.
 */
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
    val bundle = Bundle(pairs.size)

    // A repeated key overwrites the earlier pair, so the last value wins.
    for ((key, value) in pairs) {
        // Branches match in order: Bundle must come before Parcelable because Bundle implements
        // Parcelable.
        when (value) {
            null -> bundle.putString(key, null) // Any nullable type will suffice.

            // Scalars
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Short -> bundle.putShort(key, value)

            // References
            is Bundle -> bundle.putBundle(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)

            // Scalar arrays
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)

            // Reference arrays
            is Array<*> -> {
                // Non-null because value is an array. This uses the runtime component type, not
                // the elements, so arrayOf<Any>("a") has component Object and throws below.
                val componentType = value::class.java.componentType!!
                @Suppress("UNCHECKED_CAST") // Checked by reflection.
                when {
                    // For example, Array<Bundle> goes here, since Bundle is Parcelable.
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        bundle.putParcelableArray(key, value as Array<Parcelable?>)
                    }
                    // String is tested before CharSequence because String is a CharSequence and
                    // has its own typed array.
                    String::class.java.isAssignableFrom(componentType) -> {
                        bundle.putStringArray(key, value as Array<String?>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        bundle.putCharSequenceArray(key, value as Array<CharSequence?>)
                    }
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        // For example, Array<Int> has component Integer and is stored whole as one
                        // Serializable.
                        bundle.putSerializable(key, value)
                    }
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$key\"")
                    }
                }
            }

            // Last resort. Also we must check this after Array<*> as all arrays are serializable.
            is Serializable -> bundle.putSerializable(key, value)

            else -> when {
                // putBinder needs API 18 and putSize/putSizeF need API 21; on older versions these
                // values reach the throw.
                Build.VERSION.SDK_INT >= 18 && value is IBinder -> bundle.putBinder(key, value)
                Build.VERSION.SDK_INT >= 21 && value is Size -> bundle.putSize(key, value)
                Build.VERSION.SDK_INT >= 21 && value is SizeF -> bundle.putSizeF(key, value)
                else -> {
                    // canonicalName is null for anonymous and local classes, so the message then
                    // reads "null".
                    val valueType = value::class.java.canonicalName
                    throw IllegalArgumentException(
                        "Illegal value type $valueType for key \"$key\"")
                }
            }
        }
    }

    return bundle
}
