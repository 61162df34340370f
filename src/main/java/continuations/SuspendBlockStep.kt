package continuations

import kotlin.coroutines.Continuation

/**
 * Base of a suspend block in compiled form (the stdlib's SuspendLambda): [arity] counts the
 * block's parameters with its continuation, and create binds a fresh step to the block's receiver
 * and completion.
 */
abstract class SuspendBlockStep(val arity: Int, completion: Continuation<Any?>?) : ContinuationStep(completion) {
    abstract fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?>
}
