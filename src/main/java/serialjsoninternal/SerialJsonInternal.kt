/*
 * Rejects a descriptor if any element name is among the context's reserved names, throwing
 * IllegalArgumentException on the first clash in index order.
 */
package serialjsoninternal

import serialdescriptors.SerialDescriptor
import serialjson.SchemaContext

object SchemaValidator {
    fun validate(descriptor: SerialDescriptor, context: SchemaContext) {
        for (i in 0 until descriptor.elementsCount()) {
            require(descriptor.elementName(i) !in context.configuration) { "Element name '${descriptor.elementName(i)}' in $descriptor is reserved" }
        }
    }
}
