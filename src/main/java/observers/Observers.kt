package observers

class ObserverHandle
