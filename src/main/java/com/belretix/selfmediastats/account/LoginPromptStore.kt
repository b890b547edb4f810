package com.belretix.selfmediastats.account

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

import java.time.Instant

/**
 * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
 */
const val REMINDER_DELAY_MILLIS: Long = 7L * 24L * 60L * 60L * 1_000L

internal val Context.loginPromptDataStore: DataStore<Preferences> by preferencesDataStore(name = "login_prompt")

/**
 * addExact throws ArithmeticException on overflow instead of wrapping to a time in the past.
 */
fun calculateDeferredUntilEpochMillis(now: Instant): Long =
    Math.addExact(now.toEpochMilli(), REMINDER_DELAY_MILLIS)
