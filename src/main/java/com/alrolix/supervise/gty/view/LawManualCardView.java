/*
 * Shows one Handbook node as a card: a title row tinted with a given color and icon, then one gray
 * single-line cell per child node, placed two per row in an AutoLineFeedLayout. Every constructor
 * inflates the same layout and calls initView, which schedules a task 30 ms later to set the cell
 * margins and compute the column width from the container's measured width. Cell widths come from
 * that column width, so bindingData gives correctly sized cells only after the task has run; the
 * handbook-taking constructor binds from inside the task. Tapping a cell hands its child node to
 * the registered OnManualClickListener.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.tree.Handbook;
import com.alrolix.supervise.gty.tree.ITreeNode;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.view.AutoLineFeedLayout;

import java.util.List;

/**
 * 
 * <p>法律手册卡片式view</p>
 * Card for one Handbook node: a colored title row, then one gray cell per child node, laid out
 * two per row.
 */
public class LawManualCardView extends LinearLayout{
    private OnManualClickListener listener;
    private LinearLayout titleLayout;
    private TextView titleTxt;
    private ImageView iconIv;
    private AutoLineFeedLayout mManualContainer;
    /**
     * Number of cells per row; the delayed task divides the available width by it.
     */
    private final int mManualColumnCount = 2;
    private Context mContext;
    private Handbook mHandbook;
    /**
     * Holds -1 until the delayed task stores the computed width; bindingData reads it for every
     * cell it creates.
     */
    private int mColumnWidth = -1;
    private int mManualItemMargin = -1;
    private int mIcon;
    private int mColor;
    
    
    public LawManualCardView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.law_manual_card_view_layout, this, true);
        initView();
    }
    
    public LawManualCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LawManualCardView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.law_manual_card_view_layout, this, true);
        initView();
    }
    
    /**
     * Keeps the handbook, color and icon so the delayed task can bind them once the column width
     * is known; the other constructors leave mHandbook null.
     */
    public LawManualCardView(Context context,Handbook handbook, int color, int icon) {
        super(context);
        mContext = context;
        mHandbook = handbook;
        mIcon = icon;
        mColor = color;
        LayoutInflater.from(mContext).inflate(R.layout.law_manual_card_view_layout, this, true);
        initView();
    }
    
    private void initView() {
        mManualContainer = (AutoLineFeedLayout) findViewById(R.id.law_manual_container);
        titleLayout = (LinearLayout) findViewById(R.id.hbsc_title_layout);
        titleTxt = (TextView) findViewById(R.id.hbsc_title_name);
        titleTxt.setPadding(0, 0, 0, 0);
        iconIv = (ImageView) findViewById(R.id.hbsc_title_icon);
        initItemDimenDelay();
    }
    
    /**
     * Each call appends cells to the container without removing earlier ones, so binding twice
     * shows both sets. Every child must be a Handbook, since each one is cast to it.
     */
    public void bindingData(final Handbook handbook, int color, int icon) {
        List<ITreeNode> nextLevelChilds = handbook.getChilds();
        titleLayout.setBackgroundColor(color);
        titleTxt.setText(handbook.getWjmc());
        iconIv.setImageResource(icon);
        int pad = DimensionUtils.dip2Px(getContext(), 8);
        if(nextLevelChilds!=null&&nextLevelChilds.size()>0){
            for (int j = 0; j < nextLevelChilds.size(); j++) {
                final Handbook child = (Handbook) nextLevelChilds.get(j);
                TextView childTitle = new TextView(mContext);
                childTitle.setText(child.getWjmc());
                childTitle.setGravity(Gravity.CENTER);
                childTitle.setTextColor(mContext.getResources().getColor(R.color.gray));
                childTitle.setSingleLine();
                // Long names stay on one line and are cut in the middle.
                childTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                childTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supervise_normal_text_size));
                // Narrows each cell by one fiftieth of the column width, leaving some slack beside
                // the margin; e.g. a 325 px column gives 325 - 6 = 319 px.
                LinearLayout.LayoutParams childTitleLp =new LinearLayout.LayoutParams(mColumnWidth - mColumnWidth/50,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                childTitle.setBackgroundColor(mContext.getResources().getColor(R.color.whitesmoke));
                // The listener field is read at tap time, so a listener set after binding still
                // receives clicks.
                childTitle.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onManualClick(v, child);
                        }
                    }
                });
                childTitle.setPadding(pad, pad, pad, pad);
                childTitle.setLayoutParams(childTitleLp);
                mManualContainer.addView(childTitle);
            }
        }
    }
    
    /**
     * 延迟计算item尺寸
     */
    private void initItemDimenDelay() {
        // The delay lets layout run first; before measurement getMeasuredWidth returns 0, which
        // would make the column width negative.
        mManualContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mManualItemMargin = DimensionUtils.dip2Px(mContext, 5);
                mManualContainer.setHorizontalMargin(mManualItemMargin);
                mManualContainer.setVerticalMargin(mManualItemMargin);
                int cw = mManualContainer.getMeasuredWidth();
                // Subtracts the gaps between columns and the left padding counted for both sides,
                // then splits the rest evenly; e.g. width 700, margin 10 and padding 20 give (700
                // - 10 - 40) / 2 = 325.
                mColumnWidth = (cw - mManualItemMargin * (mManualColumnCount - 1)
                        - mManualContainer.getPaddingLeft() * 2)
                        / mManualColumnCount;
                // A card made without a handbook is bound later by its screen.
                if (mHandbook != null) {
                    bindingData(mHandbook, mColor, mIcon);
                }
            }
        }, 30);
    }
    
    public void setManualClickListener(OnManualClickListener listener) {
        this.listener = listener;
    }
    
    /**
     * 项目点击监听
     */
    public interface OnManualClickListener{
        public void onManualClick(View v,Handbook handbook);
    }
}
