// Stand-in for Android Auto Image Slider (com.smarteist.autoimageslider): page transition styles.
// The stand-in's SliderView changes pages without animation.
package com.smarteist.autoimageslider

enum class SliderAnimations {
    SIMPLETRANSFORMATION
}
