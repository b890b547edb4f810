package com.belretix.selfmediastats.ui

// Default content type for every application row: none.
private val defaultApplicationContentType: (Any?) -> Any? = { null }
