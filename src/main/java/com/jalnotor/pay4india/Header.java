/*
 * Builds a header fragment that shows the user's name and total P4I credit from the app's shared
 * preferences, read once when the view is created.
 */
package com.jalnotor.pay4india;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;
import com.jalnotor.pay4indiaUtils.RoundImage;

@SuppressLint("NewApi")
public class Header extends Fragment {
	private View rootview;
	private TextView name,rs;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	private String nameuser;
	private RoundImage image;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       rootview = inflater.inflate(R.layout.header, container, false);
       sp = getActivity().getSharedPreferences(
				Net_Recharge_Constants.project_pref, Context.MODE_PRIVATE);
       ed = sp.edit();
       
       // A stored name containing "anyType{" is replaced with "User"; a missing name falls back to
       // the default "user".
       if(sp.getString("name", "user").contains("anyType{")){nameuser="User";}
       else{nameuser = sp.getString("name", "user");}
       // Credit is the sum of three stored balances, e.g. 100.0 + 20.5 + 5.0 = 125.5, each
       // defaulting to "0.0"; any non-numeric value throws NumberFormatException.
       float total = Float.parseFloat(sp.getString("balance", "0.0"))+ Float.parseFloat(sp.getString("down_balance", "0.0")) +Float.parseFloat(sp.getString("ref_balance", "0.0"));
       image = (RoundImage) rootview.findViewById(R.id.imageView_round);
       name = (TextView) rootview.findViewById(R.id.name);
       rs = (TextView) rootview.findViewById(R.id.rs);
       name.setText(nameuser);
       rs.setText("Your Current P4I Credit is Rs. "+total);
       // The round image always shows the fixed user drawable.
       image.setImageDrawable(getResources()
				.getDrawable(
						R.drawable.user));
        return rootview;
    }
}
