package com.symerex.client.connect.core.log.event.applifecycle

/** Analytics event: the app was launched. */
class AppLaunchEvent
