package drawcontent

import drawing.DrawScope

interface ContentDrawScope : DrawScope { fun drawContent() }
