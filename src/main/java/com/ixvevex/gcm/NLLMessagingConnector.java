/*
 * Decides, at most once per randomly chosen 6 to 15 day interval, whether to post this app's
 * package name and version code as JSON to a messaging server, and shows any returned title and
 * body in GCMAlertActivity. All state lives in one private SharedPreferences file: the last check
 * time, a server-supplied backoff in days, and a stored permanent message. registerNLLMessaging is
 * the only entry point; it reads that state, may start the background request, and then shows the
 * stored permanent message if its flag is set. The request runs on an AsyncTask, which writes the
 * new check time, backoff and message back to preferences.
 */
package com.ixvevex.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.ixvevex.screenrecorder.activity.GCMAlertActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NLLMessagingConnector{
	
	final static String TAG = "NLLMessagingConnector";
	/**
	 * The request URL is this base plus the MessagingNew path, built once when the class loads.
	 */
	private static final String SERVER_URL = "https://messaging.example/GCMServer/NLLMessagingService.asmx";
	public static final String SERVER_REQUES_URL = SERVER_URL + "/MessagingNew";
	/**
	 * Key for the epoch-millis time of the last ping; getLastConnect adds the stored backoff to it
	 * before comparing.
	 */
	public static final String PROPERTY_LAST_CHECK_MILLIS = "PROPERTY_LAST_CHECK_MILLIS";
	public static final String PROPERTY_PERM_MESSAGE_ON = "PROPERTY_PERM_MESSAGE_ON";
	/**
	 * Key for the whole number of backoff days from the last successful response; 0 when absent or
	 * cleared.
	 */
	public static final String PROPERTY_REQUEST_BACKOFF = "PROPERTY_PERM_MESSAGE_BACKOFF";
	public static final String PROPERTY_PERM_MESSAGE_TITLE = "PROPERTY_PERM_MESSAGE_TITLE";
	public static final String PROPERTY_PERM_MESSAGE_MESSAGE = "PROPERTY_PERM_MESSAGE_MESSAGE";
	public static final String PROPERTY_PERM_MESSAGE_URL = "PROPERTY_PERM_MESSAGE_URL";

		

	
	/**
	 * This method will ping NLLMEssaging server to get potential message and will show them if applicable.
	 * @param context pass the current context.
	 */
	public static void registerNLLMessaging(final Context context){
        // Only a null active network counts as offline; when offline, neither the ping nor the
        // stored permanent message is shown.
        if(!isOnline(context)){
        	Log(TAG, "There is no itnernet connection, back-off");
        }else{
        	//check if we need to ping
        	long lastconn = getLastConnect(context);
        	// The threshold is drawn fresh on each call, so the same stored time can pass on one
        	// launch and fail on the next. Example: stored time 10 days ago plus 3 backoff days
        	// gives lastconn 7 days ago; a draw of 9 days means no ping, a draw of 6 means ping.
        	if(System.currentTimeMillis()-lastconn>getRandomDayCount()){
        		Log(TAG,"Need to ping, last connect was  "+TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()-lastconn)+" minutes ago");
        		pingBackendServer( context); 
        	}else{
        		// The stored time plus the backoff is written back and the backoff reset, so the
        		// shift is applied once. In the example above, the stored time becomes 7 days ago
        		// with backoff 0.
        		Log(TAG,"No need to ping, last connect was  "+TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()-lastconn)+" days ago");
        		//overwrite last connection time with the backoff added, then clear the backoff so it is not added again
        		setLastConnect(context,lastconn);
        		getMessagingPreferences(context).edit().putInt(PROPERTY_REQUEST_BACKOFF, 0).commit();
        	}

        	//now we pinged the server or it was not necessary to ping, check if last permenant message is relevant
        	Log(TAG, "Checking permanent message");
        	// The ping above runs asynchronously, so this reads what earlier runs stored, not this
        	// call's response; a fresh message is shown by the background task itself. When
        	// nothing is stored, the flag defaults to false.
        	NLLMessagingMessage m = getPermenantMessage(context);
        	if(m.getPermanent()){
        		Log(TAG, "Found permanent message");
        		showMessage(context,m);
        	}else{
        		Log(TAG, "NO permanent message");
        	}
        	

        }
	}



	 /**
     * Established connection to a backend server and post device info. Server will respond with permanent message or backioff info. If there is a message it will show it. 
     * @param context context
     */
	 private static void pingBackendServer(final Context context ) {
			
			Log(TAG,	"It has been more than a week since last ping! Conenct to server to check status");
			 new  AsyncTask<Void,Void,Void>(){
					
					@Override
					protected Void doInBackground(Void... p) {
						// Written before the request, so a failed or slow request still delays the
						// next ping by a full interval.
						setLastConnect(context, System.currentTimeMillis()); // re-set last connection so we don't have uninstalation-> installation of unlimited loop.
						Map<String, String> params = new HashMap<String, String>();
						try {
							context.getPackageManager().getPackageInfo(context.getPackageName(), 0) ;
							PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
							params.put("app", pInfo.packageName );
							params.put("version", String.valueOf( pInfo.versionCode));
						} catch (PackageManager.NameNotFoundException e) {
							params.put("app", context.getPackageName());
							params.put("version", "0");
							e.printStackTrace();
						}
						
						// Returns a message whose success flag stays false on any failure, so this
						// call never yields null.
						NLLMessagingMessage result = makeRequestToBackEndServer(SERVER_REQUES_URL, params);
						if(result.getSuccess()){
							
							Log(TAG,"Connection was succesufull");
							
							//set new backoff info
							setBackoff(context,result);
							// A message is stored and shown only when both title and body are
							// non-empty; otherwise the previously stored permanent message is left
							// as is.
							if(result.getTitle().equals("") || result.getBody().equals("")){
								Log(TAG,"Response hasn't got a message");
							}else{
								//show message sent from the server
								setMessage(context,result);	
								showMessage(context, result);
							}
						}else{
							Log(TAG,"Connection was UN succesufull");
						}
						
						return null;
					}
					
				}.execute();
			
		}


	 /**
		 * Show a message using GCMAlertActivity
		 * @param result NLLMessagingMessage to show.
		 */
		private static void showMessage(Context context, NLLMessagingMessage result){
			 //show the pop-up
		    	Intent showContent = new Intent(context, GCMAlertActivity.class);
		        showContent.putExtra("Subject", result.getTitle());
		        showContent.putExtra("Message", result.getBody());
		        showContent.putExtra("ExtraString",result.getUrl() );
		        // Required because the context may not be an Activity; starting an activity from a
		        // non-activity context needs a new task.
		        showContent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(showContent);
			
		}

	

    /**
     * Make a http post to back end server and return NLLMEssaging message.
     * when successfull, value of success will be true.
     * @param endpoint  URL of the request
     * @param params Data parameters 
     * @return NLLMessaging return message from the server
     */
	private static  NLLMessagingMessage makeRequestToBackEndServer(String endpoint, Map<String, String> params) {
    	// Starts as a failure, so every exception path and a null response return success false
    	// with empty fields.
    	NLLMessagingMessage messagingMessage =new NLLMessagingMessage();
    	messagingMessage.setSuccess(false);
    	Log( TAG, "Conencting to the server: "+endpoint);
    	 HttpClient client = new DefaultHttpClient();
        // Connect and read timeouts are both 10 seconds, bounding how long the background task can
        // wait.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
      	HttpConnectionParams.setSoTimeout(client.getParams(), 10000); 
      	HttpProtocolParams.setUserAgent(client.getParams(), "GCMUA");
        
        JSONObject json = new JSONObject();
        
     
        try {
        	HttpPost post = new HttpPost(endpoint);
        	// Each parameter becomes a top-level JSON string field, e.g. app and version.
        	for (Map.Entry<String, String> param : params.entrySet()) {
        		json.put(param.getKey(), param.getValue() );
        	}
        	
        	StringEntity se = new StringEntity( json.toString(),"UTF-8");
        	Log( TAG, "Data was: "+json.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            HttpResponse response;
			
			response = client.execute(post);

		
        
        if (response != null) {
            
	            try {
	            String serverResponse =  EntityUtils.toString(response.getEntity());
	            Log( TAG,"Response was: "+serverResponse);
				JSONObject rObj = new JSONObject(serverResponse);
				// When the reply wraps its payload as a JSON string under "d", that string is
				// parsed again and replaces the outer object.
				if(rObj.has("d")){
					rObj =  new JSONObject(rObj.getString("d"));
				}
				messagingMessage.setSuccess(true);
				// All five fields are required; getBoolean, getString and getInt throw if any is
				// missing, and the inner catch handles that.
				messagingMessage.setPermanent(rObj.getBoolean("permanent"));
				messagingMessage.setTitle(rObj.getString("title"));
				messagingMessage.setBody(rObj.getString("body"));
				messagingMessage.setUrl(rObj.getString("url"));
				messagingMessage.setBackoff(rObj.getInt("backoff"));
				return messagingMessage;
	            } catch (Exception e) {
	            e.printStackTrace();
	            }
        }
        
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return with a parsed message, so the
			// client's connections are always released.
			client.getConnectionManager().shutdown();
		}
		return messagingMessage;

	}
    
	 /**
	    *
	    * Check if phone has internet connection
	    * @return true if device has internet connection.
	    */
	   private static boolean isOnline(Context context) {
	       ConnectivityManager cm =
	           (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo netInfo = cm.getActiveNetworkInfo();
	       // Only the presence of an active network is checked, not whether it is connected.
	       return netInfo != null ;
	   }

	   
	   /**
	    * Get NLLMessaging preference 
	    * @param context
	    * @return private preferences for NLLMessaging
	    */
	   private static SharedPreferences getMessagingPreferences( Context context){
		   // One private preferences file shared by every getter and setter here.
		   return context.getSharedPreferences("com.ixvevex.messaging", Context.MODE_PRIVATE);
	   }
	   
	   
	   
	   

	   
	   /**
		 * Set last connection date so that we know when we last pingged server. This is set from 0 (1970) to current time in millis.
		 * @param context The context
		 * @param millis Date in millis from 0 (1970) to now. 
		 */
	   private static void setLastConnect( final Context context,final long millis  ) {
		   
		   SharedPreferences prefs = getMessagingPreferences(context);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putLong(PROPERTY_LAST_CHECK_MILLIS, millis);
		    // commit writes synchronously, so the value is on disk before the caller continues.
		    editor.commit();
		    Log(TAG, "setLastConnect new millis is: "+millis );
		   
		   
	   }
	   

	   /**
	    *  Set permanent message informaition
	    * @param context The context
	    * @param result Result return by connection to the backen server. 
	    */
	   private static void setMessage( final Context context ,final NLLMessagingMessage result ) {
		   
		   SharedPreferences prefs = getMessagingPreferences(context);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(PROPERTY_PERM_MESSAGE_ON, result.getPermanent());
		    editor.putString(PROPERTY_PERM_MESSAGE_TITLE, result.getTitle());
		    editor.putString(PROPERTY_PERM_MESSAGE_MESSAGE, result.getBody());
		    editor.putString(PROPERTY_PERM_MESSAGE_URL, result.getUrl());
		    editor.commit();
		    Log(TAG, "setPermenantMessage is set" );
		   
		   
	   }
	   
	   /**
	    * Set back-off days backe-end server sent 
	    * @param context The context
	    * @param result Result return by connection to the backen server. 
	    */
	   private static void setBackoff( final Context context, final NLLMessagingMessage result  ) {
		   SharedPreferences prefs = getMessagingPreferences(context);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt(PROPERTY_REQUEST_BACKOFF, result.getBackoff());
		    editor.commit();
		    Log( TAG, "setBackoff is set to "+result.getBackoff()+" days");
		   
		   
	   }

	   /**
	    * 
	    * Get previous set back-off days sent from the server. 
	    * @param context The context
	    * @return Nnumber of days sent from the server. 
	    */
	   private static int getBackoffDays( final Context context  ) {
		   SharedPreferences prefs = getMessagingPreferences(context);
		   // Defaults to 0, so with no stored backoff the last connect time is used unchanged.
		   int days = prefs.getInt(PROPERTY_REQUEST_BACKOFF, 0);
		   Log(TAG, "getBackoff backoff days are:"+days);
		   return days;
	   }
	   
	   /**
	    * Get previous set permanent messagings.. If not found empty message is returned
	    * @param context The context
	    * @return the stored permanent message, or an empty message if none is stored
	    */
	   private static NLLMessagingMessage getPermenantMessage( final Context context ) {
		   // Fields fall back to false and empty strings, so a fresh install yields a
		   // non-permanent empty message rather than null.
		   NLLMessagingMessage m = new NLLMessagingMessage();
		   SharedPreferences prefs = getMessagingPreferences(context);
		  	boolean permanent =  prefs.getBoolean(PROPERTY_PERM_MESSAGE_ON, false);
		  	String title =  prefs.getString(PROPERTY_PERM_MESSAGE_TITLE, "");
		  	String message =  prefs.getString(PROPERTY_PERM_MESSAGE_MESSAGE, "");
		  	String url =  prefs.getString(PROPERTY_PERM_MESSAGE_URL, "");
		  	
		  	m.setPermanent(permanent);
		  	m.setTitle(title);
		  	m.setBody(message);
		  	m.setUrl(url);
		  	
			return m;
	   }
	   

	   /**
		 * 
		 * Get previous set connection time from storage. If there is no previous time stored a new random date will be generated.
		 * @param context The context
		 * @return last connection time in millis with the back-off days added
		 */
	   private static long getLastConnect( final Context context) {
		   
		   SharedPreferences prefs = getMessagingPreferences(context);
		   // With no stored value, a random time within the past week is used, so installs are
		   // spread out and the first check is not always immediate.
		   long lastConnn =  prefs.getLong(PROPERTY_LAST_CHECK_MILLIS, getRandomTimeInLastWeek() );
		   Log( TAG,"getLastConnect lastConnn is:" +lastConnn );
		   
		   //Now this gives last check date so we need to ADD backoff days to it. Drop backo in days in millis
		   int  backoffdays = getBackoffDays(context);
		   // Converts whole days to millis, e.g. 3 days gives 259,200,000 ms added to the stored
		   // time.
		   long addMillis = TimeUnit.DAYS.toMillis(backoffdays);
		   Log( TAG, "getLastConnect adding backoff days in millis ("+addMillis+") to last connection");
		   long total = lastConnn+addMillis;
		  return total;
	   }
	   
	   /**
	    * Log message. Logging is disabled.
	    * @param tag TAG
	    * @param message message to log
	    */
	   public static void Log(String tag, String message) {
		}

	   
	   /** 
	    * Get randowm date in the last week
	    * @return date in millis in last week
	    */
	   private static long getRandomTimeInLastWeek(){
		    int min = 0;
		    int max = 604800000;//一周的毫秒数
		    Random random = new Random();
		    // nextInt excludes max, so the offset is from 0 up to one millisecond under a week.
		    int r = random.nextInt(max-min);
		    long timeRandom = min+r;
		    Log( TAG, "getRandomTimeInLastWeek new time generated");
		   return  System.currentTimeMillis()-timeRandom;
	   }
	   
	   /**
	    * Get random day ater the last check-out
	    * @return random day in milis
	    */
	   private static long getRandomDayCount(){
		   final int min = 6;
		   final int max = 15;
		   Random rand = new Random();
		   // nextInt(10) yields 0 to 9, so randomNum is 6 to 15 inclusive; a draw of 6 returns
		   // 518,400,000 ms.
		   int randomNum = rand.nextInt((max - min) + 1) + min;
		   Log( TAG, "getRandomDayCount new dat generated");
		   return  TimeUnit.DAYS.toMillis(randomNum);
	   }
	   

}
