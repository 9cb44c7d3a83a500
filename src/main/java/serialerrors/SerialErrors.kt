package serialerrors

class DuplicateNameException(message: String) : IllegalArgumentException(message)
