/*
 * Declares an annotation listing alternative element names, and the context that holds reserved
 * names.
 */
package serialjson

annotation class NameAnnotation(vararg val names: String)

// configuration: the names the format reserves for itself (such as a class discriminator).
class SchemaContext(val configuration: Set<String> = emptySet())
