/*
 * A single shared coordinator, so every caller that uses it waits on the same mutex.
 */
@file:JvmName("CloudSyncSingleFlightCoordinatorKt")

package com.belretix.selfmediastats.sync

val cloudSyncSingleFlightCoordinator: CloudSyncSingleFlightCoordinator = CloudSyncSingleFlightCoordinator()
