package resume

typealias Resumable<T> = kotlin.coroutines.Continuation<T>
