// Stand-in for androidx.viewbinding.ViewBindings (Google's Maven repository only, not reachable here).
package androidx.viewbinding;

import android.view.View;

public class ViewBindings {
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // Also matches rootView itself, unlike the library.
        return rootView.findViewById(id);
    }
}
