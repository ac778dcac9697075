/*
 * Adds selection checkboxes to the visible rows of a pull-to-refresh list and records which list
 * positions are checked. Selection mode starts hidden. The first getCheckedItems call shows the
 * boxes and returns null, and later calls return the checked positions until hideSelectItem ends
 * the mode. onCheckedChanged serves both the optional select-all box and every row box, and in
 * single mode it unchecks the other visible rows. The adapter must call showItem for rows scrolled
 * into view so each box follows checkedIds. getChildCount and getChildAt skip header and footer
 * FrameLayouts inside the wrapped ListView.
 */
package com.vellavan.babygo.Tools;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.R;

import java.util.ArrayList;

/**
 * 列表选择事件
 *
 */
public class ListSelectUtil implements CompoundButton.OnCheckedChangeListener {

    private PullToRefreshListView listView; // 列表
    private int singleCheckBox; // 列表里面项的checkBox
    private CheckBox totalCheckBox; // 列表全选框
    private boolean isCanSelect = false; // 是否显示全选
    private int deleteView; // 删除想的id
    private boolean isSingle = true; // 是否只能选中一个数据
    /**
     * Stores positions from getPositionForView, so with a header the first data row is 1. Entries
     * are removed by value through Integer.valueOf, not by index.
     */
    private ArrayList<Integer> checkedIds = new ArrayList<Integer>(); // 记录已经选择的项
    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * 构造器
     *
     * @param listView       列表
     * @param totalCheckBox  全选
     * @param singleCheckBox 列表项的checkbox
     * @param isSingle       是否只能选中一个数据
     */
    public ListSelectUtil(PullToRefreshListView listView, CheckBox totalCheckBox, int singleCheckBox, int deleteView, boolean isSingle) {

        this.listView = listView; // 列表
        this.totalCheckBox = totalCheckBox;
        this.singleCheckBox = singleCheckBox;
        this.isSingle = isSingle;
    }

    /**
     * 构造器
     *
     * @param listView       列表
     * @param totalCheckBox  全选
     * @param singleCheckBox 列表项的checkbox
     * @param isSingle       是否只能选中一个数据
     */
    public ListSelectUtil(PullToRefreshListView listView, CheckBox totalCheckBox, int singleCheckBox, boolean isSingle) {

        this.listView = listView; // 列表
        this.totalCheckBox = totalCheckBox;
        this.singleCheckBox = singleCheckBox;
        this.deleteView = deleteView;
        this.isSingle = isSingle;
    }

    /**
     * Returns the live list itself, so changing it changes the recorded selection.
     */
    public ArrayList<Integer> getCheckedItems() {

        if (isCanSelect) {

            return checkedIds;
        } else {

            showSelectItem();
            return null;
        }
    }

    /**
     * 显示选择项
     */
    private void showSelectItem() {

        if (totalCheckBox != null) {
            totalCheckBox.setOnCheckedChangeListener(this);
            totalCheckBox.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < getChildCount(listView); i++) {
            View v = getChildAt(listView, i);

            // Every visible row layout must contain a view with the singleCheckBox id.
            CheckBox cb = (CheckBox) v.findViewById(singleCheckBox);
            cb.setOnCheckedChangeListener(this);
            cb.setVisibility(View.VISIBLE);

            // The tag records the row's list position, so onCheckedChanged can tell which row a
            // box belongs to after views are recycled.
            cb.setTag(R.id.tag_list_select_util, position(listView, i));
        }

        isCanSelect = true;
    }

    /**
     * 重画的列表项（滚动进来的项）按选择状态显示勾选框
     *
     * @param v        列表项
     * @param position 列表位置（头部占 0）
     */
    public void showItem(View v, int position) {

        CheckBox cb = (CheckBox) v.findViewById(singleCheckBox);
        // The listener is detached while the stored state is restored, so the setChecked call does
        // not re-enter onCheckedChanged and alter checkedIds.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(checkedIds.contains(position));
        cb.setOnCheckedChangeListener(this);
        cb.setVisibility(isCanSelect ? View.VISIBLE : View.GONE);

        cb.setTag(R.id.tag_list_select_util, position);
    }

    /**
     * 隐藏选择项
     */
    public void hideSelectItem() {

        if (totalCheckBox != null) {
            totalCheckBox.setVisibility(View.GONE); // 保留引用，再显示选择项时全选框随之显示
        }

        for (int i = 0; i < getChildCount(listView); i++) {
            View v = getChildAt(listView, i);
            View cb = v.findViewById(singleCheckBox);
            cb.setVisibility(View.GONE);
        }

        isCanSelect = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The select-all box is recognised by view id. Every other button is treated as a row box.
        if ((totalCheckBox != null) && (buttonView.getId() == totalCheckBox.getId())) {// 全选

            for (int i = 0; i < getChildCount(listView); i++) {
                View v = getChildAt(listView, i);
                CheckBox cb = (CheckBox) v.findViewById(singleCheckBox);
                // Only visible rows change here. Off-screen rows pick up the state later through
                // showItem and checkedIds. Each setChecked also re-enters this listener through
                // the row branch.
                cb.setChecked(isChecked);
                if (isChecked) {
                    if (!checkedIds.contains(position(listView, i))) // 项自己的监听已经记下时不再重复记
                        checkedIds.add(position(listView, i)); // 已经选择的项更新（列表位置，头部占 0）
                } else {
                    checkedIds.remove(Integer.valueOf(position(listView, i))); // 已经选择的项更新
                }
            }
        } else {// 单选

            for (int i = 0; i < getChildCount(listView); i++) {
                View v = getChildAt(listView, i);

                CheckBox cb = (CheckBox) v.findViewById(singleCheckBox);

                // Both tags are parsed from their string form, so every visible box must already
                // carry a tag from showSelectItem or showItem.
                int buttonTag = Integer
                        .parseInt(buttonView.getTag(R.id.tag_list_select_util)
                                .toString());
                int cbTag = Integer.parseInt(cb.getTag(R.id.tag_list_select_util)
                        .toString());

                if (buttonTag == cbTag) {
                    if (isChecked) {
                        checkedIds.add(position(listView, i)); // 已经选择的项更新（列表位置，头部占 0）
                    } else {
                        checkedIds.remove(Integer.valueOf(position(listView, i))); // 已经选择的项更新

                        if (totalCheckBox != null) { // 只取消全选框的勾，不经过全选监听（那会取消所有项）
                            totalCheckBox.setOnCheckedChangeListener(null);
                            totalCheckBox.setChecked(false);
                            totalCheckBox.setOnCheckedChangeListener(this);
                        }
                    }
                } else if (isSingle && isChecked) {
                    // In single mode, checking one row unchecks every other visible row. Each
                    // setChecked(false) re-enters this method with isChecked false, and removing
                    // an id that is not in the list changes nothing.
                    checkedIds.remove(Integer.valueOf(position(listView, i)));
                    cb.setChecked(false);
                }
            }
        }
    }


    /** 第 index 个可见项在列表里的位置（滚动后不等于 index + 1） */
    private static int position(PullToRefreshListView listView, int index) {
        return listView.getRefreshableView().getPositionForView(getChildAt(listView, index));
    }

    public static int getChildCount(PullToRefreshListView listView) {

        // Relies on the pull-to-refresh view holding a FrameLayout as its second child, with the
        // ListView as that frame's first child. getChildAt relies on the same layout.
        FrameLayout frame = (FrameLayout) listView.getChildAt(1);

        ListView lv = (ListView) frame.getChildAt(0);

        int frameCount = 0;
        // A FrameLayout as the first or last visible child is taken as a header or footer and left
        // out of the count. For example, 7 children with a header on top and a footer at the
        // bottom give 5 rows.
        if (lv.getChildAt(0).getClass().equals(FrameLayout.class)) {
            frameCount++;
        }
        if (lv.getChildAt(lv.getChildCount() - 1).getClass()
                .equals(FrameLayout.class)) {
            frameCount++;
        }

        int count = lv.getChildCount() - frameCount;

        return count;
    }

    public static View getChildAt(PullToRefreshListView listView, int index) {

        FrameLayout frame = (FrameLayout) listView.getChildAt(1);

        ListView lv = (ListView) frame.getChildAt(0);

        // ListView的开头是头部时跳过头部
        View view;

        // Only a leading header needs an index shift. A trailing footer is excluded because
        // callers loop only up to getChildCount.
        if (lv.getChildAt(0).getClass().equals(FrameLayout.class)) {
            view = lv.getChildAt(index + 1);
        } else {
            view = lv.getChildAt(index);
        }

        return view;
    }
}
