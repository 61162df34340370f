/*
 * Runs the same two-step state machine as a context-carrying step. The block is called with the
 * stored completion as its receiver and this object as its continuation, and the second resume
 * returns the checked result.
 */
package app.continuation

import continuations.ContextContinuationStep
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import results.ResultChecks

class ReceiverBlockCoroutineWithContext(
    uncompleted: Continuation<Any?>,
    context: CoroutineContext,
    private val block: Function2<Any?, Continuation<Any?>, Any?>,
    private val completion: Continuation<Any?>
) : ContextContinuationStep(uncompleted, context) {

    // 0: block not started, 1: block started, 2: completed
    private var label = 0

    override fun invokeSuspend(result: Any): Any? {
        return when (label) {
            0 -> {
                label = 1
                ResultChecks.throwOnFailure(result)
                // The receiver argument is the stored completion, not the uncompleted continuation
                // handed to the base class.
                block(completion, this)
            }
            1 -> {
                label = 2
                ResultChecks.throwOnFailure(result)
                result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
