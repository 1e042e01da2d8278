/*
 * Finds Throwable's single-argument addSuppressed by reflection once, when the nested holder's
 * companion is first touched, and calls it through an overridable method. If the runtime has no
 * such method, addSuppressed does nothing. newSuppressor returns a fresh r5.b_2 typed as r5.c_2.
 */
package app.throwable

import java.lang.reflect.Method

open class ThrowableSuppressor {
    open fun newSuppressor(): r5.c_2 {
        return r5.b_2()
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // The null-safe invoke turns this into a no-op when the reflective lookup found nothing.
        SuppressMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    private class SuppressMethods {
        companion object {
            @JvmField
            val instance = SuppressMethods()
            @JvmField
            val getSuppressedMethod: Method?
            @JvmField
            val addSuppressedMethod: Method?

            init {
                val throwableMethods = Throwable::class.java.methods
                
                // Both the name and exactly one Throwable parameter must match; find returns null
                // when none does.
                addSuppressedMethod = throwableMethods.find {
                    it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
                }
                
                // This lookup matches by name alone and takes the first public method found.
                getSuppressedMethod = throwableMethods.find {
                    it.name == "getSuppressed"
                }
            }
        }
    }
}
