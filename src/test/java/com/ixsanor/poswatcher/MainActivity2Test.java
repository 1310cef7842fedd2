/*
 * Runs MainActivity2 under Robolectric to check that its binding shows the expected controls, and
 * checks that the generated bind method fails with a message naming a view that the inflated
 * layout lacks.
 */
package com.ixsanor.poswatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsanor.poswatcher.databinding.ActivityMain2Binding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    @Test
    public void startShowsTheMainScreen() {
        // setup() drives the activity through creation and resume, so its views are attached to a
        // window when checked.
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ActivityMain2Binding binding = activity.binding;
        // isShown is true only when the view and every ancestor are visible and attached, so this
        // checks each control's own visibility and the layout hierarchy.
        for (View view : new View[] {binding.buttonRunPackage, binding.buttonUnlock, binding.buttonWifi,
                binding.textViewBuild, binding.textViewLocation, binding.textViewSerial}) {
            assertTrue(view.isShown());
        }
        assertEquals("Unlock", binding.buttonUnlock.getText().toString());
    }

    @Test
    public void bindNamesTheMissingView() {
        // Inflating with a null parent gives the bare layout root; the cast assumes that root is a
        // ViewGroup.
        ViewGroup root = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.activity_main2, null);
        // Removing this one required view is what makes bind throw below.
        root.removeView(root.findViewById(R.id.buttonUnlock));
        NullPointerException e = assertThrows(NullPointerException.class, () -> ActivityMain2Binding.bind(root));
        // The message carries the full resource name (package, type, entry) of the missing id.
        assertEquals("Missing required view with ID: com.ixsanor.poswatcher:id/buttonUnlock", e.getMessage());
    }
}
