/*
 * Adapts a list of personal-best records for a list with sticky section headers, one row per
 * record. Each row shows the stroke name, the date in the default date format, and the time
 * through DataEngine's minutes-and-seconds formatter. Rows and headers keep a view holder in their
 * tag, so recycled views skip repeated lookups. Headers are keyed by distance: getHeaderId returns
 * the distance and getHeaderView shows it as a title such as 100m, so adjacent records with equal
 * distances fall under one section.
 */
package com.zenranix.yescoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenranix.yescoachmodel.PersonalBest;

import java.text.DateFormat;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PBArrayAdapter extends ArrayAdapter<PersonalBest> implements StickyListHeadersAdapter {
	
	/**
	 * Default-style date formatter for the default locale, created once and shared by every
	 * adapter instance.
	 */
	private static DateFormat dateFormatter = DateFormat.getDateInstance();
    private LayoutInflater inflater;
    
    public PBArrayAdapter(Context context, List<PersonalBest> pbs) {
        // Resource id 0 is passed because getView inflates its own row layout rather than relying
        // on the superclass.
        super(context, 0, pbs);
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonalBest pb = getItem(position);
        
        ViewCache viewCache;
        // Only a new row is inflated and has its three text views cached; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            viewCache = new ViewCache();
            convertView = inflater.inflate(R.layout.item_personalbest, parent, false);
 
            viewCache.strokeNameTextView = (TextView) convertView.findViewById(R.id.strokeNameText);
            viewCache.dateTextView = (TextView)convertView.findViewById(R.id.dateText);
            viewCache.timeTextView = (TextView)convertView.findViewById(R.id.timeText);
            // The LCD typeface is set once at inflation, and recycled rows keep it.
            viewCache.timeTextView.setTypeface(YesCoachApplication.LCDFont);
            convertView.setTag(viewCache);
            
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        
        viewCache.strokeNameTextView.setText(pb.getStroke().getName());
        viewCache.dateTextView.setText(dateFormatter.format(pb.getDate()));
        
        // Minutes-and-seconds format without hours; for example, 65.5 seconds shows as 01:05.50.
        String formattedTimeStr = DataEngine.getFormattedTargetTimeString(pb.getTime()); 
        viewCache.timeTextView.setText(formattedTimeStr);
        
        return convertView;
    }
    
    @Override
    public boolean hasStableIds() {
        // Stable ids let the list track rows across data changes by the database id returned from
        // getItemId.
        return true;
    }
 
    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }
    
    //
    // The header for each section in the pb list is the pb's distance
    //
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        PersonalBest pb = getItem(position);

        HeaderViewCache viewCache;
        if (convertView == null) {
            viewCache = new HeaderViewCache();
            convertView = inflater.inflate(R.layout.sectionheader_simpletitle, parent, false);
            viewCache.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            
            convertView.setTag(viewCache);
        } else {
            viewCache = (HeaderViewCache) convertView.getTag();
        }
 
        // For a distance of 100 this builds the title 100m.
        String hdrTitle = String.format("%dm", pb.getDistance());
        viewCache.titleTextView.setText(hdrTitle);
        return convertView;
    }
 
    //
    // Return the distance to allow the headers to be separated into sections
    //
    @Override
    public long getHeaderId(int i) {
        PersonalBest pb = getItem(i);
        // Records with equal distances share an id and so share one header.
        return pb.getDistance().intValue();
    }
	
    
    /**
     * View holder that getView stores in each row's tag.
     */
    private static class ViewCache {
        TextView strokeNameTextView;
        TextView dateTextView;
        TextView timeTextView;
    }
    
    /**
     * Header counterpart of ViewCache, stored in each header view's tag.
     */
    private static class HeaderViewCache {
        TextView titleTextView;
    }

}
