/*
 * Holds typed references to the root ConstraintLayout and six child views of the activity_main2
 * layout. The inflate overloads build the view tree and pass it to bind. bind looks up each
 * required view by id in a fixed order and builds the binding only when all six exist. Otherwise
 * it throws a NullPointerException naming the first id it could not find.
 */
package com.ixsanor.poswatcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixsanor.poswatcher.R;

public final class ActivityMain2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonRunPackage;

  @NonNull
  public final Button buttonUnlock;

  @NonNull
  public final Button buttonWifi;

  @NonNull
  public final TextView textViewBuild;

  @NonNull
  public final TextView textViewLocation;

  @NonNull
  public final TextView textViewSerial;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityMain2Binding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonRunPackage, @NonNull Button buttonUnlock, @NonNull Button buttonWifi,
      @NonNull TextView textViewBuild, @NonNull TextView textViewLocation,
      @NonNull TextView textViewSerial) {
    this.rootView = rootView;
    this.buttonRunPackage = buttonRunPackage;
    this.buttonUnlock = buttonUnlock;
    this.buttonWifi = buttonWifi;
    this.textViewBuild = textViewBuild;
    this.textViewLocation = textViewLocation;
    this.textViewSerial = textViewSerial;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; when attachToParent is true the root is added by hand,
    // and parent must then be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_main2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMain2Binding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the missing view's
    // id, which the code after the block reports.
    missingId: {
      id = R.id.buttonRunPackage;
      Button buttonRunPackage = ViewBindings.findChildViewById(rootView, id);
      if (buttonRunPackage == null) {
        break missingId;
      }

      id = R.id.buttonUnlock;
      Button buttonUnlock = ViewBindings.findChildViewById(rootView, id);
      if (buttonUnlock == null) {
        break missingId;
      }

      id = R.id.buttonWifi;
      Button buttonWifi = ViewBindings.findChildViewById(rootView, id);
      if (buttonWifi == null) {
        break missingId;
      }

      id = R.id.textViewBuild;
      TextView textViewBuild = ViewBindings.findChildViewById(rootView, id);
      if (textViewBuild == null) {
        break missingId;
      }

      id = R.id.textViewLocation;
      TextView textViewLocation = ViewBindings.findChildViewById(rootView, id);
      if (textViewLocation == null) {
        break missingId;
      }

      id = R.id.textViewSerial;
      TextView textViewSerial = ViewBindings.findChildViewById(rootView, id);
      if (textViewSerial == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityMain2Binding((ConstraintLayout) rootView, buttonRunPackage, buttonUnlock,
          buttonWifi, textViewBuild, textViewLocation, textViewSerial);
    }
    // getResourceName gives the full "package:type/entry" name, which makes the error message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
