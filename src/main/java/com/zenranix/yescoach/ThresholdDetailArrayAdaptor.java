/*
 * Shows target times as rows holding a threshold time and a VO2 time in the application's LCD
 * typeface, grouped under sticky section headers by distance. The header id of each item is its
 * distance, so neighbouring items with the same distance share one header titled such as "200 m".
 * Row and header views are both reused through holders kept in the view tag, and item ids are
 * simply positions.
 */
package com.zenranix.yescoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ThresholdDetailArrayAdaptor extends ArrayAdapter<TargetTime> implements StickyListHeadersAdapter {

    private LayoutInflater inflater;

    public ThresholdDetailArrayAdaptor(Context context, List<TargetTime> times) {
        super(context, 0, times);
        // Taken once from the context and shared by getView and getHeaderView.
        inflater = LayoutInflater.from(context);
    }


    /**
     * Row holder; it is created only when a row is first inflated.
     */
    private static class ViewCache {
        TextView thresholdTextView;
        TextView vo2TextView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TargetTime target = getItem(position);

        ViewCache viewCache;
        if(convertView == null) {
            viewCache = new ViewCache();
            convertView = inflater.inflate(R.layout.item_targettime, parent, false);


            viewCache.thresholdTextView = (TextView) convertView.findViewById(R.id.thresholdTimeTextView);
            viewCache.vo2TextView = (TextView) convertView.findViewById(R.id.vo2TimeTextView);

            // The typeface is set only on a fresh row; reused rows keep the one they already have.
            viewCache.thresholdTextView.setTypeface(YesCoachApplication.LCDFont);
            viewCache.vo2TextView.setTypeface(YesCoachApplication.LCDFont);

            convertView.setTag(viewCache);
        }else{
            viewCache = (ViewCache)convertView.getTag();
        }

        // Both times go through the same DataEngine formatting, threshold first and VO2 second.
        String timeStr = DataEngine.getFormattedTargetTimeString(target.getThresholdNumSecs());
        viewCache.thresholdTextView.setText(timeStr);

        timeStr = DataEngine.getFormattedTargetTimeString(target.getVo2NumSecs());
        viewCache.vo2TextView.setText(timeStr);

        return convertView;

    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TargetTime target = getItem(position);

        // Uses its own holder type, because header views come from a different layout than rows.
        HeaderViewCache viewCache;
        if(convertView == null) {
            viewCache = new HeaderViewCache();
            convertView = inflater.inflate(R.layout.sectionheader_simpletitle, parent, false);

            viewCache.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

            convertView.setTag(viewCache);
        }else{
            viewCache = (HeaderViewCache)convertView.getTag();
        }

        // For example, a distance of 200 shows as "200 m".
        String hdrTitle = String.format("%d m", target.getDistance());
        viewCache.titleTextView.setText(hdrTitle);

        return convertView;
    }


    @Override
    public long getHeaderId(int position) {
        // Headers are grouped by this id, so items for one distance must sit next to each other to
        // share a header.
        TargetTime target = getItem(position);
        return target.getDistance().intValue();
    }


    private static class HeaderViewCache {
        TextView titleTextView;
    }
}
