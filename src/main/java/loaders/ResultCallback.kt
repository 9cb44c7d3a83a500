package loaders

import credentialerrors.CredentialError

class ResultCallback(val onError: (CredentialError) -> Unit)
