/*
 * Holds a weak reference that background task lambdas receive as their receiver.
 */
package app.core

import java.lang.ref.WeakReference

class WeakHolder<T>(val weakRef: WeakReference<T>)
