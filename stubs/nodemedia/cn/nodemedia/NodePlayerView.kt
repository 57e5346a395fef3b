// Stand-in for NodeMedia's NodePlayerView: the plain dark surface a stream would be shown on.
package cn.nodemedia

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class NodePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        setBackgroundColor(Color.BLACK)
    }
}
