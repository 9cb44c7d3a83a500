package requestcache

import androidx.recyclerview.widget.m0_2

class FontRequestHolder { val lock = Any(); val resultCache = m0_2(16) }
