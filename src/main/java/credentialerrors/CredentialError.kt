package credentialerrors

data class CredentialError(val type: String, val message: String?)
