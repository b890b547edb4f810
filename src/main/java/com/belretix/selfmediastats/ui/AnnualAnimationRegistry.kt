/*
 * Remembers which animation keys have already played, so callers can skip replaying them.
 */
package com.belretix.selfmediastats.ui

class AnnualAnimationRegistry {
    /**
     * A set ignores duplicate marks.
     */
    private val playedKeys = linkedSetOf<Any>()

    fun hasPlayed(key: Any): Boolean = key in playedKeys

    fun markPlayed(key: Any) {
        playedKeys += key
    }
}
