package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

// Property reference selecting the project of a selected-period deal.
internal val SelectedDealsProjectUuid = Deal::projectUuid
