/*
 * Fills list rows from a string array, giving each row its text and an icon chosen by position.
 * The cond string picks the icon set: a value containing "option" gives icons to positions 0 and
 * 1, and one containing "nav" gives icons to positions 0 to 4. getItem and getItemId both return
 * the position, so callers get the index rather than the string.
 */
package com.jalnotor.pay4india;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListAdapter extends BaseAdapter {
    
    private String[] data;
    private Context context;
    /**
     * Each adapter's own inflater, from its own context.
     */
    private LayoutInflater inflater=null;
    private Drawable icon;
    /**
     * Tested with contains, "option" before "nav", so a value holding both words gets the option
     * icons; a value holding neither leaves the row's text and icon unset.
     */
    String cond;
    public ListAdapter(Context c,String[] d,String cond) {
        
        this.data=d;
        this.context=c;
        this.cond=cond;
        inflater = (LayoutInflater)context.
                                         getSystemService
                                         (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row keeps its old text and icon, which is why both are set again on every
        // call for the matched branches.
        if(convertView==null)
            vi = inflater.inflate(R.layout.pgoption_listview, null);
        TextView text=(TextView)vi.findViewById(R.id.name);
        ImageView image=(ImageView)vi.findViewById(R.id.icon);
        icon=null;
        if(cond.contains("option"))
        {
	        // icon is cleared for each row, so a position with no matching branch shows no icon. For
	        // example, position 2 in the option list has none.
	        if (position == 0) {
	    	    icon=context.getResources().getDrawable(R.drawable.netbank);
	    	} else if(position==1) {
	    	    icon=context.getResources().getDrawable(R.drawable.credit);
	        } 
	        text.setText(data[position]); 
	        image.setImageDrawable(icon);
        }
        else if(cond.contains("nav"))
        {

	        // Positions beyond 4 keep the cleared icon and show none.
	        if (position == 0) {
	    	    icon=context.getResources().getDrawable(R.drawable.netbank);
	    	} else if(position==1) {
	    	    icon=context.getResources().getDrawable(R.drawable.rae);
	        } else if(position==2) {
	    	    icon=context.getResources().getDrawable(R.drawable.aboutus);
	        } else if(position==3) {
	    	    icon=context.getResources().getDrawable(R.drawable.contactus);
	        }else if(position==4) {
	    	    icon=context.getResources().getDrawable(R.drawable.logout);
	        }
	        text.setText(data[position]); 
	        image.setImageDrawable(icon);
        }
        return vi;
    }
}
