/*
 * A process-wide bus that keeps one Channel per class. channel() makes the Channel on the first
 * request and never removes it, so every caller asking for the same class shares its value and
 * observers.
 */
package net.elrenix.event

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One sticky channel per class. A channel keeps the last posted value (null included) and hands
 * each post to its observers on the poster's thread; subscribing does not replay the last value.
 */
class EventBus private constructor() {
    fun interface Observer<T> {
        fun onChanged(data: T?)
    }

    class Channel<T> internal constructor() {
        @Volatile
        private var value: T? = null
        private val observers = CopyOnWriteArrayList<Observer<T>>()

        fun subscribe(observer: Observer<T>) {
            observers.add(observer)
        }

        fun unsubscribe(observer: Observer<T>) {
            observers.remove(observer)
        }

        fun post(data: T?) {
            // The value is stored before the observers run, so an observer that calls peekValue
            // sees this post. The loop walks a snapshot, so observers added or removed meanwhile
            // leave this post unchanged.
            value = data
            for (observer in observers) observer.onChanged(data)
        }

        fun peekValue(): T? = value
    }

    private val channels = ConcurrentHashMap<Class<*>, Channel<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> channel(cls: Class<T>): Channel<T> = channels.getOrPut(cls) { Channel<T>() } as Channel<T>

    companion object {
        private val instance = EventBus()

        @JvmStatic
        fun getInstance(): EventBus = instance
    }
}
