package jobs

// A completion with an exception.
class FailedCompletion(
    @JvmField val cause: Throwable,
    @JvmField val handled: Boolean,
)
