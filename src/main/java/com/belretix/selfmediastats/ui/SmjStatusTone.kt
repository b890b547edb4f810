/*
 * Lists four status tones; declaration order sets each ordinal, so reordering changes ordinal
 * values.
 */
package com.belretix.selfmediastats.ui

enum class SmjStatusTone {
    Neutral,
    Success,
    Warning,
    Danger,
}
