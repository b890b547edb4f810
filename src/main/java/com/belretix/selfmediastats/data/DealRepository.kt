package com.belretix.selfmediastats.data

private const val LEGACY_LEDGER_ID: String = "legacy-self-media"
