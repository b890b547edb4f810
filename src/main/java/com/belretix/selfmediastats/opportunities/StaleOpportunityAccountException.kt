/*
 * IllegalStateException with a fixed message saying the account changed and the card must be
 * reloaded.
 */
package com.belretix.selfmediastats.opportunities

class StaleOpportunityAccountException : IllegalStateException("账号已切换，请重新加载名片")
