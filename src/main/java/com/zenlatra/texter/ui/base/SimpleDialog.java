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
        super(Builder.getContext(builder));
        // Binding must come before the setters below, because they write to the bound views.
        ButterKnife.bind(this);
        // Non-null text takes precedence over the resource id.
        if (Builder.getTitle(builder) == null)
            setTitle(Builder.getTitleId(builder));
        else
            setTitle(Builder.getTitle(builder));

        if (Builder.getMessage(builder) == null)
            setMessage(Builder.getMessageId(builder));
        else
            setMessage(Builder.getMessage(builder));

        // A positive button text is required; an id of 0 throws.
        setButtonPositive(Builder.getTextPositiveId(builder), Builder.getListenerPositive(builder));
        // Leaving the negative text at 0 hides that button and centres the positive one.
        setButtonNegative(Builder.getTextNegativeId(builder), Builder.getListenerNegative(builder));
        // One flag controls both back-press cancelling and cancelling on outside touch.
        setCancelable(Builder.isCancelable(builder));
        setCanceledOnTouchOutside(Builder.isCancelable(builder));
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
        /**
         * Defaults: not cancelable, every resource id 0 and every listener null.
         */
        private boolean cancelable;
        private int messageId;
        private int textNegativeId;
        private int textPositiveId;
        private int titleId;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Static accessors let the dialog constructor read the builder without public getters.
         */
        static boolean isCancelable(Builder builder) {
            return builder.cancelable;
        }

        static Context getContext(Builder builder) {
            return builder.context;
        }

        static DialogInterface.OnClickListener getListenerNegative(Builder builder) {
            return builder.listenerNegative;
        }

        static DialogInterface.OnClickListener getListenerPositive(Builder builder) {
            return builder.listenerPositive;
        }

        static CharSequence getMessage(Builder builder) {
            return builder.message;
        }

        static int getMessageId(Builder builder) {
            return builder.messageId;
        }

        static int getTextNegativeId(Builder builder) {
            return builder.textNegativeId;
        }

        static int getTextPositiveId(Builder builder) {
            return builder.textPositiveId;
        }

        static CharSequence getTitle(Builder builder) {
            return builder.title;
        }

        static int getTitleId(Builder builder) {
            return builder.titleId;
        }

        /**
         * Build the simple dialog with parameters as set
         * @return The built dialog
         */
        public SimpleDialog build() {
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
         * Each call builds and shows a new dialog; the builder can be reused.
         */
        public SimpleDialog show() {
            SimpleDialog simpleDialog = build();
            simpleDialog.show();
            return simpleDialog;
        }

    }

}
