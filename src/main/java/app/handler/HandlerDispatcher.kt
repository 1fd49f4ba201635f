package app.handler

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Coroutine dispatcher that runs on an Android Handler
 */
internal sealed class HandlerDispatcher : MainCoroutineDispatcher()
