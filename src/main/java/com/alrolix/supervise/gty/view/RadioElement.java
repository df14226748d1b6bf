/*
 * Two-choice radio group that draws a text label beside its buttons and reads and writes one field
 * of a JSON form record. The XML constructor reads button texts, optional stored values and label
 * styling from attributes, then builds exactly two buttons. A RadioBindHandler forwards binding to
 * setRadioBindValue, which checks the button whose value matches the field, and to
 * appendRadioValue, which writes the checked button's value back and returns the empty-field
 * message when nothing usable is chosen. Every check change reaches each button, which shows or
 * hides its comment view and, if checked, notifies the IOnCheckChangeListener.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alrolix.supervise.gty.R;
import com.fenrito.android.platform.util.JsonUtils;
import com.fenrito.android.platform.view.AutoLineFeedRadioGroup;
import com.fenrito.android.platform.view.BindableViewHandler;
import com.fenrito.android.platform.view.IBindableView;
import com.fenrito.android.platform.view.LabelDrawer;

import org.json.JSONObject;

public class RadioElement extends AutoLineFeedRadioGroup implements IBindableView,
        AutoLineFeedRadioGroup.OnCheckedChangeListener {
    private static final int DEFAULT_LABEL_COLOR = 0xFF666666;

    /**
     * Connects the shared binding handler to this group: binding a record first checks the
     * matching button, then applies the enabled state to the group and its buttons.
     */
    class RadioBindHandler extends BindableViewHandler {

        public RadioBindHandler(IBindableView hostView) {
            super(hostView);
        }
        
        @Override
        public void bindValue(JSONObject data, boolean enable) {
            setRadioBindValue(data);
            RadioElement.this.setEnabled(enable);
        }
        
        @Override
        public String appendValue(JSONObject data) {
            return appendRadioValue(data);
        }
        
    }
    
    /**
     * Receives the button that became checked; null means no callback is made.
     */
    private IOnCheckChangeListener mChangeListener;
    private LabelDrawer mLabelDrawer = null;
    private String mPositiveText = null;
    private String mNegativeText = null;
    private String mPositiveValue = null;
    private String mNegativeValue = null;
    private BindableViewHandler mBindHandler;
    /**
     * Creates the label drawer and handler but no buttons and no label text, since no attributes
     * are read here.
     */
    public RadioElement(Context context) {
        super(context);
        mLabelDrawer = new LabelDrawer();
        mBindHandler = new RadioBindHandler(this);  
        mChangeListener = null;
        setOnCheckedChangeListener(this);
    }

    /**
     * Attributes are read before addChild, which needs the button texts, stored values and label
     * text size they set.
     */
    public RadioElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttributeSet(attrs);
        addChild();
        setBackgroundColor(Color.WHITE);
    }

    private void initWithAttributeSet(AttributeSet attrs) {
        mBindHandler = new RadioBindHandler(this);
        TypedArray ta = getResources().obtainAttributes(attrs,
                R.styleable.RadioElement);
        mBindHandler.initWithTypedArray(ta);
        mPositiveText = ta.getString(R.styleable.RadioElement_positiveText);
        mNegativeText = ta.getString(R.styleable.RadioElement_negativeText);
        mPositiveValue = ta.getString(R.styleable.RadioElement_positiveValue);
        mNegativeValue = ta.getString(R.styleable.RadioElement_negativeValue);
        String label = ta.getString(R.styleable.RadioElement_label);
        // Without the attribute the label size is 15 px, which addChild also applies to the
        // buttons.
        int textSize = ta.getDimensionPixelSize(R.styleable.RadioElement_textSize, 15);
        int labelTextColor = ta.getColor(R.styleable.RadioElement_labelTextColor, DEFAULT_LABEL_COLOR);
        int labelWeight = ta.getInt(R.styleable.RadioElement_labelWeight, -1);
        int labelPaddingLeft = (int) ta.getDimension(R.styleable.RadioElement_labelPaddingLeft, 0);
        int labelMarginRight = (int) ta.getDimension(R.styleable.RadioElement_labelMarginRight, 0);
        boolean isLabelAlignRight = ta.getBoolean(R.styleable.RadioElement_labelAlignRight, false);
        ta.recycle();
        // A full-width colon is appended only to a non-empty label, so an unlabeled element draws
        // no lone colon.
        if (!TextUtils.isEmpty(label)) {
            label += "：";
        }
        mLabelDrawer = new LabelDrawer(label);
        mLabelDrawer.setLabelSize(textSize);
        mLabelDrawer.setLabelTextColor(labelTextColor);
        mLabelDrawer.setLabelWeight(labelWeight);
        mLabelDrawer.setLabelPaddingLeft(labelPaddingLeft);
        mLabelDrawer.setLabelMarginRight(labelMarginRight);
        mLabelDrawer.setHorizontalAlignRight(isLabelAlignRight);
        setOnCheckedChangeListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the group's measured width but uses whatever height the label drawer returns for
        // that measured size.
        int height = mLabelDrawer.measureLabel(this, getMeasuredWidth(),
                getMeasuredHeight());
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLabelDrawer.drawLabel(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also applies the state to each button, since enabling or disabling a view group does not
        // change its children.
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    /**
     * Builds exactly two buttons with ids 1 and 2; those ids are what getCheckedRadioButtonId
     * returns and what findViewById looks up in appendRadioValue.
     */
    public void addChild() {
        String[] items ={ mPositiveText , mNegativeText };
        String[] values = { mPositiveValue, mNegativeValue };
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                RadioElementBtn btn = new RadioElementBtn(getContext());
                btn.setId(i + 1);
                btn.setText(items[i]);
                // Stored values replace the texts only when both are set; e.g. texts Yes/No with
                // values 1/0 give values 1 and 0, but with only the positive value set the values
                // are Yes and No.
                btn.setValue(hasAliasValues() ? values[i] : items[i]);
                // Buttons share the label's text size in pixels.
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelDrawer.getLabelTextSize());
                addView(btn);
            }
        }
    }

    public static interface IOnCheckChangeListener{
        void onCheck(View v);
    }
    
    public void setChangeListener(IOnCheckChangeListener changeListener){
        mChangeListener = changeListener;
    }
    
    @Override
    public void onCheckedChanged(AutoLineFeedRadioGroup group, int checkedId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioElementBtn) {
                ((RadioElementBtn) (child)).onCheckChanged();
            }
        }
    }

    @Override
    public void setField(String field) {
        mBindHandler.setField(field);
    }

    @Override
    public void setEmptyMsg(String notEmptyTipMsg) {
        mBindHandler.setNotEmptyMsg(notEmptyTipMsg);
    }

    @Override
    public void setBindValue(String value) {

    }

    @Override
    public String getBindValue() {
        return null;
    }
    
    public void setRadioBindValue(JSONObject data) {
        // optString yields an empty string for a missing key, which leaves the current check as it
        // is. Each button whose value equals the field is checked, e.g. a field value of 0 checks
        // the button whose value is 0.
        String radioValue = data.optString(mBindHandler.getField());
        if (!TextUtils.isEmpty(radioValue)) {
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                if (child instanceof RadioElementBtn
                        && ((RadioElementBtn) child).getValue().equals(radioValue)) {
                    ((RadioElementBtn) child).setChecked(true);
                }
            }
        }
    }

    /**
     * Returns an empty string when a non-empty value was written or when no empty message is set,
     * and that message otherwise. With nothing checked the record is left untouched; a checked
     * button with an empty value still writes an empty string under the field.
     */
    public String appendRadioValue(JSONObject data) {
        String tipMsg = "";
        int checkId = getCheckedRadioButtonId();
        String value = "";
        if (checkId != -1) {
            // The cast holds for the buttons addChild creates, which are all RadioElementBtn.
            RadioElementBtn view = (RadioElementBtn) findViewById(checkId);
            value = view.getValue();
            JsonUtils.put(data, mBindHandler.getField(), value);
        }
        if (TextUtils.isEmpty(value)) {
            if (TextUtils.isEmpty(mBindHandler.getEmptyMsg())) {
                tipMsg = "";
            } else {
                tipMsg = mBindHandler.getEmptyMsg();
            }
        }
        return tipMsg;
    }

    private boolean hasAliasValues() {
        return !TextUtils.isEmpty(mPositiveValue)
                && !TextUtils.isEmpty(mNegativeValue);
    }

    @Override
    public BindableViewHandler getBindHandler() {
        return mBindHandler;
    }
    
    /**
     * Radio button carrying the string stored for it and an optional comment view that is visible
     * only while the button is checked. The comment view must be an EditText, because
     * getCommentView and getComment cast it to one.
     */
    class RadioElementBtn extends RadioButton {
        private String value;
        private View commentView;
        public RadioElementBtn(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RadioElementBtn(Context context) {
            super(context);
        }
        
        public void setCommentView(View v){
            commentView = v;
        }
        
        public void setValue(String value) {
            this.value = value;
        }
        
        public EditText getCommentView(){
            return (EditText) commentView;
        }

        public String getValue() {
            return value;
        }
        
        public String getComment() {
            // Gives an empty string when there is no comment view or it is not shown, so a hidden
            // comment is never reported.
            return commentView != null && commentView.isShown()? ((EditText)commentView).getText().toString():"";
        }
        
        
        /**
         * Only a checked button calls the listener, passing itself, so the listener can read its
         * value or comment.
         */
        void onCheckChanged() {
            if (commentView != null) {
                commentView.setVisibility(isChecked() ? VISIBLE : GONE);
            }
            if (isChecked()) {
                if (mChangeListener != null) {
                    mChangeListener.onCheck(this);
                }
            }
        }
    }
}
