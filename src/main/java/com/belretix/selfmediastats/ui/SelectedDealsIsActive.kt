package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

// Function reference used to keep only the active annual deals of the selected period.
internal val SelectedDealsIsActive: (Deal) -> Boolean = Deal::isActiveAnnualDeal
