/*
 * Spinner form field that draws a text label beside its selection and binds one string value.
 * Options come from bindAdapterData; optional stored values come from setItemValues, a list
 * indexed the same way as the options. When a placeholder attribute is set, both methods insert an
 * entry at index 0, so positions in the two lists stay aligned and position 0 binds to an empty
 * string. setBindValue selects the first option whose stored value, or text when no values are
 * set, equals the given string; getBindValue maps the selected position back the same way.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alrolix.supervise.gty.R;
import com.fenrito.android.platform.view.BindableViewHandler;
import com.fenrito.android.platform.view.IBindableView;
import com.fenrito.android.platform.view.LabelDrawer;

import java.util.List;

public class SpinnerElement extends Spinner implements IBindableView {
    private static final int DEFAULT_LABEL_COLOR = 0xFF666666;
    private LabelDrawer mLabelDrawer = null;
    private List<String> mItemValues = null;
    private BindableViewHandler mBindHandler;
    private String mPlaceholder = null;

    public SpinnerElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttributeSet(attrs);
    }

    /**
     * Reads binding settings, label styling and the optional placeholder from XML attributes, then
     * builds the label drawer from them.
     */
    private void initWithAttributeSet(AttributeSet attrs) {
        mBindHandler = new BindableViewHandler(this);
        TypedArray ta = getResources().obtainAttributes(attrs,
                R.styleable.SpinnerElement);
        mBindHandler.initWithTypedArray(ta);
        String label = ta.getString(R.styleable.SpinnerElement_label);
        // The size defaults to 15 px.
        int textSize = ta.getDimensionPixelSize(R.styleable.SpinnerElement_textSize, 15);
        int labelTextColor = ta.getColor(R.styleable.SpinnerElement_labelTextColor, DEFAULT_LABEL_COLOR);
        int labelWeight = ta.getInt(R.styleable.SpinnerElement_labelWeight, -1);
        int labelPaddingLeft = (int) ta.getDimension(R.styleable.SpinnerElement_labelPaddingLeft, 0);
        int labelMarginRight = (int) ta.getDimension(R.styleable.SpinnerElement_labelMarginRight, 0);
        boolean isLabelAlignRight = ta.getBoolean(R.styleable.SpinnerElement_labelAlignRight, false);
        mPlaceholder = ta.getString(R.styleable.SpinnerElement_placeholder);
        ta.recycle();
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
        // Needs an adapter to be set first. Stops at the first match; an empty value or no match
        // leaves the selection as it is. E.g. with stored values "", 01, 02, the value 02 selects
        // position 2.
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < getAdapter().getCount(); i++) {
                Object item = null;
                if (hasAliasValues()) {
                    item = mItemValues.get(i);
                } else {
                    item = getAdapter().getItem(i);
                }
                if (value.equals(item.toString())) {
                    setSelection(i, true);
                    return;
                }
            }
        }
    }

    @Override
    public String getBindValue() {
        String s;
        int p = getSelectedItemPosition();
        // Position 0 is the placeholder row, which binds to an empty string rather than its text.
        if (hasPlaceholder() && p == 0) {
            s = "";
        } else {
            String selectItem = null;
            if (hasAliasValues()) {
                selectItem = mItemValues.get(p);
            } else {
                // Adapter items are the strings passed to bindAdapterData, so the cast holds.
                selectItem = (String) getSelectedItem();
            }
            s = (selectItem != null) ? selectItem : "";
        }
        return s;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the spinner's measured width but uses whatever height the label drawer returns for
        // that measured size.
        int height = mLabelDrawer.measureLabel(this, getMeasuredWidth(),
                getMeasuredHeight());
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    private boolean hasPlaceholder() {
        return !TextUtils.isEmpty(mPlaceholder);
    }

    public String getPlaceholder() {
        return mPlaceholder;
    }

    /**
     * Inserts the placeholder into the caller's list itself, e.g. [a, b] becomes [placeholder, a,
     * b], so the list must allow adding and is changed for the caller as well.
     */
    public void bindAdapterData(List<String> data) {
        if (hasPlaceholder()) {
            data.add(0, mPlaceholder);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(), R.layout.simple_textview, data);
        setAdapter(adapter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLabelDrawer.drawLabel(canvas);
    }

    public void setItemValues(List<String> values) {
        // Keeps the caller's list, not a copy, so later changes by the caller apply here.
        mItemValues = values;
        // With a placeholder, inserts "" into the caller's list at index 0, in line with the
        // placeholder row, e.g. [a, b] becomes ["", a, b].
        if (hasPlaceholder()) {
            mItemValues.add(0, "");
        }
    }

    /**
     * An empty list counts as no stored values, so the option texts are bound instead.
     */
    private boolean hasAliasValues() {
        return mItemValues != null && mItemValues.size() > 0;
    }

    @Override
    public BindableViewHandler getBindHandler() {
        return mBindHandler;
    }

}
