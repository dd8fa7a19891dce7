/*
 * Click handler for one cell of the buddy grid. Each click toggles that buddy's selection, which
 * is held both as the delete icon's visibility and as the entry at position in the activity's
 * checkedStates list, and then restyles the friend, group and reply views. Selecting a buddy
 * always enables the three views. Clearing one enables them only if some other buddy is still
 * checked. Any exception thrown inside is caught and ignored.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.view.View;

import com.zenvator.fmclock.R;

class BedFriendShardCallItemClickListener implements View.OnClickListener {
    /**
     * View holder of the clicked cell; its deleteIconView shows the selection mark.
     */
    private final BedFriendShardCallVoiceToFriend.ViewHolder item;
    /**
     * Index into the activity's checkedStates and friends lists; it must match the buddy drawn in
     * this cell.
     */
    private final int position;
    /**
     * Adapter whose friend field is the owning activity, which holds checkedStates and the three
     * action views.
     */
    final BedFriendShardCallVoiceToFriend.BuddyGridAdapter holder;

    BedFriendShardCallItemClickListener(BedFriendShardCallVoiceToFriend.BuddyGridAdapter holder, BedFriendShardCallVoiceToFriend.ViewHolder item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Display or hide detail view if available
        try {
            // Visibility of deleteIconView is the selection state. It and checkedStates must always
            // change together, or the sent list and the screen disagree.
            if (item.deleteIconView.getVisibility() != View.GONE) {
                // 取消列表项的选中状态
                item.deleteIconView.setVisibility(View.GONE);
                // Set by index, so checkedStates must already hold an entry for every grid
                // position.
                holder.friend.checkedStates.set(position, false);

                // 如果未选中任何用户，则禁用按钮
                boolean hasSelectedUser = false;
                // Scan every state, because other buddies may still be checked after this one is
                // cleared. The friend, group and reply views are enabled only while at least one is checked.
                for (int i = 0; i < holder.friend.checkedStates.size(); i++) {
                    // Example: states [true, false] after clearing index 1 give true, so the views
                    // stay enabled.
                    hasSelectedUser = hasSelectedUser
                            || holder.friend.checkedStates.get(i);
                }
                if (hasSelectedUser) {
                    // Same styling as the select branch, so clearing one of several checked
                    // buddies leaves the views looking unchanged.
                    holder.friend.friendView
                            .setBackgroundResource(R.drawable.input_play_list_name_button_selector2);
                    holder.friend.friendView.setTextColor(holder.friend.getResources()
                            .getColor(R.color.white));
                    holder.friend.friendView.setEnabled(true);
                    holder.friend.groupView
                            .setBackgroundResource(R.drawable.oval_bg_on_record_next);
                    holder.friend.groupView.setTextColor(holder.friend.getResources()
                            .getColor(R.color.white));
                    holder.friend.groupView.setEnabled(true);
                    holder.friend.replyView
                            .setBackgroundResource(R.drawable.oval_bg_on_record_next);
                    holder.friend.replyView.setTextColor(holder.friend.getResources()
                            .getColor(R.color.white));
                    holder.friend.replyView.setEnabled(true);
                } else {
                    // No buddy left. friendView turns gray, and groupView and replyView get the gray-stroke
                    // background, all disabled.
                    holder.friend.friendView.setBackgroundColor(holder.friend.getResources()
                            .getColor(R.color.gray));
                    holder.friend.friendView.setTextColor(holder.friend.getResources()
                            .getColor(R.color.white));
                    holder.friend.friendView.setEnabled(false);
                    holder.friend.groupView
                            .setBackgroundResource(R.drawable.oval_bg_gray_stroke_half_white_solid);
                    holder.friend.groupView.setTextColor(holder.friend.getResources()
                            .getColor(R.color.white));
                    holder.friend.groupView.setEnabled(false);
                    holder.friend.replyView
                            .setBackgroundResource(R.drawable.oval_bg_gray_stroke_half_white_solid);
                    holder.friend.replyView.setTextColor(holder.friend.getResources()
                            .getColor(R.color.white));
                    holder.friend.replyView.setEnabled(false);
                }

            } else {
                // 选中列表项
                item.deleteIconView.setVisibility(View.VISIBLE);
                // One checked buddy is enough to enable all three views, so this branch needs no
                // scan.
                holder.friend.checkedStates.set(position, true);
                holder.friend.friendView
                        .setBackgroundResource(R.drawable.input_play_list_name_button_selector2);
                holder.friend.friendView.setTextColor(holder.friend.getResources().getColor(
                        R.color.white));
                holder.friend.friendView.setEnabled(true);
                holder.friend.groupView.setBackgroundResource(R.drawable.oval_bg_on_record_next);
                holder.friend.groupView.setTextColor(holder.friend.getResources()
                        .getColor(R.color.white));
                holder.friend.groupView.setEnabled(true);
                holder.friend.replyView.setBackgroundResource(R.drawable.oval_bg_on_record_next);
                holder.friend.replyView.setTextColor(holder.friend.getResources().getColor(
                        R.color.white));
                holder.friend.replyView.setEnabled(true);
            }
        } catch (Exception e) {

        }
    }
}
