/*
 * Shows a dialog with a list of Pwyz items, each with a check mark, and hands the checked items to
 * a listener. The items come from the Serializable "DATA" argument passed through newInstance.
 * onCreate copies each item's isSelected flag into mCheckStatus, which follows that list by
 * position. Row taps flip a flag and redraw the list, and the adapter reads the flags to show or
 * hide each mark. Confirm collects the flagged items before dismissing. The listener is read only
 * when confirm is tapped, so it must be set before then.
 */
package com.alrolix.supervise.gty;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.Pwyz;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.util.ArrayList;
import java.util.List;

public class PwyzDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView pwyzList;
    private TextView cancelTxt;
    private TextView confirmTxt;
    private PwyzAdapter pwyzAdapter;
    /**
     * Taken from the arguments as is; its order defines the index of every entry in mCheckStatus.
     */
    private List<Pwyz> datas;
    /**
     * Working selection, one flag per entry in datas. The Pwyz objects' own selected fields are
     * never written back, so cancelling leaves them as they were.
     */
    private boolean[] mCheckStatus;
    private OnSelectedFinishListener onSelectedFinishListener;

    public static PwyzDialogFragment newInstance(Bundle bundle) {
        PwyzDialogFragment pwyzDialogFragment = new PwyzDialogFragment();
        pwyzDialogFragment.setArguments(bundle);
        return pwyzDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the list the caller put under "DATA"; the unchecked cast relies on that value
        // being a List of Pwyz.
        datas = (List<Pwyz>) getArguments().getSerializable("DATA");
        mCheckStatus = new boolean[datas.size()];
        for (int i=0;i<datas.size();i++){
            mCheckStatus[i] = datas.get(i).isSelected();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflates against the dialog's content frame without attaching to it, so the layout's
        // root parameters resolve against that frame while the dialog does the attaching.
        View view = inflater.inflate(R.layout.frag_pwyz, (ViewGroup) getDialog().getWindow().findViewById(android.R.id.content), false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        pwyzList = (ListView) view.findViewById(R.id.pwyz_list);
        cancelTxt = (TextView) view.findViewById(R.id.cancel);
        confirmTxt = (TextView) view.findViewById(R.id.confirm);

        cancelTxt.setOnClickListener(this);
        confirmTxt.setOnClickListener(this);

        pwyzAdapter = new PwyzAdapter(getActivity(),datas,R.layout.list_item_pwyz);
        pwyzList.setAdapter(pwyzAdapter);
        pwyzList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header, so the tapped position is the flag index itself.
        mCheckStatus[position] = !mCheckStatus[position];
        pwyzAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.cancel:
                this.dismiss();
                break;
            case R.id.confirm:
                if (onSelectedFinishListener != null){
                    // getSelectedItems returns null rather than an empty list when nothing is
                    // checked, so the listener has to accept null.
                    onSelectedFinishListener.selectedFinish(getSelectedItems());
                }
                this.dismiss();
                break;
            default:break;
        }
    }

    /**
     * Walks the flags in order and takes the datas entry at the same index; flags [false, true,
     * true] give the items at 1 and 2. The list is created only on the first checked flag, so no
     * checked item gives null.
     */
    private ArrayList<Pwyz> getSelectedItems(){
        ArrayList<Pwyz> result = null;
        if (mCheckStatus != null && mCheckStatus.length > 0){
            int index = 0;
            for(boolean s : mCheckStatus){
                if (s){
                    if (result == null){
                        result = new ArrayList<Pwyz>();
                    }
                    result.add(datas.get(index));

                }
                index ++;
            }
        }
        return result;
    }

    private class PwyzAdapter extends UniversalAdapter<Pwyz> {

        public PwyzAdapter(Context context) {
            super(context);
        }

        public PwyzAdapter(Context context, List<Pwyz> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
        }

        @Override
        public void bindViewsData(int position, View convertView, Pwyz itemData) {
            ImageView imv_status = (ImageView) ViewUtils.findViewAutoConvert(convertView, R.id.im_status);
            TextView tv_title = (TextView) ViewUtils.findViewAutoConvert(convertView, R.id.tv_pwyz_mc);
            tv_title.setText(itemData.getDmzmc());
            // INVISIBLE rather than GONE keeps the row's layout the same whether it is checked or
            // not.
            if(mCheckStatus[position]) {
                imv_status.setVisibility(View.VISIBLE);
            } else {
                imv_status.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setOnSelectedFinishListener(OnSelectedFinishListener listener){
        this.onSelectedFinishListener = listener;
    }

    public interface OnSelectedFinishListener {
        void selectedFinish(List<Pwyz> pwyzs);
    }
}
