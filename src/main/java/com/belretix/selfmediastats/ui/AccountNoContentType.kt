/*
 * A content-type function that returns null for every account.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount

private class AccountNoContentType : (
    CreatorAccount,
) -> Any? {
    override fun invoke(
        account: CreatorAccount,
    ): Any? = null
}
