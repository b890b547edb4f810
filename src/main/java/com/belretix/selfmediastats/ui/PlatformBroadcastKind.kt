/*
 * The three categories a PlatformBroadcast can carry in its kind field.
 */
package com.belretix.selfmediastats.ui

enum class PlatformBroadcastKind {
    Update,
    Announcement,
    Activity,
}
