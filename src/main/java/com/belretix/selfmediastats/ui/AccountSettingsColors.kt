package com.belretix.selfmediastats.ui

// Colours of the account settings pages, taken from the Unified palette of the Mine screens.
val AccountSettingsBlue = unifiedAppPrimary
val AccountSettingsDanger = unifiedDanger
val AccountSettingsText = unifiedTextPrimary
val AccountSettingsMuted = unifiedTextSecondary
val AccountSettingsBorder = unifiedBorder
