/*
 * Shows alarms as swipeable list rows. getView reuses row views through a ViewHolder, and bindView
 * fills each row. A row shows a day or night picture (highlighted only for the next alarm to
 * ring), the HH:mm time, weekday letters coloured by the repeat bits, the content name, and an
 * on/off switch. The switch's AlarmToggleListener and the row's AlarmItemClickListener act on the
 * bound item, and removeItem deletes through AlarmDao using the context captured in getView.
 */
package com.zenvator.fmclock.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.region.Weather;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.widget.SwipeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends SwipeAdapter {

    /**
     * Updated on every getView; removeItem relies on it, so a row must have been drawn before any
     * removal.
     */
    private Context context;
    private ArrayList<AlarmItem> items;

    /**
     * Read by AlarmItemClickListener when opening the settings screen; they are not assigned in
     * this class.
     */
    int settingsRequest;
    int settingsMode;

    /**
     * Replaces the list by reference. It must be called before the list asks for its count,
     * because getCount reads items directly.
     */
    public void setItems(ArrayList<AlarmItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only newly inflated views get a ViewHolder; a recycled convertView already carries one
        // in its untagged slot.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.alarm_list_item, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.characterView = (ImageView) v
                    .findViewById(R.id.alarm_list_item_character);
            vh.timeView = (TextView) v.findViewById(R.id.alarm_list_item_time);
            vh.repeatView = (TextView) v
                    .findViewById(R.id.alarm_list_item_repeat);
            vh.contentView = (TextView) v
                    .findViewById(R.id.alarm_list_item_play_content);
            vh.switchView = (ImageView) v
                    .findViewById(R.id.alarm_list_item_switch);
            v.setTag(vh);
        }
        context = parent.getContext();
        bindView(parent.getContext(), v, position);
        return v;
    }

    private void bindView(Context context, View view, int position) {
        AlarmItem item = (AlarmItem) getItem(position);
        // The next alarm is looked up again for every bound row, and a row is highlighted when its
        // rowId matches that alarm.
        AlarmItem main = AlarmDao.findNextAlarm(items, null);

        ViewHolder vh = (ViewHolder) view.getTag();
        // Night or day picture by the alarm's time. The "_dis" variant is used for every alarm
        // except the next one.
        if (Weather.isNightTime(item.time)) {
            if (main != null && main.rowId == item.rowId) {
                vh.characterView.setImageResource(R.drawable.alarm_night);
            } else {
                vh.characterView.setImageResource(R.drawable.alarm_night_dis);
            }
        } else {
            if (main != null && main.rowId == item.rowId) {
                vh.characterView.setImageResource(R.drawable.alarm_day);
            } else {
                vh.characterView.setImageResource(R.drawable.alarm_day_dis);
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        vh.timeView.setText(format.format(new Date(item.time)));

        StringBuffer sb = new StringBuffer();
        SpannableString ss = new SpannableString("一二三四五六日");
        // Bit i of repeatDays lights the i-th letter, from 一 (bit 0) to 日 (bit 6). For example,
        // repeatDays 5 (binary 101) colours 一 and 三 green and leaves the rest white.
        for (int i = 0; i < "一二三四五六日".length(); i++) {
            // 按位判断该天是否重复
            int checked = (1 << i) & item.repeatDays;
            int color = 0xffffffff;
            if (checked != 0) {
                color = 0xff73D82A;

            }
            ss.setSpan(new ForegroundColorSpan(color), i, i + 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append("<b> ");
            sb.append("一二三四五六日".charAt(i));
            sb.append("</b></font>");
        }
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, "一二三四五六日".length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        vh.repeatView.setText(ss);

        // For ids starting with "M", the name comes from MemberTypeCache. It is replaced by the
        // logged-out text when there is no stored USERNAME and the custom_play_content flag is
        // false.
        if (item.contentId.startsWith("M")) {
            ContentInfo info = MemberTypeCache.buildContentItem(item.contentId,
                    context);
            if (info != null) {
                vh.contentView.setText(info.name);
            }
            SharedPreferences preferences = context
                    .getSharedPreferences("custom_play_content",
                            Context.MODE_PRIVATE);
            boolean isCustomContent = preferences.getBoolean(
                    "custom_play_content", false);
            SharedPreferences sp = context.getSharedPreferences(
                    AppConfig.configFileName, Context.MODE_PRIVATE);
            String userName = sp.getString("USERNAME", null);
            if (userName == null && !isCustomContent) {
                vh.contentView.setText(context
                        .getString(R.string.custom_content_logout));
            }
        } else {
            // For other ids, the first ContentDao match supplies the name; with no match, the view
            // keeps whatever text it already had.
            List<ContentInfo> infos = ContentDao.query(context, item.contentId,
                    null, 0, 0);
            if (infos.size() > 0)
                vh.contentView.setText(infos.get(0).name);
        }
        int resId = item.enabled ? R.drawable.alarm_on : R.drawable.alarm_off;
        vh.switchView.setImageResource(resId);
        // A new toggle listener is made on each bind, so a recycled switch always acts on the item
        // it now shows.
        AlarmToggleListener toggle = new AlarmToggleListener(item);
        vh.switchView.setOnClickListener(toggle);
        view.setTag(R.id.alarm_tag, item);
        view.setOnClickListener(new AlarmItemClickListener(this));
    }

    private static class ViewHolder {
        ImageView characterView;
        TextView timeView;
        TextView repeatView;
        TextView contentView;
        ImageView switchView;
    }

    /**
     * Flips enabled on the bound item. On enabling, it moves time to the next trigger computed
     * from the stored time, and in both cases it saves the item through AlarmDao.
     */
    public static class AlarmToggleListener implements View.OnClickListener {

        private AlarmItem alarm;

        public AlarmToggleListener(AlarmItem alarm) {
            this.alarm = alarm;
        }

        @Override
        public void onClick(View v) {
            alarm.enabled = !alarm.enabled;
            if (alarm.enabled) {
                long triggerTime = AlarmDao.getNextTriggerTime(alarm.time,
                        false);
                alarm.time = triggerTime;
            }
            AlarmDao.updateAlarm(v.getContext(), alarm);
        }
    }

    @Override
    protected int removeItem(int position) {
        // Deletes items[position - 1], so position 1 removes the first alarm.
        AlarmDao.deleteAlarm(context, items.get(position - 1));
        return -2;
    }

    @Override
    public int getSwipeFlags(int position) {
        // Every row gets the same swipe flags.
        return 3;
    }
}
