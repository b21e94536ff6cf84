package com.symerex.client.connect.mobile

import java.util.concurrent.ConcurrentLinkedQueue

/** Queues the messages (prompts) the main screen shows one at a time. */
class MessageWarden {
    val pendingMessages = ConcurrentLinkedQueue<Any>()
}
