package com.belretix.selfmediastats.ui

// Empty step: completes without doing any work.
suspend fun SelfMediaStatsViewModel.requireCurrentAccountSession() {
}
