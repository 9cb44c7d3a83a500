package editing

// selection packs start (high 32 bits) and end (low 32 bits); composition is null when there is none.
class EditValue(val text: String, val selection: Long, val composition: Long? = null)
