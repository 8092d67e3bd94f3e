/*
 * Serializable API error body holding an optional message and optional string-keyed error lists.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class APIErrorResponse(
    val message: String? = null,
    val errors: Map<String, List<String>>? = null
)
