/*
 * Turns a list of swimmers into list rows, each showing the swimmer's name, photo and a line
 * counting their personal bests and threshold tests. Row views are reused: when a row is first
 * built its child views are looked up once and kept in a holder stored as the view's tag, and
 * later binds read them back from that tag. Item ids come from each swimmer's own id, so an id
 * follows the swimmer rather than its position.
 */
package com.zenranix.yescoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenranix.yescoachmodel.Swimmer;

import java.util.ArrayList;

import junit.framework.Assert;

public class SwimmerArrayAdapter extends ArrayAdapter<Swimmer> {

    public SwimmerArrayAdapter(Context context, ArrayList<Swimmer> swimmers) {
        // The 0 layout resource is never used by the base class, because getView below inflates
        // its own row layout.
        super(context, 0, swimmers);
    }


    /**
     * Holds the looked-up child views of one row so a reused row skips the findViewById calls.
     */
    private static class ViewCache {
        TextView swimmerName;
        ImageView swimmerPhoto;
        TextView swimmerDetail;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Swimmer swimmer = getItem(position);

        ViewCache viewCache;
        if(convertView == null) {
            viewCache = new ViewCache();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_swimmer, parent, false);


            viewCache.swimmerName = (TextView) convertView.findViewById(R.id.item_name);
            viewCache.swimmerPhoto = (ImageView) convertView.findViewById(R.id.item_photo);
            viewCache.swimmerDetail = (TextView) convertView.findViewById(R.id.item_detail);

            // Fails at once if the row layout lacks any of the three ids, instead of failing later
            // on a null view.
            Assert.assertNotNull(viewCache.swimmerName);
            Assert.assertNotNull(viewCache.swimmerPhoto);
            Assert.assertNotNull(viewCache.swimmerDetail);

            convertView.setTag(viewCache);
        }else{
            viewCache = (ViewCache)convertView.getTag();
        }

        // Make long version of details

        Integer pbCount = swimmer.getPBs().size();
        Integer testCount = swimmer.getTests().size();

        // Plural endings hang on each count being exactly 1: one best and three tests gives "1
        // Personal Best 3 Threshold Tests", and two bests and one test gives "2 Personal Bests 1
        // Threshold Test".
        String detailStr = pbCount.toString() + " Personal Best";
        detailStr += pbCount == 1 ? " " : "s ";
        detailStr += testCount.toString() + " Threshold Test";
        detailStr += testCount == 1 ? "" : "s";

        viewCache.swimmerDetail.setText(detailStr);

        viewCache.swimmerName.setText(swimmer.getName());
        viewCache.swimmerPhoto.setImageBitmap(Swimmer.bitmapFromBytes(swimmer.getPhoto()));

        return convertView;
    }
}
