/*
 * Holds a JWT guid; toString prints only that field.
 */
package ru.jalnotro.sdk.model

data class JwtToken(
    val guid: String?
) {
    override fun toString(): String {
        return "JwtToken(" +
                "guid=$guid" +
                ")"
    }
}
