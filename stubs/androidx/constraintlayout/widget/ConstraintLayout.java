// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (Google's Maven repository only,
// not reachable here): a plain vertical layout; constraint solving is not rebuilt.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Lays out children linearly; the real class solves constraints.
 */
public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
