/*
 * Android Service that, on each start, fetches the balance on a background AsyncTask using the
 * username and password saved in shared preferences. It writes the returned balance back to those
 * preferences unless it is "Error", then stops itself. onCreate opens sp and ed before any task
 * runs, and the task uses both of them.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateBalance extends Service{
	static String mybalance ="No Amount";
	SharedPreferences sp;
	 @Override
	 public IBinder onBind(Intent intent) 
     {
        // Returning null means clients can only start this service, not bind to it.
        return null;
     }

	 @Override
	 public void onCreate() 
     {
      super.onCreate();
    
      Log.d("create", "create");
      
      sp = getSharedPreferences(Net_Recharge_Constants.project_pref, Context.MODE_PRIVATE);
      // One editor is made per service instance and is shared by every task it starts.
      ed = sp.edit();
     
     }

    @Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
    {
        super.onStartCommand(intent, flags, startId);
        Log.d("onstartcommand", "startcommand");
        
            StateTask st = new StateTask();
            // Each start command runs a new task; stopSelf() with no id stops the service as soon
            // as the first task finishes.
            st.execute();
         
        //If we get killed, after returning from here, restart
        return START_STICKY;
    }
	SharedPreferences.Editor ed;
   
    
    class StateTask extends AsyncTask<Void, ArrayList<HashMap<String,String>>,ArrayList<HashMap<String,String>>>{
    	@Override
    	protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
    		
    		// Missing credentials are sent as empty strings and are not checked first.
    		return Bussiness_Logic_UpdateBalance.updatebalance(sp.getString("username", ""), sp.getString("password", ""));
    	}

    	@Override
    	protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
    		
			try {
				
				// An empty or null result makes this line throw; the catch below leaves the stored
				// balance unchanged.
				HashMap<String, String> balance_map = result.get(0);
				Log.d("st_balance", balance_map.get("balance"));
				if(balance_map.get("balance").equals("Error")){
				// the service could not be read: the stored balance stays
				ed.commit();
				}else{
					// A real balance replaces the stored value only on this branch.
					ed.putString("balance", balance_map.get("balance"));
					ed.commit();
					}
				} catch (Exception e) {
			
			}
			// This call is outside the try, so the service stops after a failure as well as after
			// success.
			stopSelf();
    		
    	}
    	
    }
}
