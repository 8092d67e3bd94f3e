package com.ixnonia.ai.ui.theme

// The same colours under the lower-case spelling that some files import (a file of its own, since
// Blue500 and blue500 would clash as JVM getters in one file).
val blue500 = Blue500
val blue600 = Blue600
val gold500 = Gold500
val gray400 = Gray400
val gray500 = Gray500
val gray900 = Gray900
val green600 = Green600
val white = White
