package serialinternal

import serialdescriptors.EnumKind
import serialdescriptors.SerialDescriptor
import serialdescriptors.SerialKind

class EnumDescriptorHolder(val values: Array<out Enum<*>>, val overriddenDescriptor: EnumSerialDescriptor? = null)

open class GeneratedDescriptor(
    val serialName: String,
    private val kind: SerialKind,
    val typeParameters: Array<SerialDescriptor> = emptyArray(),
    elementsCount: Int = 0,
) : SerialDescriptor {
    private val names = ArrayList<String>(elementsCount)
    private val annotations = ArrayList<List<Annotation>>(elementsCount)

    fun addElement(name: String, isOptional: Boolean, annotations: List<Annotation> = emptyList()) {
        names += name
        this.annotations += annotations
    }

    override fun elementsCount() = names.size
    override fun elementName(index: Int) = names[index]
    override fun elementAnnotations(index: Int) = annotations[index]
    override fun kind() = kind
    override fun toString() = names.joinToString(", ", "$serialName(", ")")
}

class EnumSerialDescriptor(serialName: String, elementsCount: Int) :
    GeneratedDescriptor(serialName, EnumKind.INSTANCE, elementsCount = elementsCount)
