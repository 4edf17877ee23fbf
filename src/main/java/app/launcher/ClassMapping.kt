/*
 * Gives a KClass the Java class behind it, with each of the eight primitive classes swapped for
 * its wrapper class, so the result also fits where only object types work.
 */
package app.launcher

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

// Java class of this KClass, with primitive types replaced by their wrapper classes
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.boxedJavaClass: Class<T>
    get() {
        // The cast expects the JVM's ClassReference form of KClass; any other KClass
        // implementation throws ClassCastException here.
        val clazz = (this as ClassReference)

        return (if (clazz.jClass.isPrimitive) {
            val pclazz = clazz.jClass
            when (pclazz.name) {
                "double" -> Double::class.javaObjectType
                "int" -> Int::class.javaObjectType
                "byte" -> Byte::class.javaObjectType
                "char" -> Char::class.javaObjectType
                "long" -> Long::class.javaObjectType
                "boolean" -> Boolean::class.javaObjectType
                "float" -> Float::class.javaObjectType
                "short" -> Short::class.javaObjectType
                else -> pclazz
            }
        } else clazz.jClass) as Class<T>
    }
