/*
 * Title-cases each space-separated word of a string.
 */
@file:JvmName("AppFunctions")

package tr.gov.elbedor.namazvaktim.utils

import java.util.Locale

/**
 * Each word is lowercased and then gets its first letter capitalized, and separators stay in
 * place: "aB  cD" becomes "Ab  Cd".
 */
fun String.capitalizeWords(): String = split(" ").joinToString(" ") { it.toLowerCase().capitalize(Locale.getDefault()) }
