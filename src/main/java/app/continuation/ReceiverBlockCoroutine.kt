/*
 * Runs a suspending block with a fixed receiver as a two-step state machine. The first resume
 * checks the incoming result and starts the block, the second checks and returns the block's
 * result, and any further resume throws.
 */
package app.continuation

import continuations.ContinuationStep
import kotlin.coroutines.Continuation
import results.ResultChecks

class ReceiverBlockCoroutine(
    completion: Continuation<Any?>?,
    private val receiver: Continuation<Any?>?,
    private val block: Function2<Any?, Continuation<Any?>, Any?>
) : ContinuationStep(completion) {

    // 0: block not started, 1: block started, 2: completed
    private var label = 0

    override fun invokeSuspend(result: Any): Any? {
        return when (label) {
            0 -> {
                label = 1
                ResultChecks.throwOnFailure(result)
                // Passing this as the continuation means a suspended block resumes here and enters
                // the label 1 branch.
                block(receiver, this)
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
