// Stand-in for androidx.viewbinding.ViewBinding (Google's Maven repository only, not reachable here).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
