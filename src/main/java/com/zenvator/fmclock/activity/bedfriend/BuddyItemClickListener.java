/*
 * Toggles the checkbox of a tapped row in the buddy list and records the new state in the
 * activity's selectedMap, keyed by list position. It then shows the confirm button while any
 * position is selected and hides it when none is. Each row view must carry an
 * AddFriendToGroup.ViewHolder as its tag.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

class BuddyItemClickListener implements AdapterView.OnItemClickListener {

    final AddFriendToGroup activity;

    BuddyItemClickListener(final AddFriendToGroup activity) {
        this.activity = activity;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        final AddFriendToGroup.ViewHolder holder = (AddFriendToGroup.ViewHolder) view.getTag();
        holder.checkBox.toggle();
        final boolean selected = holder.checkBox.isChecked();
        activity.selectedMap.put(position, selected);
        // The scan starts at position 0 and stops at the first selected entry, showing the button;
        // only when it reaches the last index with none selected does it hide the button. get(i)
        // is unboxed, so every position below buddies.size() needs an entry. With no buddies the
        // loop never runs and the visibility stays as it was.
        for (int i = 0; i < activity.buddies.size(); i++) {
            if (activity.selectedMap.get(i)) {
                activity.confirmButton.setVisibility(View.VISIBLE);
                break;
            }
            if (i == activity.buddies.size() - 1) {
                activity.confirmButton.setVisibility(View.GONE);
            }
        }

    }
}
