/*
 * Exposes uploadPreparedAccountAvatar as a suspending callback, and the Result it returns reaches
 * the caller as is, so any failure is handled there.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.accountcloud.ImportedAvatar

internal class UploadAvatarAction(
    private val viewModel: SelfMediaStatsViewModel,
) : suspend (ImportedAvatar) -> Result<Unit> {
    override suspend fun invoke(avatar: ImportedAvatar): Result<Unit> {
        return viewModel.uploadPreparedAccountAvatar(avatar)
    }
}
