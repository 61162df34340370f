package results

object ResultChecks {
    /**
     * A failed resume arrives as its Throwable (see continuations.ContinuationStep).
     */
    fun throwOnFailure(result: Any?) {
        if (result is Throwable) throw result
    }
}
