// Stand-in for the shrunk class-reference class of the Kotlin runtime: a KClass made with a Java
// Class, which a() returns; every other member is the class's own KClass's.
@file:Suppress("UNCHECKED_CAST")

package kotlin.jvm.internal

import kotlin.reflect.KClass

class c_2(
    private val jClass: Class<*>,
) : KClass<Any> by (jClass.kotlin as KClass<Any>) {
    fun a(): Class<*> = jClass
}
