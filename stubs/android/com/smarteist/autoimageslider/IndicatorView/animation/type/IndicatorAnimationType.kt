// Stand-in for Android Auto Image Slider (com.smarteist.autoimageslider): page indicator animation
// styles. The stand-in's SliderView moves its dot without animation.
package com.smarteist.autoimageslider.IndicatorView.animation.type

enum class IndicatorAnimationType {
    WORM
}
