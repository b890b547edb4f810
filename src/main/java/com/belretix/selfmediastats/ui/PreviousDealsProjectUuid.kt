package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

// Property reference selecting the project of a previous-period deal.
internal val PreviousDealsProjectUuid = Deal::projectUuid
