package reflection

typealias KClassRef<T> = kotlin.reflect.KClass<T>
