package density

class DensityProvider
class DensityScope
data class DensityHolder(val provider: DensityProvider, val scope: DensityScope)
