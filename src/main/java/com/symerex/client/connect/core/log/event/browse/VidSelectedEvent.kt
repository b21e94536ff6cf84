package com.symerex.client.connect.core.log.event.browse

/** Analytics event: the user chose a provider (VID). */
class VidSelectedEvent
