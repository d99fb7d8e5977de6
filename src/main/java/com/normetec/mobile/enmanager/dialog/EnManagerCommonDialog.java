/*
 * Shows a message dialog with an optional title and either a single OK button or a
 * positive/negative button pair. Callers store text and listeners through the setters before the
 * dialog is first shown, because the views are filled only once, when onCreate calls setupViews.
 * Whether a negative listener is set decides which of the two button layouts is visible. Every
 * button click goes through one shared click listener, which calls the matching listener and then
 * cancels the dialog.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normetec.mobile.enmanager.R;
import com.normetec.mobile.enmanager.utils.StringUtil;

public class EnManagerCommonDialog extends Dialog {

  private String message;
  private String title;
  private DialogInterface.OnClickListener positiveListener = null;
  private DialogInterface.OnClickListener negativeListener = null;

  private TextView positiveButton;
  private TextView negativeButton;
  private TextView okButton;

  private String positiveText;
  private String negativeText;


  private TextView titleView;
  private TextView messageView;
  private LinearLayout confirmLayout;
  private LinearLayout alertLayout;
  private RelativeLayout titleLayout;

  public EnManagerCommonDialog(@NonNull Context context) {
    super(context);
  }

  /**
   * Reads the fields once, at creation, so setter calls made after the dialog is first shown do
   * not change the views.
   */
  private void setupViews() {
    titleView = findViewById(R.id.text_dialog_title);
    messageView = findViewById(R.id.text_message);
    confirmLayout = findViewById(R.id.layout_confirm);
    alertLayout = findViewById(R.id.layout_alert);
    titleLayout = findViewById(R.id.layout_title);

    // Two-button confirm layout when a negative listener is set, otherwise a single OK button.
    if (negativeListener != null) {
      confirmLayout.setVisibility(View.VISIBLE);
      alertLayout.setVisibility(View.GONE);

      positiveButton = findViewById(R.id.button_positive);
      negativeButton = findViewById(R.id.button_negative);
      positiveButton.setOnClickListener(clickListener);
      negativeButton.setOnClickListener(clickListener);

      // When StringUtil.isNull reports the text as empty, the label defined in the layout is kept.
      if (!StringUtil.isNull(positiveText)) {
        positiveButton.setText(positiveText);
      }
      if (!StringUtil.isNull(negativeText)) {
        negativeButton.setText(negativeText);
      }
    } else {
      alertLayout.setVisibility(View.VISIBLE);
      confirmLayout.setVisibility(View.GONE);
      okButton = findViewById(R.id.button_ok);
      okButton.setOnClickListener(clickListener);

      // The OK button reuses positiveText, so setOnPositiveListener(text, listener) labels
      // whichever button layout ends up visible.
      if (!StringUtil.isNull(positiveText)) {
        okButton.setText(positiveText);
      }
    }

    // Hides the whole title bar, not only its text, so an untitled dialog leaves no empty header.
    if (StringUtil.isNull(title)) {
      titleLayout.setVisibility(View.GONE);
    } else {
      titleView.setText(title);
    }
    messageView.setText(message);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The transparent window background lets the layout draw its own shape, and the no-title
    // feature must be requested before setContentView, which Android rejects once content has been
    // added.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
        WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    setContentView(R.layout.dialog_common);
    setupViews();
  }

  public void setDialogMessage(String message) {
    this.message = message;
  }

  public void setDialogTitle(String title) {
    this.title = title;
  }

  /**
   * A non-null listener switches the dialog to the two-button layout; passing null leaves the
   * single OK button.
   */
  public void setOnNegativeListener(DialogInterface.OnClickListener listener) {
    negativeListener = listener;
  }

  public void setOnNegativeListener(String text, DialogInterface.OnClickListener listener) {
    negativeText = text;
    negativeListener = listener;
  }

  public void setOnPositiveListener(DialogInterface.OnClickListener listener) {
    positiveListener = listener;
  }

  public void setOnPositiveListener(String text, DialogInterface.OnClickListener listener) {
    positiveText = text;
    positiveListener = listener;
  }

  /**
   * Each button passes the dialog and a DialogInterface button constant to its listener and then
   * calls cancel(), so the dialog closes even when no listener was set.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.button_positive:
          if (positiveListener != null) {
            positiveListener.onClick(EnManagerCommonDialog.this, DialogInterface.BUTTON_POSITIVE);
          }
          cancel();
          break;
        case R.id.button_negative:
          if (negativeListener != null) {
            negativeListener.onClick(EnManagerCommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
          }
          cancel();
          break;
        // The OK button reports BUTTON_POSITIVE to the positive listener, the same as the positive
        // button in the two-button layout.
        case R.id.button_ok:
          if (positiveListener != null) {
            positiveListener.onClick(EnManagerCommonDialog.this, DialogInterface.BUTTON_POSITIVE);
          }
          cancel();
          break;
        default:
          break;
      }
    }
  };
}
