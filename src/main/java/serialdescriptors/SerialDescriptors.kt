package serialdescriptors

abstract class SerialKind {
    override fun toString() = javaClass.simpleName
}

class EnumKind private constructor() : SerialKind() {
    companion object {
        val INSTANCE = EnumKind()
    }
}

object SerialKinds {
    val ENUM: SerialKind = EnumKind.INSTANCE
}

interface SerialDescriptor {
    fun elementsCount(): Int
    fun elementName(index: Int): String
    fun elementAnnotations(index: Int): List<Annotation>
    fun kind(): SerialKind
}
