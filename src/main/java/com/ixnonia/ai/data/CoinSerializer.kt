/*
 * Decodes a JSON coin amount, sent either as a number or as a quoted string, into an Int, and
 * encodes it as a plain number.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonPrimitive

object CoinSerializer : KSerializer<Int> {
    override val descriptor = PrimitiveSerialDescriptor("Coin", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: Int) {
        encoder.encodeInt(value)
    }

    override fun deserialize(decoder: Decoder): Int {
        // Only JSON decoding is supported; a decoder for another format fails this cast.
        val input = decoder as JsonDecoder
        val element = input.decodeJsonElement()
        
        return if (element.jsonPrimitive.isString) {
            // Strings are parsed through Double, so "12.7" becomes 12; unparsable text becomes 0.
            element.jsonPrimitive.content.toDoubleOrNull()?.toInt() ?: 0
        } else {
            // An unquoted 12.7 fails toIntOrNull and becomes 0, not 12.
            element.jsonPrimitive.content.toIntOrNull() ?: 0
        }
    }
}
