/*
 * Builds a dialog from the shared base layout with a title, a message and one or two buttons.
 * Builder collects the options, and build or show passes it to the constructor. The constructor
 * binds the views and applies each option to the base dialog.
 */
package com.zenlatra.texter.ui.base;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import butterknife.ButterKnife;

/**
 * Base dialog with simple fields: Title, message, positive and negative buttons
 * With no content layouts needed besides base
 */
public class SimpleDialog extends BaseDialog {

    /**
     * Build a simple dialog with message and one or two buttons
     * @param builder   Builder with correct options
     */
    protected SimpleDialog(Builder builder) {
        super(builder.context);
        // Binding must follow the super constructor, which sets the content view. It must also
        // come before the setters below, which write to the bound views.
        ButterKnife.bind(this);
        // Non-null text wins over the resource id. Builder has setters only for the ids, so title
        // stays null and titleId is used.
        if (builder.title == null)
            setTitle(builder.titleId);
        else
            setTitle(builder.title);

        if (builder.message == null)
            setMessage(builder.messageId);
        else
            setMessage(builder.message);

        setButtonPositive(builder.textPositiveId, builder.listenerPositive);
        // A textNegativeId left at 0, the int default, hides the negative button and centers the
        // positive one.
        setButtonNegative(builder.textNegativeId, builder.listenerNegative);
        // cancelable defaults to false, so unless setCancelable(true) was called, neither back nor
        // a touch outside closes the dialog.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
    }

    /**
     * Build a SimpleDialog
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener listenerNegative;
        private DialogInterface.OnClickListener listenerPositive;
        private CharSequence message;
        private CharSequence title;
        private boolean cancelable;
        private int messageId;
        private int textNegativeId;
        private int textPositiveId;
        private int titleId;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Build the simple dialog with parameters as set
         * @return The built dialog
         */
        public SimpleDialog build() {
            // Each call creates a new dialog from the current options, so one builder can produce
            // several dialogs.
            return new SimpleDialog(this);
        }

        public Builder setButtonNegative(@StringRes int textId, DialogInterface.OnClickListener listener) {
            textNegativeId = textId;
            listenerNegative = listener;
            return this;
        }

        public Builder setButtonPositive(@StringRes int textId, DialogInterface.OnClickListener listener) {
            textPositiveId = textId;
            listenerPositive = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setTitle(@StringRes int titleId) {
            this.titleId = titleId;
            return this;
        }

        /**
         * Builds and shows in one step and returns the dialog so the caller can dismiss it later.
         */
        public SimpleDialog show() {
            SimpleDialog simpleDialog = build();
            simpleDialog.show();
            return simpleDialog;
        }

    }

}
