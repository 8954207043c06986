/*
 * Grid adapter over app beans, where each cell shows an icon, a name and a checkbox. Tapping a
 * cell toggles the checkbox and writes the choice into the bean's new_flag, 4 for checked and 0
 * for unchecked. The selection therefore lives in the list itself, which getItems hands back.
 */
package com.app.myfolder.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.bean.FolderAppStartBean;

import java.util.List;

public class FoldersAddAppGridAdapter extends BaseAdapter {
    private List<FolderAppStartBean> list;

    private Context ctx;

    public FoldersAddAppGridAdapter(Context ctx,
            List<FolderAppStartBean> apps, int numColumns) {
        // Keeps the caller's list itself rather than a copy, so flag changes are visible to the
        // caller.
        this.ctx = ctx;
        list = apps;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live list, with new_flag values as the user left them.
     */
    public List<FolderAppStartBean> getItems() {
        return list;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only when no recycled cell is given. Recycled cells reuse the
        // ViewHolder from their tag, so the view lookups happen once per cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.folder_add_app_gridview_item_layout, null);
            holder = new ViewHolder();

            holder.appClick = (LinearLayout) convertView
                    .findViewById(R.id.folder_addappstart_item_layout);
            holder.appIcon = (ImageView) convertView
                    .findViewById(R.id.folder_item_icon_imageview);
            holder.appStatus = (CheckBox) convertView
                    .findViewById(R.id.folder_item_checkbox);
            holder.appTitle = (TextView) convertView
                    .findViewById(R.id.folder_item_appname_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final FolderAppStartBean folderAppStartBean = (FolderAppStartBean) getItem(position);
        holder.appIcon.setBackgroundDrawable(folderAppStartBean.drawable);
        holder.appTitle.setText(folderAppStartBean.app_name);
        // new_flag 4 marks the app as selected
        if (folderAppStartBean.new_flag == 4) {
            holder.appStatus.setChecked(true);
        } else {
            holder.appStatus.setChecked(false);
        }
        // Replaced on every bind, so a recycled cell toggles the bean now at this position rather
        // than the one it showed before.
        holder.appClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox state decides the toggle; the bind above keeps it equal to the
                // bean's flag.
                if (holder.appStatus.isChecked()) {
                    folderAppStartBean.new_flag = 0;
                    holder.appStatus.setChecked(false);
                } else {
                    folderAppStartBean.new_flag = 4;
                    holder.appStatus.setChecked(true);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        LinearLayout appClick;
        ImageView appIcon;
        CheckBox appStatus;
        TextView appTitle;
    }
}
