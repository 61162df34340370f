package continuations

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base of the coroutine steps in app.continuation: each resume runs invokeSuspend and hands its
 * value, or what it throws, to the completion. A failed resume reaches invokeSuspend as its
 * Throwable, which ResultChecks.throwOnFailure rethrows.
 */
abstract class ContinuationStep(private val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun invokeSuspend(result: Any): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = runCatching { invokeSuspend(result.fold({ it ?: Unit }, { it })) }
        completion?.resumeWith(outcome)
    }
}

/**
 * The same step with its own context.
 */
abstract class ContextContinuationStep(
    completion: Continuation<Any?>?,
    override val context: CoroutineContext,
) : ContinuationStep(completion)
