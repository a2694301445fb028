/*
 * Supplies a thread factory that names each thread ThreadThumbHelper#n.
 */
package com.syteza.filemanager.mirror.thumb

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class ThumbManager {

    internal class ThumbThreadFactory : ThreadFactory {
        /**
         * Numbering starts at 1 per factory, and getAndIncrement gives concurrent calls distinct
         * numbers.
         */
        private val threadCounter: AtomicInteger = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            return Thread(r, "ThreadThumbHelper#" + threadCounter.getAndIncrement())
        }
    }
}
