package xyz.calrabex.saveto.ui.supports;

import H0.b_2;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import h.n_2;

public final class DisableLaunchIconActivity extends n_2 {
  public static final int DEFAULT_VALUE = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The ids are generated resource ids. The cast assumes this view in that layout is a
    // MaterialButton.
    this.setContentView(2131492892);
    View btDone = this.findViewById(2131296358);
    b_2.m("findViewById(...)", btDone);
    ((MaterialButton) btDone).setOnClickListener(new com.google.android.material.datepicker.n_2(5, this));
  }
}
