package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

// Function reference used to keep only the active annual deals of the previous period.
internal val PreviousDealsIsActive: (Deal) -> Boolean = Deal::isActiveAnnualDeal
