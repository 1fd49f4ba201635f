package app.handler

import kotlinx.coroutines.x_2

/**
 * Coroutine dispatcher that runs on an Android Handler
 */
internal sealed class HandlerDispatcher : x_2()
