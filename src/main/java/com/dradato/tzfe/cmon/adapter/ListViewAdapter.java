package com.dradato.tzfe.cmon.adapter;

import com.dradato.tzfe.cmon.vo.StageListViewItem;

/**
 * What every list-row adapter of the game offers besides BaseAdapter.
 */
public interface ListViewAdapter {

    void addItem(StageListViewItem item);

    void setIcon(StageListViewItem item, String iconName, String secondIconName);
}
