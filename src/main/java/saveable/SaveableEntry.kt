package saveable

class SaveableEntry
