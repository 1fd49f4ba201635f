/*
 * Adapts a lambda to an interface method that returns the lambda's result cast to Boolean.
 */
package com.dalteno.sambaplayer.ui.main

import a1.d_2

class ConditionAdapter(private val condition: () -> Any) : d_2.c_2 {
    override fun a(): Boolean {
        return condition() as Boolean
    }
}
