package com.symerex.client.connect.core.log.event.applifecycle

/** Analytics event: the first launch after an app upgrade. */
class AppUpgradeFinishedEvent
