/*
 * Shows full-screen pictures in a swipeable pager, with one PhotoView per page. The showType extra
 * of the launching intent decides the content: for SHOW_TYPE_SELECTED the comma-joined paths are
 * split into pages and the delete and OK buttons are hidden, while other types create no pages
 * here. initView must run before initData, because initData fills the list that initView creates.
 * The OK button sets RESULT_OK and finishes.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolix.supervise.gty.utils.ImageHelper;
import com.alrolix.supervise.gty.view.PhotoView;
import com.alrolix.supervise.gty.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 图片预览界面
 */
@FragmentAction(action = SuperviseIntent.ACTION_IMAGE_SHOW)
public class ImageShowFragment extends BaseFragment {
    /**
     * showType picks what is shown and defaults to SHOW_TYPE_NEW_PHOTO. image_paths holds
     * comma-joined paths and is read only for SHOW_TYPE_SELECTED.
     */
    public static final String IMAGE_SHOW_TYPE = "showType";
    public final static String P_REQUIRE_IMAGE_PATHS = "image_paths";
    public final static int SHOW_TYPE_NEW_PHOTO = 1;// 只显示刚拍摄的照片
    public final static int SHOW_TYPE_SELECTED = 2;// 显示已选图片

    private ViewPagerFixed viewPager; // content of current page
    /**
     * Pages in display order; created by initView, filled by initData and then handed to the
     * adapter.
     */
    private ArrayList<View> mPicViews = null;
    private PagedPreviewAdapter adapter; // the adapter for showing the page
    private TextView textPicDelete;
    private TextView textPicOK;

    // view of current activity
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getFragmentHost().setTitle("图片预览");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.activity_album_pic_show, container, false);
        // The order matters: initData needs mPicViews and viewPager, which initView sets.
        this.initView();
        this.initData();
        return mRootView;
    }

    /**
     * initialize the view according to the view holder and set the listener of
     * the buttons
     */
    public void initView() {
        this.mPicViews = new ArrayList<View>();
        textPicDelete = (TextView) mRootView.findViewById(R.id.btu_delete);
        textPicOK = (TextView) mRootView.findViewById(R.id.btu_complate);
        // previewing the selected pictures: nothing to delete or confirm
        if (getActivity().getIntent().getIntExtra(IMAGE_SHOW_TYPE, SHOW_TYPE_NEW_PHOTO) == SHOW_TYPE_SELECTED) {
            textPicDelete.setVisibility(View.GONE);
            textPicOK.setVisibility(View.GONE);
        }

        viewPager = (ViewPagerFixed) mRootView.findViewById(R.id.pager);
        textPicDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        textPicOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAlbum(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    /**
     * initialize the data
     */
    public void initData() {
        int typeCode = getActivity().getIntent().getIntExtra(IMAGE_SHOW_TYPE, SHOW_TYPE_NEW_PHOTO);
        switch (typeCode) {
            case SHOW_TYPE_SELECTED:
                // For this type the extra must be present. Each comma-separated path becomes one
                // page, in order.
                String[] paths = getActivity().getIntent().getStringExtra(P_REQUIRE_IMAGE_PATHS).split(",");
                for (int i = 0; i < paths.length; i++) {
                    this.createPhotoView(paths[i]);
                }
                break;
            default:
                break;
        }

        // Built after all pages are added, because the adapter records the page count when it is
        // constructed.
        adapter = new PagedPreviewAdapter(mPicViews);
        viewPager.setAdapter(adapter);

    }

    /**
     * create a photo view
     * 
     * @param imgPath
     */
    private void createPhotoView(String imgPath) {
        PhotoView img = new PhotoView(this.getActivity());
        img.setBackgroundColor(this.getResources().getColor(R.color.white));
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each page is a PhotoView over a white, full-size background, with the image loaded
        // through ImageHelper.
        ImageHelper.syncImageView(getActivity(), img, imgPath);
        mPicViews.add(img);
    }

    /**
     * Sets the result with an empty intent, then finishes.
     */
    void gotoAlbum(int resultCode) {
        Intent intent = new Intent();
        getActivity().setResult(resultCode, intent);
        getActivity().finish();
    }

    // the adapter for paging in the viewpager widget
    class PagedPreviewAdapter extends PagerAdapter {
        /**
         * Page count as recorded at construction or by setListViews; it does not follow later
         * changes to the list.
         */
        private int size;
        private ArrayList<View> listViews;

        public PagedPreviewAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            // A null list gives zero pages.
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public int getCount() {
            return size;
        }

        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page whenever notifyDataSetChanged is
            // called.
            return PagedPreviewAdapter.POSITION_NONE;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPagerFixed) container).removeView(listViews.get(position % size));
        }

        public void finishUpdate(View container) {
        }

        public Object instantiateItem(View container, int position) {
            // Position modulo size maps the pager position onto the list; an exception while
            // adding is printed, and the view is still returned.
            try {
                ((ViewPagerFixed) container).addView(listViews.get(position % size), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listViews.get(position % size);
        }

        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is also its key object, so identity comparison is enough.
            return view == object;
        }
    }
}
