/*
 * Lists threshold tests as rows showing the stroke name, the date, the average velocity and the
 * distance, under sticky headers grouped by test duration in whole minutes. Row and header views
 * are reused through holders kept in the view tag, and item ids come from each test's own id.
 * Header grouping depends on getHeaderId, so tests of the same minute count must sit next to each
 * other to share a header.
 */
package com.zenranix.yescoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenranix.yescoachmodel.ThresholdTest;

import java.text.DateFormat;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ThresholdTestAdapter extends ArrayAdapter<ThresholdTest> implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    /**
     * A single static formatter is shared by every adapter; it uses the default date style of the
     * default locale.
     */
    private static DateFormat dateFormatter = DateFormat.getDateInstance();

    public ThresholdTestAdapter(Context context, List<ThresholdTest> tests) {
        super(context, 0, tests);
        inflater = LayoutInflater.from(context);
    }


    /**
     * Row holder, filled once when the row layout is first inflated.
     */
    private static class ViewCache {
        TextView strokeNameTextView;
        TextView dateTextView;
        TextView velocityTextView;
        TextView distanceTextView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public long getItemId(int position) {
        // The test's own id, so it stays with the test when the list is reordered or changed.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ThresholdTest test = getItem(position);

        ViewCache viewCache;
        if(convertView == null) {
            viewCache = new ViewCache();
            convertView = inflater.inflate(R.layout.item_thresholdtest, parent, false);


            viewCache.strokeNameTextView = (TextView) convertView.findViewById(R.id.strokeNameText);
            viewCache.dateTextView = (TextView) convertView.findViewById(R.id.dateText);
            viewCache.velocityTextView = (TextView) convertView.findViewById(R.id.velocityText);
            viewCache.distanceTextView = (TextView) convertView.findViewById(R.id.distanceText);

            convertView.setTag(viewCache);
        }else{
            viewCache = (ViewCache)convertView.getTag();
        }

        viewCache.strokeNameTextView.setText(test.getStroke().getName());

        viewCache.dateTextView.setText(dateFormatter.format(test.getDate()));

        // Velocity is distance over duration. For example, 400 m in 300 s gives 1.333, shown as
        // "1.33 m/s".
        float velocity = test.getDistance() / test.getDuration();
        String velocityStr = String.format("%.02f m/s", velocity);
        viewCache.velocityTextView.setText(velocityStr);

        // Always shown with two decimals, for example "400.00 m".
        String distanceStr = String.format("%.02f m", test.getDistance());
        viewCache.distanceTextView.setText(distanceStr);

        return convertView;

    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ThresholdTest test = getItem(position);

        HeaderViewCache viewCache;
        if(convertView == null) {
            viewCache = new HeaderViewCache();
            convertView = inflater.inflate(R.layout.sectionheader_simpletitle, parent, false);

            viewCache.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

            convertView.setTag(viewCache);
        }else{
            viewCache = (HeaderViewCache)convertView.getTag();
        }

        // The title is "T" followed by the duration divided by 60, the same minute count that
        // getHeaderId groups on.
        String hdrTitle = String.format("T%d", test.getDuration() / 60);
        viewCache.titleTextView.setText(hdrTitle);

        return convertView;
    }


    @Override
    public long getHeaderId(int position) {
        ThresholdTest test = getItem(position);
        // Integer division truncates, so 1800 s and 1830 s both give 30 and share one header.
        int numSecs = test.getDuration().intValue();
        int mins = numSecs / 60;

        return mins;
    }


    private static class HeaderViewCache {
        TextView titleTextView;
    }

}
