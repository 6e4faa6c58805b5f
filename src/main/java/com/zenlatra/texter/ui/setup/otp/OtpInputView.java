/*
 * Shows a one-time code as a row of digit boxes, while a single EditText child takes the actual
 * keyboard input. Children are ordered with the digit TextViews at indices 0 to digitAmount-1 and
 * the EditText at index digitAmount, and layout, error marking and both inner listeners depend on
 * that order. Each text change is mirrored into the boxes one character per box, moves the
 * selection to the next empty box, clears the error state and notifies the OtpEnteredListener once
 * every digit is filled. Focus, touches and clicks on the group are all forwarded to the EditText,
 * which also opens the keyboard.
 */
package com.zenlatra.texter.ui.setup.otp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenlatra.texter.R;
import com.zenlatra.texter.util.KeyboardUtil;

public class OtpInputView extends ViewGroup {

    public interface OtpEnteredListener {
        void onOtpEntered(String otp);
    }

    private boolean error;

    private EditText editText;
    /**
     * Selects the box whose index equals the current text length. For example, with 5 digits and
     * "12" typed, box 2 is selected. When the code is full (length 5) there is no box 5, so the
     * last box (index 4) stays selected. Losing focus deselects every box.
     */
    private View.OnFocusChangeListener editTextOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int length = editText.getText().length();

            for (int i = 0; i < digitAmount; i++) {
                boolean selected;
                if (hasFocus) {
                    selected = i == length || (i == digitAmount - 1 && length == digitAmount);
                } else {
                    selected = false;
                }

                getChildAt(i).setSelected(selected);
            }

            // Focusing the input again clears any error marking left on the boxes.
            if (hasFocus) {
                setError(false);
            }

            // Keeps the cursor at the end so that typing and deleting always act on the last
            // digit.
            editText.setSelection(length);

            // The registered outer listener is called with this view as its source rather than the
            // inner EditText, because setOnFocusChangeListener is overridden to only store the
            // listener here.
            if (onFocusChangeListener != null) {
                onFocusChangeListener.onFocusChange(OtpInputView.this, hasFocus);
            }
        }
    };
    /**
     * After each edit, copies character i into box i or blanks that box, and applies the same
     * selection rule as the focus listener, but only while the EditText is focused. Any edit
     * clears the error state. The OtpEnteredListener fires whenever the length reaches
     * digitAmount, including after a programmatic setText.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();

            for (int i = 0; i < digitAmount; i++) {
                // The cast relies on the first digitAmount children being the TextViews created in
                // addViews.
                TextView textView = (TextView) getChildAt(i);

                if (s.length() > i) {
                    textView.setText(String.valueOf(s.charAt(i)));
                } else {
                    textView.setText("");
                }

                if (editText.hasFocus()) {
                    textView.setSelected(i == length || (i == digitAmount - 1 && length == digitAmount));
                }
            }

            setError(false);

            if (length == digitAmount && otpEnteredListener != null) {
                otpEnteredListener.onOtpEntered(s.toString());
            }
        }
    };
    /**
     * Number of digit boxes, read from attributes with a default of 5. It also sets the input
     * length limit and the index of the EditText child.
     */
    private int digitAmount;
    private int digitStyle;
    /**
     * Sizes are in pixels and default to 0 when the attribute is absent, which gives the boxes no
     * size.
     */
    private int digitHeight;
    private int digitSpacing;
    private int digitWidth;
    /**
     * Stored here instead of on the group itself, and called from the EditText's focus listener.
     */
    private OnFocusChangeListener onFocusChangeListener;
    private OtpEnteredListener otpEnteredListener;

    public OtpInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void addViews(Context context) {
        // Applies digitStyle as a theme to each digit box, while the EditText is built from the
        // plain context.
        Context ctx = new ContextThemeWrapper(context, digitStyle);
        for (int i = 0; i < digitAmount; i++) {
            TextView textView = new AppCompatTextView(ctx);
            // Tapping a digit box goes through performClick, which focuses the input and shows the
            // keyboard.
            textView.setOnClickListener(v -> performClick());
            addView(textView);
        }

        // Hidden input field that receives the actual keyboard input
        editText = new EditText(context);
        // The LengthFilter caps typed or pasted text at digitAmount characters, so
        // afterTextChanged never sees more characters than there are boxes. AllCaps uppercases any
        // letters.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(digitAmount),
                new InputFilter.AllCaps()
        });
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setLayoutParams(new LayoutParams(0, 0));
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setOnFocusChangeListener(editTextOnFocusChangeListener);

        editText.addTextChangedListener(textWatcher);
        // Added last, so it ends up at index digitAmount, where onLayout looks for it.
        addView(editText);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in the finally block, even if reading an attribute throws.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.OtpInputView);

        try {
            digitAmount = styledAttributes.getInt(R.styleable.OtpInputView_digitAmount, 5);
            digitWidth = styledAttributes.getDimensionPixelSize(R.styleable.OtpInputView_digitWidth, 0);
            digitHeight = styledAttributes.getDimensionPixelSize(R.styleable.OtpInputView_digitHeight, 0);
            digitSpacing = styledAttributes.getDimensionPixelSize(R.styleable.OtpInputView_digitSpacing, 0);
            digitStyle = styledAttributes.getResourceId(R.styleable.OtpInputView_digitStyle, 0);
        } finally {
            styledAttributes.recycle();
        }

        // Clickable and focusable in touch mode, so that the group itself receives touches and
        // focus and can forward them.
        setClickable(true);
        setFocusableInTouchMode(true);
        addViews(context);
    }

    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        return onFocusChangeListener;
    }

    public OtpEnteredListener getOtpEnteredListener() {
        return otpEnteredListener;
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * True only when every digit box is filled.
     */
    public boolean isEntered() {
        return getText().length() == digitAmount;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // On gaining focus the super call is skipped and focus is handed to the EditText, so the
        // group does not keep focus itself.
        if (gainFocus) {
            editText.requestFocus();
        } else {
            super.onFocusChanged(false, direction, previouslyFocusedRect);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < digitAmount; i++) {
            View child = getChildAt(i);

            // Offset of box i, for example with digitWidth 40 and digitSpacing 8, box 2 starts at
            // 80 + 16 = 96 pixels, plus the left padding.
            int childLeft = digitWidth * i;
            if (i > 0) {
                childLeft += digitSpacing * i;
            }

            child.layout(childLeft + getPaddingLeft(),
                    getPaddingTop(),
                    childLeft + getPaddingLeft() + digitWidth,
                    getPaddingTop() + digitHeight);
        }

        // The hidden input field only gets a 1px wide area
        View edit = getChildAt(digitAmount);
        edit.layout(0, 0, 1, getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 5 digits of 40 pixels with 8 pixels of spacing, the width is 200 + 32 = 232 plus
        // horizontal padding, and the height is one digit plus vertical padding.
        int width = digitWidth * digitAmount + (digitSpacing * (digitAmount - 1)) + getPaddingLeft() + getPaddingRight();
        int height = digitHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);

        int childWidth = MeasureSpec.makeMeasureSpec(digitWidth, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(digitHeight, MeasureSpec.EXACTLY);
        // Every child, the EditText included, is measured to exactly one digit's size.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN is consumed and triggers the click right away, without waiting for the
            // finger to lift.
            case MotionEvent.ACTION_DOWN:
                performClick();
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();

        editText.requestFocus();
        KeyboardUtil.showKeyboard(getContext(), editText, true);

        return true;
    }

    public void setError(boolean error) {
        // Only touches the boxes when the state actually changes. The activated state is what
        // marks an error on each box.
        if (error != this.error) {
            this.error = error;

            for (int i = 0; i < digitAmount; i++) {
                getChildAt(i).setActivated(error);
            }
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    public void setOtpEnteredListener(OtpEnteredListener otpEnteredListener) {
        this.otpEnteredListener = otpEnteredListener;
    }

    public void setText(CharSequence text) {
        // Longer input is cut to the first digitAmount characters, for example "1234567" with 5
        // digits becomes "12345". The resulting text change runs the text watcher, which may fire
        // onOtpEntered.
        if (text.length() > digitAmount) {
            text = text.subSequence(0, digitAmount);
        }
        editText.setText(text);
    }
}
