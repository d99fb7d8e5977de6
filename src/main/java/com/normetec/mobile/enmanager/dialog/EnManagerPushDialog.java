/*
 * Shows a fixed two-button dialog laid out by dialog_push, with no text set from code. Both
 * listeners are read only when a button is clicked, so they can be set before or after the dialog
 * is shown. A click calls the matching listener, if one is set, and then cancels the dialog.
 */
package com.normetec.mobile.enmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.normetec.mobile.enmanager.R;

public class EnManagerPushDialog extends Dialog {

  private DialogInterface.OnClickListener positiveListener = null;
  private DialogInterface.OnClickListener negativeListener = null;

  private TextView positiveButton;
  private TextView negativeButton;

  public EnManagerPushDialog(@NonNull Context context) {
    super(context);
  }

  /**
   * Runs from onCreate after setContentView, because findViewById finds nothing before the layout
   * is set.
   */
  private void setupViews() {
    positiveButton = findViewById(R.id.button_positive);
    negativeButton = findViewById(R.id.button_negative);
    positiveButton.setOnClickListener(clickListener);
    negativeButton.setOnClickListener(clickListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
        WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    setContentView(R.layout.dialog_push);
    setupViews();
  }

  public void setOnNegativeListener(DialogInterface.OnClickListener listener) {
    negativeListener = listener;
  }

  public void setOnPositiveListener(DialogInterface.OnClickListener listener) {
    positiveListener = listener;
  }

  /**
   * Views with other ids fall to the default case and neither call a listener nor close the
   * dialog.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.button_positive:
          if (positiveListener != null) {
            positiveListener.onClick(EnManagerPushDialog.this, DialogInterface.BUTTON_POSITIVE);
          }
          cancel();
          break;
        case R.id.button_negative:
          if (negativeListener != null) {
            negativeListener.onClick(EnManagerPushDialog.this, DialogInterface.BUTTON_NEGATIVE);
          }
          cancel();
          break;
        default:
          break;
      }
    }
  };
}
