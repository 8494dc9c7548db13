/*
 * Backs a list of saved local accounts: each row shows one account's username and a delete icon,
 * and tapping the icon reports that row's position to the IItemListener given at construction. The
 * adapter keeps the caller's list as passed, so the count and rows follow whatever that list holds
 * when the list view next asks for them. Rows are built entirely in code. Any failure while
 * building one is logged through LoggerUtils under this class's name instead of being thrown.
 */
package com.selrador.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrador.sdk.impl.view.IItemListener;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.List;

/**
 * 更多账号列表：账号名 + 删除按钮
 */
public class MoreAccountAdapter extends BaseAdapter implements ILoggerListener {

    private Context mContext;
    /**
     * Stored as passed, not copied; getCount and getView read it live, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    private List<LocalUserBean> mDataList;
    private IItemListener mListener;

    public MoreAccountAdapter(Context context, List<LocalUserBean> dataList, IItemListener listener) {
        mContext = context;
        mDataList = dataList;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id shifts when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is built on every call and convertView is not used, so no views carry over
        // between rows.
        LinearLayout itemLayout = new LinearLayout(mContext);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setGravity(Gravity.CENTER_VERTICAL);
        try {
            itemLayout.setPadding(DimensionUtils.dp2px(mContext, 10), DimensionUtils.dp2px(mContext, 5),
                    DimensionUtils.dp2px(mContext, 10), DimensionUtils.dp2px(mContext, 5));
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1 makes the name fill whatever the fixed 20dp delete icon
            // leaves, and single-line keeps long names from growing the row.
            nameParams.weight = 1;
            TextView nameTv = new TextView(mContext);
            nameTv.setText(mDataList.get(position).getUsername());
            nameTv.setTextColor(Color.parseColor("#333333"));
            nameTv.setTextSize(DimensionUtils.sp2px(mContext, 5));
            nameTv.setSingleLine(true);
            itemLayout.addView(nameTv, nameParams);

            //删除账号
            LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(mContext, 20), DimensionUtils.dp2px(mContext, 20));
            ImageView deleteImg = new ImageView(mContext);
            deleteImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            deleteImg.setImageResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_close"));
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured when this row was built, so the listener gets
                    // that index into mDataList, e.g. tapping the third row reports 2.
                    mListener.onDelete(position);
                }
            });
            itemLayout.addView(deleteImg, deleteParams);
        } catch (Exception e) {
            // The row is still returned on failure, holding whatever views were added before the
            // exception.
            error(e, "getView");
        }
        return itemLayout;
    }

    @Override
    public void log(String method, Object msg) {
        // Sets the calling thread's tag to this class's simple name before each entry, so all
        // three logger methods tag output as MoreAccountAdapter.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(method, msg);
    }

    @Override
    public void warn(String method, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(method, msg);
    }

    @Override
    public void error(Throwable e, String method) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(e, method);
    }
}
