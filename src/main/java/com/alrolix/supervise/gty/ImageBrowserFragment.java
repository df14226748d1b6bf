/*
 * Lets the user pick pictures from the device's albums, or take a new one with the camera, and
 * returns the chosen paths to the caller as an activity result. A grid shows one album or the
 * recent pictures, with a camera tile at position 0, and a list shows the albums. The back key and
 * the home button switch from the grid to the album list, and from the list they finish with
 * RESULT_CANCELED. mSelectedPictures persists across album switches: grid clicks add or remove
 * entries through changeSelectedItem, and each newly loaded grid is checked against it by path.
 * Camera and preview results arrive through onActivityResult or, when the host implements
 * IOnResultHolder, through handleResult, and both paths finish the activity.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.supervise.gty.bean.ImageItem;
import com.alrolix.supervise.gty.bean.ImageSet;
import com.alrolix.supervise.gty.utils.AlbumHelper;
import com.fenrito.android.platform.util.BitmapUtils;
import com.fenrito.android.platform.util.DateUtils;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.util.DistillStrategy;
import com.fenrito.android.platform.util.FileUtils;
import com.fenrito.android.platform.util.StringUtils;
import com.fenrito.android.platform.util.SystemFunctionHelper;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 图片浏览界面
 */
@FragmentAction(action = SuperviseIntent.ACTION_IMAGE_BROWSER)
public class ImageBrowserFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IOnResultable {

    /**
     * Intent extra keys. RESULT_NUM is read from the launching intent as the selection cap,
     * IMAGE_PATH carries the result back to the caller, and bucketId is read by
     * getDesignatedLocation.
     */
    public final static String P_REQUIRE_RESULT_NUM = "RESULT_NUM";
    public final static String P_OPTION_BUCKET_NAME = "bucketName";
    public final static String P_RESULT_IMAGE_PATH = "IMAGE_PATH";
    public final static String P_OPTION_BUCKET_ID = "bucketId";
    // menu item identifier
    public final static int MENU_ID_CANCEL = Menu.FIRST;
    // request code for get photo from camera
    public final static int REQUEST_GET_IMAGE = 1001;
    // request code for previewing the selected pictures
    private static final int REQUEST_PREVIEW_IMAGE = 1002;

    /**
     * Selection cap used in onGridItemClick when the launching intent has no RESULT_NUM extra.
     */
    public final int TOTAL_IMAGE_NUM = 9;
    // view of the activity which contain the picture list
    private View mRootView;
    // grid view
    private GridView mPictureGridView;
    private ListView mAlbumFolderList;
    private TextView btnPreviewImage;
    private TextView btnPickComplete;
    // auto-generated image name, based on the current time
    private String cameraPictureName = null;
    // adapter for browser grid view
    private ImageBrowerAdapter mBrowserAdapter = null;
    // adapter for browser list view
    AlbumFolderListAdapter mAlbumAdapter;
    // store the selected picture
    private List<ImageItem> mSelectedPictures = new ArrayList<ImageItem>();
    // the path of evidence folder
    private String evidenceSaveDir;
    /**
     * Album list, built and sorted by the first loadAlbumFolders call and reused afterwards; null
     * means the albums have not been loaded yet.
     */
    List<ImageSet> mAlbumFolders = null;
    // help class for those picture
    private AlbumHelper mAlbumAccessor;
    // options menu
    Menu mMenu = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getFragmentHost().setTitle("相册");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the view
        mRootView = inflater.inflate(R.layout.activity_image_brower_layout, container, false);
        // Must run before the delayed load, because loadPictures uses the grid, list and buttons
        // that initView binds.
        initView();
        // register responsor to FragmentActivity, this is very important!!!
        if (getActivity() instanceof IOnResultHolder) {
            ((IOnResultHolder) getActivity()).registerResultable(this);
        }
        // Created before the delayed runnable fires, since loadPictures queries it.
        mAlbumAccessor = new AlbumHelper(getActivity(), true);
        // postpone main thread, so that we can draw view faster
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing null for both id and name selects the recent-pictures branch of
                // loadPictures.
                loadPictures(null, null);
            }
        }, 100);
        return mRootView;
    }

    /**
     * get the path of the photos, the folder is the .../DCIM/Camera, if this
     * folder doesn't exist, use the DCIM folder instead
     * 
     * @return
     */
    public String getPicturePath() {
        // Falls back to DCIM when DCIM/Camera is missing or is not a directory; both results end
        // with a slash, so a file name can be appended directly.
        String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String picturePath = sdcardDir + "/DCIM/Camera/";
        File file = new File(picturePath);
        if (file == null || !file.exists() || !file.isDirectory()) {
            picturePath = sdcardDir + "/DCIM/";
        }
        return picturePath;
    }

    @Override
    public boolean onBackPress() {
        // Returning true tells the host the key is consumed; pressBackKey decides between showing
        // the albums and finishing.
        this.pressBackKey();
        return true;
    }

    /**
     * initialize the view, binding the view with the variables, set the
     * listener etc.
     */
    public void initView() {
        // Camera shots are saved here, and the same directory plus cameraPictureName rebuilds the
        // path returned after REQUEST_GET_IMAGE.
        evidenceSaveDir = SystemConfig.getInstance().getFileRootPath() + "evidence/";
        mPictureGridView = (GridView) mRootView.findViewById(R.id.image_grid);
        // Large tablets get five columns, other devices keep the layout's count.
        // calculateColumnWidth reads the count back from the grid.
        if (DimensionUtils.isLargeTablet(getActivity())) {
            mPictureGridView.setNumColumns(5);
        }
        mPictureGridView.setOnItemClickListener(this);
        mAlbumFolderList = (ListView) mRootView.findViewById(R.id.album_folder_list);
        // The grid and the album list share this fragment as their item listener; onItemClick
        // tells them apart by checking whether the parent is a ListView.
        mAlbumFolderList.setOnItemClickListener(this);

        btnPreviewImage = (TextView) mRootView.findViewById(R.id.preview_image);
        btnPickComplete = (TextView) mRootView.findViewById(R.id.complete);
        btnPreviewImage.setOnClickListener(this);
        btnPickComplete.setOnClickListener(this);
    }

    private void loadPictures(String bucketId) {
        loadPictures(bucketId, null);
    }

    /**
     * load pictures according specified folder
     */
    private void loadPictures(String bucketId, String bucketName) {
        exchangeAdapterViewVisibility(true);
        // Index 0 is a placeholder for the camera tile, so grid position n shows album picture
        // n-1.
        List<ImageItem> pictures = new ArrayList<ImageItem>();
        // the real picture is start from 1
        pictures.add(new ImageItem());
        // if bucket specified...
        if (!TextUtils.isEmpty(bucketId)) {
            ImageSet bucket = mAlbumAccessor.getImagesSetListById(bucketId);
            pictures.addAll(bucket.imageList);
        } else if (!TextUtils.isEmpty(bucketName)) {
            // The name lookup may return null, in which case the grid shows only the camera tile.
            ImageSet bucket = mAlbumAccessor.getImagesSetListByName(bucketName);
            if (bucket != null) {
                pictures.addAll(bucket.imageList);
            }

        } else {
            pictures.addAll(mAlbumAccessor.getRecentBitmap());
        }

        // Marks the items against the current selection before they reach the adapter, so checks
        // survive switching between albums.
        this.initSelectedStatus(pictures);
        // The adapter is created once; later loads replace its data in place and keep the same
        // adapter on the grid.
        if (mBrowserAdapter == null) {
            mBrowserAdapter = new ImageBrowerAdapter(getActivity(), pictures);
            mPictureGridView.setAdapter(mBrowserAdapter);
        } else {
            mBrowserAdapter.clearData();
            mBrowserAdapter.addData(pictures);
            mBrowserAdapter.notifyDataSetChanged();
        }
        this.resetOperateBtns();

    }

    /**
     * load album folders
     */
    private void loadAlbumFolders() {
        exchangeAdapterViewVisibility(false);
        // The first call builds and sorts the albums; later calls only refresh the existing
        // adapter, so albums added afterwards are not picked up.
        if (mAlbumFolders == null) {
            mAlbumFolders = mAlbumAccessor.getImagesSetList();
            Collections.sort(mAlbumFolders, new FileUtils.LetterOrder<ImageSet>() {

                @Override
                public int compare(ImageSet lhs, ImageSet rhs) {
                    // Albums are ordered by bucket name using LetterOrder's name comparison.
                    return this.compareName(lhs.bucketName, rhs.bucketName);
                }
            });
            mAlbumAdapter = new AlbumFolderListAdapter(getActivity(), mAlbumFolders);
            mAlbumFolderList.setAdapter(mAlbumAdapter);
        } else {
            mAlbumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * initialize check status according selected pictures
     * 
     * @param pictures
     */
    private void initSelectedStatus(List<ImageItem> pictures) {
        // if there is selected picture , remember them
        if (mSelectedPictures.size() > 0) {
            // Collects the paths of the selected items; this step is skipped when nothing is
            // selected, so items keep their own flag.
            List<String> existPicPaths = StringUtils.distillItemsTitle(mSelectedPictures, new DistillStrategy<ImageItem>() {
                @Override
                public String getTitle(ImageItem entity) {

                    return entity.imagePath;
                }

            });
            for (ImageItem item : pictures) {
                // Overwrites every item's flag, so a picture shows as checked exactly when its
                // path is among the selected paths.
                item.setSelected(existPicPaths.contains(item.imagePath));
            }
        }
    }

    /**
     * exchange the visibility of album FolderList and albumgridView
     * 
     * @param isGridVisibility
     */
    private void exchangeAdapterViewVisibility(boolean isGridVisibility) {
        // The grid and the operation bar are shown together, and the album list always takes the
        // opposite state.
        mPictureGridView.setVisibility(isGridVisibility ? View.VISIBLE : View.GONE);
        mAlbumFolderList.setVisibility(isGridVisibility ? View.GONE : View.VISIBLE);
        mRootView.findViewById(R.id.opration_linear).setVisibility(isGridVisibility ? View.VISIBLE : View.GONE);
        System.gc(); // GC
    }

    /**
     * 获取相册指定的位置, 返回null则不限定目录
     */
    private String getDesignatedLocation() {
        // Returns null when the launching intent has no bucketId extra.
        return getActivity().getIntent().getStringExtra(P_OPTION_BUCKET_ID);
    }

    /**
     * reset the state of operate buttons including setting availability of
     * those buttons and changing the caption
     */
    public void resetOperateBtns() {
        if (mSelectedPictures.size() > 0) {
            // For example, with two pictures selected the caption becomes "选择(2)".
            btnPickComplete.setText("选择(" + mSelectedPictures.size() + ")");
            btnPreviewImage.setEnabled(true);
            btnPickComplete.setEnabled(true);
        } else {
            // With nothing selected both buttons are disabled, so preview and complete cannot be
            // started from them with an empty selection.
            btnPickComplete.setText("请选择");
            btnPreviewImage.setEnabled(false);
            btnPickComplete.setEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the menu so onHiddenChanged can rebuild it; clearing first drops items that other
        // fragments added.
        this.mMenu = menu;
        menu.clear();
        this.initMenu(menu);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Relies on onCreateOptionsMenu having stored the menu before the fragment is shown
            // again.
            this.mMenu.clear();
            this.initMenu(this.mMenu);
        }
        super.onHiddenChanged(hidden);
    }

    private void initMenu(Menu menu) {
        MenuItem menuItem = menu.add(0, MENU_ID_CANCEL, 0, "取消");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    }

    /**
     * 菜单的选项处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids that are not handled here.
        switch (item.getItemId()) {
            case MENU_ID_CANCEL:
                // 退出本窗口(应该返回到上一窗口)
                getActivity().finish();
                break;
            case android.R.id.home:
                this.pressBackKey();
                break;

        }
        return true;
    }

    private void pressBackKey() {
        // isShown is true while the grid is visible: from the grid this goes to the album list,
        // and from the list it cancels and finishes.
        if (mPictureGridView.isShown()) {
            loadAlbumFolders();
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored here; super is called in every case.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_GET_IMAGE: // 拍照
                    Intent intent = new Intent();
                    // Rebuilds the path from evidenceSaveDir and the name stored in
                    // onGridItemClick just before the camera was launched.
                    intent.putExtra(P_RESULT_IMAGE_PATH, evidenceSaveDir + cameraPictureName);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
                case REQUEST_PREVIEW_IMAGE: // 图片浏览
                    // A confirmed preview returns the current selection to the caller.
                    this.completeAndBackToAlbum();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 结束 && 返回给前一个图片Activity
     */
    private void completeAndBackToAlbum() {
        if (mSelectedPictures.size() > 0) {
            // Joins the selected items into one comma-separated string, so the caller receives
            // every pick under the single IMAGE_PATH key.
            String images = StringUtils.joinStringItem(mSelectedPictures, ",");
            Intent intent = new Intent();
            intent.putExtra(P_RESULT_IMAGE_PATH, images);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    /**
     * click listener
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.preview_image == id) {
            this.previewPictures();
        } else if (R.id.complete == id) {
            this.completeAndBackToAlbum();
        }

    }

    /**
     * 预览选择的图片
     */
    private void previewPictures() {
        Intent intent = new Intent();
        intent.setAction(SuperviseIntent.ACTION_IMAGE_SHOW);
        // SHOW_TYPE_SELECTED makes ImageShowFragment show these paths and hide its delete and OK
        // buttons.
        String imagePaths = StringUtils.joinStringItem(mSelectedPictures, ",");
        intent.putExtra(ImageShowFragment.IMAGE_SHOW_TYPE, ImageShowFragment.SHOW_TYPE_SELECTED);
        intent.putExtra(ImageShowFragment.P_REQUIRE_IMAGE_PATHS, imagePaths);
        // The result comes back as REQUEST_PREVIEW_IMAGE and is handled by onActivityResult or
        // handleResult.
        startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The album list is the only ListView here; any other parent is the picture grid.
        if (parent instanceof ListView) {
            this.onListItemClick(parent, view, position, id);
        } else {
            this.onGridItemClick(parent, view, position, id);
        }
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The album is reloaded by its bucket id only, without its name.
        ImageSet imageFolder = mAlbumAdapter.getItem(position);
        this.loadPictures(imageFolder.bucketId);
    }

    /**
     * 图片选择网格的元素被点击
     */
    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        // click the first layout means trigger the camera
        if (position == 0) {
            // get the path of picture
            cameraPictureName = DateUtils.generateSerialNum() + ".jpg";
            // The generated name is stored in a field so the result handler can rebuild the same
            // path once the camera returns.
            SystemFunctionHelper.startupCameraWithPath(getActivity(), REQUEST_GET_IMAGE, evidenceSaveDir + cameraPictureName);
            return;
        }
        // The flag is flipped first and checked against the cap afterwards.
        ImageItem imageItem = mBrowserAdapter.getItem(position);
        imageItem.setSelected(!imageItem.isSelected());
        // if there is the checked status layer
        ImageView checkStatusView = (ImageView) ViewUtils.findViewAutoConvert(view, R.id.check_sign);
        // the maximum number of images that can be selected
        int maxSelectNum = getActivity().getIntent().getIntExtra(P_REQUIRE_RESULT_NUM, TOTAL_IMAGE_NUM);
        // The cap is checked against the list size before this item is added. For example, with a
        // cap of 9 and 9 pictures already selected, a newly checked item is reverted and a toast
        // is shown. Unchecking is never blocked, because isSelected is false in that case.
        if ((mSelectedPictures.size() >= maxSelectNum) && imageItem.isSelected()) {
            imageItem.setSelected(false);
            Toast.makeText(getActivity(), "已经达到最大数量", Toast.LENGTH_SHORT).show();

        }

        View maskView = view.findViewById(R.id.pic_checked_mask);
        // Sizes the mask to the cell so the tint covers the whole thumbnail.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
        maskView.setLayoutParams(lp);
        maskView.setBackgroundColor(imageItem.isSelected() ? Color.parseColor("#80dddddd") : Color.TRANSPARENT);

        checkStatusView.setBackgroundResource(imageItem.isSelected() ? R.drawable.icon_check_down : R.drawable.icon_check_up);

        // Syncs the shared selection list only after the item's flag has its final value.
        this.changeSelectedItem(imageItem);

        this.resetOperateBtns();
    }

    /*
     * change the select status of the spedicted image item
     */
    private void changeSelectedItem(ImageItem item) {
        ImageItem existItem = null;
        // Looks for a selected entry with the same path; the loop breaks at the first match.
        for (ImageItem ii : mSelectedPictures) {
            if (ii.imagePath.equals(item.imagePath)) {
                existItem = ii;
            } else {
                existItem = null;
            }
            if (existItem != null) {
                break;
            }
        }

        // add to the selected list
        if (item.isSelected() && (existItem == null)) {
            mSelectedPictures.add(item);
        }
        // remove to the selected list
        if ((!item.isSelected()) && (existItem != null)) {
            // Removes the stored instance, which may be a different object than the clicked item
            // when the grid was reloaded from another album.
            mSelectedPictures.remove(existItem);
        }
    }

    /**
     * On API levels below Jelly Bean the width is derived rather than read from the grid. For
     * example, a 720 px screen with no padding, 3 columns and 3dp spacing at density 2 (6 px)
     * gives (720 - 2*6) / 3 = 236 px, using integer division.
     */
    public int calculateColumnWidth() {
        int columnWidth = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            columnWidth = DimensionUtils.getScreenWidth(getActivity());
            columnWidth -= mPictureGridView.getPaddingLeft();
            columnWidth -= mPictureGridView.getPaddingRight();
            int horizontalSpacing = DimensionUtils.dip2Px(getActivity(), 3);
            int colCount = mPictureGridView.getNumColumns();
            columnWidth -= (colCount - 1) * horizontalSpacing;
            columnWidth /= colCount;
        } else {
            columnWidth = mPictureGridView.getColumnWidth();
        }
        return columnWidth;
    }

    /**
     * Binds grid cells: position 0 is the camera tile and shows no thumbnail or check sign, while
     * other positions show a thumbnail with a mask and check icon that reflect the item's selected
     * flag.
     */
    public class ImageBrowerAdapter extends UniversalAdapter<ImageItem> {

        public ImageBrowerAdapter(Context context, List<ImageItem> data) {
            super(context, data, R.layout.grid_item_image_browser);
        }

        @Override
        public void bindViewsData(int position, View convertView, ImageItem pic) {
            TextView cameraActionView = (TextView) ViewUtils.findViewAutoConvert(convertView, R.id.image_camera);
            cameraActionView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            View maskView = convertView.findViewById(R.id.pic_checked_mask);
            maskView.setBackgroundColor(pic.isSelected() ? Color.parseColor("#80dddddd") : Color.TRANSPARENT);
            // the check status layer
            ImageView checkStatusView = (ImageView) ViewUtils.findViewAutoConvert(convertView, R.id.check_sign);
            checkStatusView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // check icon
            int checkStatusIconId = pic.isSelected() ? R.drawable.icon_check_down : R.drawable.icon_check_up;
            checkStatusView.setBackgroundResource(checkStatusIconId);
            // returned picture icon view
            ImageView picView = (ImageView) ViewUtils.findViewAutoConvert(convertView, R.id.pic_thumb);
            picView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // justify the size of a grid item
            if (picView.getWidth() <= 0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ImageBrowserFragment.this.calculateColumnWidth(), ImageBrowserFragment.this.calculateColumnWidth());
                picView.setLayoutParams(lp);
            }
            if (position == 0) {
                // Forces the camera tile's cell to be square, matching the thumbnail cells.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ImageBrowserFragment.this.calculateColumnWidth(), ImageBrowserFragment.this.calculateColumnWidth());
                convertView.setLayoutParams(lp);
            } else {
                // load the picture thumbnail
                pic.syncImageView(mContext, picView);
            }
        }

        @Override
        public Map<String, Object> getMapData(int position) {
            return null;
        }

    }

    public class AlbumFolderListAdapter extends UniversalAdapter<ImageSet> {

        /**
         * Drawn once per adapter and shared by all rows.
         */
        private Bitmap nextIndicator = null;

        public AlbumFolderListAdapter(Context context, List<ImageSet> data) {
            super(context, data, R.layout.list_item_album_folders);
            this.nextIndicator = BitmapUtils.drawItemNextIndicator(mContext);
        }

        /**
         * initialize the folder list
         */
        @Override
        public void bindViewsData(int position, View convertView, ImageSet itemData) {
            ImageView iconView = (ImageView) ViewUtils.findViewAutoConvert(convertView, R.id.first_pic_icon);
            TextView txtFolderName = (TextView) ViewUtils.findViewAutoConvert(convertView, R.id.folder_name);
            ImageView indicatorView = (ImageView) ViewUtils.findViewAutoConvert(convertView, R.id.ahead_folder_identify);
            // use the first picture as the folder's icon
            ImageItem folderFirstPic = itemData.imageList.get(0);
            // Uses the album's first picture as its icon, so every album in the list must hold at
            // least one picture.
            folderFirstPic.syncImageView(mContext, iconView);
            // The bitmap is set only when the indicator view has no background of its own.
            if (indicatorView.getBackground() == null) {
                indicatorView.setImageBitmap(nextIndicator);
            }

            // For example, an album named Camera with 12 pictures shows as "Camera(12)".
            txtFolderName.setText(itemData.bucketName + "(" + itemData.imageList.size() + ")");
        }

        @Override
        public Map<String, Object> getMapData(int position) {
            return null;
        }

    }

    /**
     * Same handling as onActivityResult, for results the host passes through registerResultable.
     * Returns false for any non-OK result code.
     */
    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {

        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_GET_IMAGE: // camera for photo
                    Intent intent = new Intent();
                    intent.putExtra(P_RESULT_IMAGE_PATH, evidenceSaveDir + cameraPictureName);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
                case REQUEST_PREVIEW_IMAGE: // picture browser
                    this.completeAndBackToAlbum();
                    break;
                default:
                    break;
            }
            // True for any OK result, including request codes that are not handled.
            return true;
        }
        return false;
    }
}
