/*
 * A no-op callback for wherever a () -> Unit is required.
 */
package com.ixnonia.ai.ui.main

internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
