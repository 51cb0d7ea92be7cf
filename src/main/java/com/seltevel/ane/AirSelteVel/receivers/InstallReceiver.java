/*
 * Handles an install broadcast by reading the referrer extra and storing it in default shared
 * preferences. It then reports the install and app details to a tracking endpoint over HTTP on a
 * background thread. Finally it relays the same intent to other receivers named in its own
 * manifest meta-data. On Amazon builds it does nothing. Failures while reading the referrer,
 * encoding it, sending the request or relaying are logged and swallowed.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
    	Logger.d("AirSelteVel", "InstallReceiver:onReceive - Started");
    	
    	// Checked first, so on Amazon no referrer is stored, no tracking request is made and
    	// nothing is relayed.
    	if(Data.isAmazon())
    	{
    		Logger.d("AirSelteVel", "InstallReceiver: On Amazon Install Receiver is disabled");
    		return;
    	}
    	
    	//Read and Save Referrer
    	String install_referrer = this.getReferrer(context, intent);
    	
    	//Get Application ID(Package Name)
    	String id = Data.getBundleID(context);
    	String platform = Data.getPlatformName();
    	String build_version = Data.getBuilderVersion(context);    	
    	String app_version = Data.getAppVersion(context);
    	String prod_id = Data.getProductionID(context);
    
    	// Returns as soon as the thread starts, so relaying below does not wait for the request.
    	trackInstall(context,id,platform,install_referrer,build_version,app_version,prod_id);
    	
    	try 
    	{
    		// Reads meta-data declared on this receiver's own manifest entry; the component name
    		// string must match this class's fully qualified name.
    		ActivityInfo ai = context.getPackageManager().getReceiverInfo(new ComponentName(context, "com.seltevel.ane.AirSelteVel.receivers.InstallReceiver"), PackageManager.GET_META_DATA);
    		Bundle aBundle = ai.metaData;
    		
    		if(aBundle != null)
    		{
    			Set<String> keys = aBundle.keySet();
		       
    			// Each meta-data value is treated as a receiver class name and the keys are
    			// ignored; non-string values come back null from getString and are skipped.
    			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();)
		        {
		        	String aKey = iterator.next();
		            String receiverClassName = aBundle.getString(aKey);
		                
		            // Target receivers are called directly, one after another, with the same
		            // context and intent.
		            sendBroadcastToReceiver(context,intent,receiverClassName);
		        }
    		}
    	} 
    	catch (Exception e) 
    	{
    		Logger.d("AirSelteVel","InstallReceiver:onReceive - Exception at passing install referrers");
    		e.printStackTrace();
    	}
    
    }

    
    /**
     * Instantiates the class through its public no-argument constructor and calls onReceive
     * synchronously on the current thread. A runtime exception from the target is not caught here;
     * it reaches the outer catch in onReceive, which ends the loop.
     */
    private void sendBroadcastToReceiver(Context _context,Intent _intent,String _class_name)
    {
        if (_class_name != null)
        {
            try 
            {
                //Creating Instance
                BroadcastReceiver _extendReceiver = (BroadcastReceiver) Class.forName(_class_name).newInstance();
                //For Triggering
                _extendReceiver.onReceive(_context, _intent); 
            } 
            catch (InstantiationException e)
            {
            	Logger.d("AirSelteVel","InstallReceiver:sendBroadcastToReceiver:InstantiationException");
            	e.printStackTrace();
            } 
            catch (IllegalAccessException e)
            {
            	Logger.d("AirSelteVel","InstallReceiver:sendBroadcastToReceiver:IllegalAccessException");
            	e.printStackTrace();
            } 
            catch (ClassNotFoundException e)
            {
            	Logger.d("AirSelteVel","InstallReceiver:sendBroadcastToReceiver:ClassNotFoundException");
            	e.printStackTrace();
            }
        }    	
    }
    
    /**
     * Returns true when the package manager knows targetPackage and false on
     * NameNotFoundException.
     */
    public boolean packageExists(Context context, String targetPackage) 
    {
        PackageManager pm = context.getPackageManager();
        
        try 
        {
	        pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
	    } 
        catch (PackageManager.NameNotFoundException e) 
        {
	        return false;
	    }    
	    return true;
	}
    
    
    private String getReferrer(final Context context, final Intent intent)
    {
    	String referrer = null;
    	
        try 
        {        	
            // getComponent() is null for an implicit intent; the resulting NullPointerException
            // lands in the catch and the method returns null.
            String component = intent.getComponent().getPackageName();
            
            referrer = intent.getStringExtra("referrer");
           
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            
            // Stored under the receiving package name; apply() writes asynchronously, and putting
            // a null value removes the key.
            sp.edit().putString(component, referrer).apply();
           
        } 
        catch (NullPointerException e)
        {
        	Logger.d("AirSelteVel", "InstallReceiver:getReferrer:NullPointerException");
        	
            e.printStackTrace();
            referrer = null;
        }
        
        return referrer;
    }
    
    /**
     * Query string: id is always present, and each optional field is appended only when non-null.
     * Only the referrer is encoded. For example, id "a.b", platform "android" and no referrer give
     * "?id=a.b&platform=android&ref=null".
     */
    public void trackInstall(final Context context,String id,String platform,String referer,String buildVersion,String appVersion,String productionID)
    {
    	String url = "http://ads-tracker.example/v1/install?";
    	url += "id="+id;
    	
    	
    	if(platform != null)
    	{
    		url+= "&platform="+platform;
    	}
    	
    	if(buildVersion != null)
    	{
    		url+= "&version="+buildVersion;
    	}    	

    	if(appVersion != null)
    	{
    		url+= "&app_version="+appVersion;
    	}
    	
    	if(productionID != null)
    	{
    		url+= "&production_app_id="+productionID;
    	}
    	
    	if(referer != null)
    	{
    		try 
    		{
    			// Encoded because a referrer may contain & and =, which would otherwise split it
    			// into extra parameters; "a=x&b=y" becomes "a%3Dx%26b%3Dy".
    			url+= "&ref="+URLEncoder.encode(referer, "utf-8");
			} 
    		catch (UnsupportedEncodingException e) 
    		{
    			Logger.d("AirSelteVel", "InstallReceiver:trackInstall:UnsupportedEncodingException");
    			e.printStackTrace();
			}
    	}
    	else
    	{
    		// A missing referrer is sent as the literal text "null", so the ref parameter is
    		// always present.
    		url+= "&ref=null";
    	}
    	
    	
    
    	// Copied into a final local so the anonymous Runnable can capture it.
    	final String _final_url = url;
    	
    	
    	Logger.d("AirSelteVel", "InstallReceiver:trackInstall - track url "+_final_url);
    	
    	Thread _install_config_thread;
    	
    	// The request runs on its own thread because onReceive runs on the main thread, where
    	// Android forbids network I/O.
    	_install_config_thread = new Thread(new Runnable() { public void run() 
    	{
    		try
    		{
	   		 	
	   		 	try
	   		 	{
	   		 		URL adUrl = new URL(_final_url);
	   		 	
					HttpURLConnection connection = (HttpURLConnection) adUrl.openConnection();
					connection.setRequestMethod("GET");
			        // getResponseCode forces the request to be sent and waits for the status; the
			        // status and body are not used.
			        connection.getResponseCode();	
			        connection.disconnect();
			        
				} 
	   		 	catch (MalformedURLException e) 
	   		 	{
	   		 		Logger.d("AirSelteVel", "InstallReceiver:trackInstall:MalformedURLException");
	   		 		e.printStackTrace();
				} 
	   		 	catch (IOException e) 
	   		 	{
	   		 		Logger.d("AirSelteVel", "InstallReceiver:trackInstall:IOException");
	   		 		e.printStackTrace();
				}
	   		 	
    		} catch(final Exception e)
    		{
    			// Catches runtime exceptions not handled by the inner catches, so the thread ends
    			// quietly.
    			Logger.d("AirSelteVel", "InstallReceiver:trackInstall:Exception");
       		 	e.printStackTrace();
    		}
   		 	
    			 
    	}});
    
    	_install_config_thread.setPriority(Thread.MAX_PRIORITY);
    	_install_config_thread.start();
    	
    }  
    
}
