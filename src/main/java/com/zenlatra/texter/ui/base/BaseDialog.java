package com.zenlatra.texter.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlatra.texter.R;

/**
 * Base dialog that by default displays a title, message and positive button
 * When negative button is set, positive button is moved beside it
 */
public abstract class BaseDialog extends AppCompatDialog{

    /**
     * Bound views stay null until ButterKnife binds this dialog, so the setters below only work
     * after binding.
     */
    @BindView(R.id.text_view_title)
    protected TextView      textViewTitle;

    @BindView(R.id.text_view_message)
    protected TextView      textViewMessage;

    @BindView(R.id.button_positive)
    protected Button        buttonPositive;

    @BindView(R.id.button_negative)
    protected Button        buttonNegative;

    private OnClickListener listenerPositive;
    private OnClickListener listenerNegative;

    /**
     * Create the dialog frame, add an empty view stub for the content
     * It is up to the subclass to provide the desired content
     * @param context Current context
     */
    protected BaseDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
        // The no-title feature must be requested before setContentView; the framework throws once
        // content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
    }

    /**
     * Inflate the view stub into the correct layout
     * @param layout Layout that defines the rest of the content
     */
    protected void inflateContent(@LayoutRes int layout) {
        // Inflating replaces the stub in the hierarchy, so a second call finds no stub and throws:
        // content can be inflated only once.
        ViewStub viewStub = findViewById(R.id.view_stub);
        if (viewStub == null)
            throw new IllegalStateException("view_stub is null");
        viewStub.setLayoutResource(layout);
        viewStub.inflate();
    }

    @OnClick({R.id.button_positive, R.id.button_negative})
    void onButtonClick(View view) {
        // The dialog is dismissed before the listener runs, for either button.
        dismiss();
        switch (view.getId()) {
            case R.id.button_positive:
                // With no listener the button only closes the dialog.
                if (listenerPositive != null)
                    listenerPositive.onClick(this, DialogInterface.BUTTON_POSITIVE);
                break;
            case R.id.button_negative:
                if (listenerNegative != null)
                    listenerNegative.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                break;
        }
    }

    /**
     * Specify the text and click listener of the negative button
     * A text resource of 0 hides the negative button and centers the positive one
     * @param textId    String resource of the button text
     * @param listener  Listener to be called on pressing
     */
    public void setButtonNegative(@StringRes int textId, OnClickListener listener) {
        // A text id of 0 ignores the listener argument and keeps any earlier negative listener;
        // the button is hidden, so that listener cannot fire.
        if (textId == 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonPositive.getLayoutParams();
            // The opposite rule is removed first so repeated calls never leave both placement
            // rules on the positive button.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            buttonPositive.setLayoutParams(layoutParams);
            buttonNegative.setVisibility(View.GONE);
        } else {
            listenerNegative = listener;
            buttonNegative.setText(textId);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonPositive.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            buttonPositive.setLayoutParams(layoutParams);
            buttonNegative.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Specify the text and click listener of the positive button
     * @param textId    String resource of the button text
     * @param listener  Listener to be called on pressing
     */
    public void setButtonPositive(@StringRes int textId, OnClickListener listener) {
        listenerPositive = listener;
        // The text id must be a real resource; setText with 0 throws Resources.NotFoundException.
        buttonPositive.setText(textId);
    }

    /**
     * Set the message shown in the dialog, from a String Resource
     * @param messageId Message string resource
     */
    public void setMessage(@StringRes int messageId) {
        textViewMessage.setText(messageId);
    }

    /**
     * Set the title shown in the dialog, from a String Resource
     * @param titleId Title string resource
     */
    @Override
    public void setTitle(@StringRes int titleId) {
        textViewTitle.setText(titleId);
    }

    /**
     * Set the message shown in the dialog
     * @param message Message string
     */
    public void setMessage(CharSequence message) {
        textViewMessage.setText(message);
    }

    /**
     * Set the title shown in the dialog
     * @param title Title string
     */
    @Override
    public void setTitle(CharSequence title) {
        textViewTitle.setText(title);
    }

}
