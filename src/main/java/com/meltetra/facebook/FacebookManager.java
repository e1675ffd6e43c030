/*
 * Gives an activity Facebook login, feed posting, score posting and reading, and friend request
 * dialogs filtered by device, reporting each outcome to a FacebookEvent listener. Subclasses
 * supply the package name, app id and debug flag, and pass the listener through the two-argument
 * onCreate. Each public action first checks connectivity, then whether a session is open; without
 * one it calls login and, once FBLogin arrives, calls itself again with the same arguments.
 * Private overloads do the real work and report through a CallBack, which the public method turns
 * into listener events. Score reading runs on worker threads that fill, sort and prune the shared
 * _fbUsers list, then save profile pictures under the app's data directory.
 */
package com.meltetra.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.meltetra.facebook.FacebookEvent.FBStatus;
import com.meltetra.qmadc2x.adC2xActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookManager extends adC2xActivity {
	/**
	 * Passed to authorize on every login; only publish_actions is requested.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_actions"};
	
    /**
     * Stays null until login(CallBack) runs; the public methods test it for null before reading
     * its session.
     */
    private Facebook _facebook = null;
    private AsyncFacebookRunner _asyncRunner;
    
    /**
     * Leaderboard entries filled by the scores worker thread, matched by user id so that repeated
     * calls update entries instead of adding duplicates, sorted by descending score, and pruned
     * when a picture download fails.
     */
    private ArrayList<FacebookUser> _fbUsers = new ArrayList<FacebookUser>();
    
    protected abstract String getAppPackage();
    protected abstract String getFbAppId();
    protected abstract boolean isDebug();
    
    // Graph API base; the system property facebook.graph.url points it at another server.
    private static final String GRAPH_URL = System.getProperty("facebook.graph.url", "https://graph.facebook.com") + "/";
    // @1 = user id, @2 = width, @3 = height
    private String ImgsUrl = GRAPH_URL + "@1/picture?width=@2&height=@3";
    private int _imgW = 120;
    private int _imgH = 120;
    
    /**
     * Set by requestUserId after a successful login; scores compares each entry's id with it to
     * mark the logged-in user.
     */
    private String _userId = null;
    
    /**
     * Remains null when the one-argument onCreate is used; each notification path checks it first,
     * so events are then dropped silently.
     */
    private FacebookEvent _ev = null;
    	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		// Delegates with a null listener, so no events are delivered unless a subclass calls the
		// two-argument overload instead.
		onCreate(savedInstanceState, (FacebookEvent) null);
	}
	
    /**
     * The listener and the debug key hash are set up only after the base activity's onCreate has
     * run.
     */
    protected void onCreate(Bundle savedInstanceState, FacebookEvent ev) {
        super.onCreate(savedInstanceState);
        
        _ev = ev;
        
        fbInit(savedInstanceState);        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Hands the activity result to the Facebook instance so the authorization started in login
    	// can finish and reach LoginDialogListener.
    	_facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED; returns false when the connectivity
     * service is missing, when it reports no networks, or when none is connected.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) {
            Log.w("tag", "Connectivity Manager failed to retrieve.");
        }
        else {
            NetworkInfo[] netInfoArray = cm.getAllNetworkInfo();
            if(netInfoArray != null) {
                for (int i = 0; i < netInfoArray.length; i++) {
                    if (netInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    private void fbInit(Bundle savedInstanceState) {
    	// The key hash is only computed and logged in debug builds.
    	if(isDebug())
    		keyHash();
    }
    
    /**
     * Takes a SHA digest of each signing certificate of getAppPackage() and logs it in Base64;
     * this is the key hash Facebook asks a developer to register. Both exceptions are ignored, so
     * a failure simply logs nothing.
     */
    private void keyHash() { 
    	//key to be submitted to facebook api  
    	try { 
    		PackageInfo info = getPackageManager().getPackageInfo(getAppPackage(), PackageManager.GET_SIGNATURES); 
    		for (Signature signature : info.signatures) { 
    			MessageDigest md = MessageDigest.getInstance("SHA"); 
    			md.update(signature.toByteArray()); 
    			Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));  
    		}
    	} catch (PackageManager.NameNotFoundException e){ 
    	} catch (NoSuchAlgorithmException e) { 
    	} 
    } 
    
    /**
     * Builds a WebDialog for the given action on the current session and maps its outcome to a
     * FacebookManagerStatus for cb. The session must already be open.
     */
    private void showDialogWithoutNotificationBar(String action, Bundle params, final CallBack cb) {
		WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
                if (error == null) {
                	cb.callBack(FacebookManagerStatus.StatusOk);
                } else if (error instanceof FacebookOperationCanceledException) {
                	// A user cancel counts as StatusOk, so callers cannot tell a cancelled dialog
                	// from a completed one.
                	cb.callBack(FacebookManagerStatus.StatusOk);
                } else {
                	cb.callBack(FacebookManagerStatus.StatusError);
                }                    
			}
		};

		WebDialog dialog = (new WebDialog.Builder(this, _facebook.getSession(), action, params))
						.setOnCompleteListener(listener)
						.build();

		Window dialog_window = dialog.getWindow();                   
		// Sets FLAG_FULLSCREEN on the dialog's window to hide the status bar while it is shown.
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.show();
    }
    
    /**
     * A one-shot continuation. Its argument is an FBStatus, a FacebookManagerStatus or a String,
     * depending on which method produces it, and each consumer casts to the type its producer
     * sends.
     */
    private interface CallBack {
    	void callBack(Object val);
    }
    
    /**
     * Outcome type used internally by dialogs, score reading and picture loading; public callers
     * only ever see FBStatus or listener events.
     */
    private enum FacebookManagerStatus {
    	StatusOk,
    	StatusError,
    }
    
    /**
     * Turns the outcome of the authorize flow into FBStatus values for the wrapped CallBack.
     */
    private class LoginDialogListener implements Facebook.DialogListener {
    	private CallBack _cb = null;
    	
    	public LoginDialogListener(CallBack cb) {
    		_cb = cb;
    	}
    	
        public void onComplete(Bundle values) {        	
        	// On success the user id is fetched first. The inner callback ignores that request's
        	// result, so _cb receives FBLogin even when the id could not be read.
        	requestUserId(new CallBack() {
				@Override
				public void callBack(Object val) {
					if(_cb != null)
						_cb.callBack(FBStatus.FBLogin);
				}
			});
        	
        	if(isDebug())
        		System.out.println("Facebook login successful. Press Menu...");
        }
        
        /**
         * A Facebook error, a dialog error and a user cancel all map to FBLoginError.
         */
        public void onFacebookError(FacebookError e) {
        	if(_cb != null)
        		_cb.callBack(FBStatus.FBLoginError);
        	if(isDebug())
        		System.out.println("onFacebookError:"+e.getMessage());
        }
        
        public void onError(DialogError e) {
        	if(_cb != null)
        		_cb.callBack(FBStatus.FBLoginError);
        	if(isDebug())
        		System.out.println("onFbError:"+e.getMessage());
        }
        
        public void onCancel() {
        	if(_cb != null)
        		_cb.callBack(FBStatus.FBLoginError);
        	if(isDebug())
        		System.out.println("onFbCancel");
        }
    }
    
    private void login(CallBack cb) {
        // A new Facebook instance replaces the previous one on every login. Its result arrives
        // later through onActivityResult, not through the return of this method.
        _facebook = new Facebook(getFbAppId());
        _asyncRunner = new AsyncFacebookRunner(_facebook);
        	                
        _facebook.authorize(this, PERMISSIONS, new LoginDialogListener(cb));
    }
    
    /**
     * Issues a "me" request; on success it stores the user's id in _userId and reports StatusOk,
     * otherwise StatusError.
     */
    private void requestUserId(final CallBack cb) {
		Request request = Request.newMeRequest(_facebook.getSession(),
	            new Request.GraphUserCallback() {
	              	@Override
	               	public void onCompleted(GraphUser user, Response response) {
	               		if(user != null) {
	               			_userId = user.getId();
	               			cb.callBack(FacebookManagerStatus.StatusOk);
	               		} else {
	               			cb.callBack(FacebookManagerStatus.StatusError);
	               		}
	               	}
	         });
        Request.executeBatchAsync(request);
	}
    
    /**
     * Reports FBLogin through onFBPublish and every other status through onFBPublishError; without
     * a network it reports FBLoginError at once.
     */
    public void login() {
    	if(!isNetworkAvailable()) {
    		if(_ev != null)
    			_ev.onFBPublishError(FBStatus.FBLoginError);
    		return;
    	}
    	
    	login(new CallBack() {
			@Override
			public void callBack(Object val) {
				FBStatus status = (FBStatus)val;
				
				if(_ev != null) {
					if(FBStatus.FBLogin == status)
						_ev.onFBPublish(status);
					else
						_ev.onFBPublishError(status);
				}
			}
		});
    }
    
    /**
     * Posts the given fields with the session's access token to me/feed. Any response error
     * reports FBPostError; otherwise FBPostTimeLine.
     */
    private void publish(String link, String picture, String name, String caption, String description, String message, final CallBack cb){

		final Bundle postParams = new Bundle();
		postParams.putString("access_token", _facebook.getAccessToken());
		postParams.putString("name", name);
		postParams.putString("message", message);
		postParams.putString("caption", caption);
		postParams.putString("description", description);
		postParams.putString("link", link);
		postParams.putString("picture", picture);

		Session session = _facebook.getSession();

		final Request.Callback callback = new Request.Callback(){
			@Override
			public void onCompleted(Response response){

				FacebookRequestError error = response.getError();
				if(error != null){
					cb.callBack(FBStatus.FBPostError);
				}else {
					cb.callBack(FBStatus.FBPostTimeLine);
				}
			}
		};

		// RequestAsyncTask runs the POST as an Android AsyncTask, so this method returns before
		// the post completes.
		RequestAsyncTask task = new RequestAsyncTask(new Request(session, "me/feed", postParams, HttpMethod.POST, callback));
		task.execute();
    }
    
    /**
     * A successful post fires onFBPublish(FBPostTimeLine). A missing network or a failed login
     * reports FBPostError.
     */
    public void publish(final String link, final String picture, String name, String caption, String description, String message) {
    	if(!isNetworkAvailable()) {
    		if(_ev != null)
    			_ev.onFBPublishError(FBStatus.FBPostError);
    		return;
    	}
    	
    	final Session session = _facebook != null ? _facebook.getSession() : null;    	
    	if(session != null && session.isOpened()) {
            publish(link, picture, name, caption, description, message, new CallBack() {
    			@Override
    			public void callBack(Object val) {
    				FBStatus status = (FBStatus)val;
    				
    				if(_ev != null) {
    					if(status == FBStatus.FBPostTimeLine) {
    						_ev.onFBPublish(status);
    					} else {
    						_ev.onFBPublishError(status);
    					}
    				}
    			}
            });
    	} else {
            // After a successful login the session is open, so the recursive call takes the
            // posting branch. A login that succeeds without opening a session would loop through
            // login again.
            login(new CallBack() {
    			@Override
    			public void callBack(Object val) {
    				FBStatus status = (FBStatus)val;
    				
    				if(_ev != null) {
     					if(status == FBStatus.FBLogin)
     						publish(link, picture, name, caption, description, message);
     					else
     						_ev.onFBPublishError(FBStatus.FBPostError);
    				}
    			}
    		});
    	}
    }
    
    /**
     * Only positive scores are sent to me/scores.
     */
    private void publish(int score, final CallBack cb) {
    	if(score > 0) {
	    	Bundle fbParams = new Bundle();
	        fbParams.putString("score", "" + score);
	
	        // The outcome goes straight to _ev: onFBPublishError for FBPostError, onFBPublish for
	        // FBPostTimeScore. cb is used only when score <= 0.
	        final Request postScoreRequest = new Request(_facebook.getSession(), "me/scores", fbParams, HttpMethod.POST, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
		    		if(_ev != null) {
		    			if(error != null)
		    				_ev.onFBPublishError(FBStatus.FBPostError);
		    			else
		    				_ev.onFBPublish(FBStatus.FBPostTimeScore);
		    		}
				}
	        });
	        
	        // This method is reached from the worker thread started by getHighScore, so the batch
	        // request is started from the UI thread instead.
	        this.runOnUiThread(new Runnable() {
	    		public void run() 
	    		{
	    			Request.executeBatchAsync(postScoreRequest);
	    		}
	    	}); 
    	} else {
    		// A zero or negative score reports FBPostTimeScore without any request, so it reads as
    		// a success.
    		cb.callBack(FBStatus.FBPostTimeScore);
    	}
    }
    
    /**
     * Posts a score only when it beats the stored one. For example, with a stored "500", a score
     * of 300 reports onFBPublish(FBPostTimeScore) without posting, while 700 is posted. The outer
     * callback runs on getHighScore's worker thread.
     */
    public void publish(final int score) {
    	if(!isNetworkAvailable()) {
    		if(_ev != null)
    			_ev.onFBPublishError(FBStatus.FBPostError);
    		return;
    	}
    	
    	final Session session = _facebook != null ? _facebook.getSession() : null;    	
    	if(session != null && session.isOpened()) {
            getHighScore(new CallBack() {
    			@Override
    			public void callBack(Object val) {
    		        String oldScore = (String)val;
    		        
    		        // getHighScore falls back to "0", so when no score is stored, a score of 0
    		        // also reports success without posting.
    		        if(oldScore != null && Integer.parseInt(oldScore) >= score) {
    		    		if(_ev != null)
    		    			_ev.onFBPublish(FBStatus.FBPostTimeScore);
    		        } else {
    		            publish(score, new CallBack() {
    						@Override
    						public void callBack(Object val) {
    							FBStatus status = (FBStatus)val;

    		    				if(_ev != null) {
    	    						if(status == FBStatus.FBPostTimeScore)
    	    							_ev.onFBPublish(status);
    	    						else
    	    							_ev.onFBPublishError(status);
    		    				}
    						}
    		            });
    		        }
    			}
            });
    	} else {
            login(new CallBack() {
    			@Override
    			public void callBack(Object val) {
    				FBStatus status = (FBStatus)val;
    				
    				if(_ev != null) {
     					if(status == FBStatus.FBLogin)
     						publish(score);
     					else
     						_ev.onFBPublishError(FBStatus.FBPostError);
    				}
    			}
    		});
    	}
    }
    
    /**
     * Opens the feed dialog with the post fields. Only StatusOk is forwarded, as FBSendBrag; on
     * StatusError cb is never called, so the caller gets no event.
     */
    private void bragging(String link, String picture, String name, String caption, String description, String message, final CallBack cb) {
    	Bundle params = new Bundle();
    	
    	params.putString("link", link);
    	params.putString("name", name);
    	params.putString("message", message);
    	params.putString("caption", caption);
    	params.putString("description", description);
    	params.putString("picture", picture);
    	
    	// The dialog uses the current session; the public overload makes sure one is open first.
    	showDialogWithoutNotificationBar("feed", params, new CallBack() {
    		@Override
    		public void callBack(Object val) {
    			FacebookManagerStatus status = (FacebookManagerStatus)val;
    			
    			if(status == FacebookManagerStatus.StatusOk)
    				cb.callBack(FBStatus.FBSendBrag);
    		}
    	});
    }
    
    /**
     * Follows the same network, session and login-retry pattern as publish. Login failure is
     * reported as FBPostError.
     */
    public void bragging(final String link, final String picture, String name, String caption, String description, String message) {
    	if(!isNetworkAvailable()) {
    		if(_ev != null)
    			_ev.onFBPublishError(FBStatus.FBPostError);
    		return;
    	}

    	final Session session = _facebook != null ? _facebook.getSession() : null;    	
    	if(session != null && session.isOpened()) {
    		bragging(link, picture, name, caption, description, message, new CallBack() {
    			@Override
    			public void callBack(Object val) {
    				FBStatus status = (FBStatus)val;
    				
    				if(_ev != null) {
    					if(status == FBStatus.FBSendBrag) {
    						_ev.onFBPublish(status);
    					} else {
    						// Hides the soft keyboard before reporting the error. Any exception,
    						// such as having no focused view, is ignored so that the error event
    						// is still sent.
    						try {
    							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    							imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
    						} catch (Exception e) {
    						}
    						
    						_ev.onFBPublishError(status);
    					}
    				}
    			}
    		});
    	} else {
            login(new CallBack() {
    			@Override
    			public void callBack(Object val) {
    				FBStatus status = (FBStatus)val;
    				
    				if(_ev != null) {
     					if(status == FBStatus.FBLogin)
     						bragging(link, picture, name, caption, description, message);
     					else
     						_ev.onFBPublishError(FBStatus.FBPostError);
    				}
    			}
    		});
    	}
    }
    
    /**
     * Fetches me/friends with name and devices, collects the ids of friends who have a device
     * matching the filter, and offers them as suggestions in an apprequests dialog. A request
     * error goes directly to _ev as FBPostError rather than through cb.
     */
    private void braggingFiltered(final String link, final String picture, final String name, final String caption, 
    		final String description, final String message, final FacebookDevice device, final CallBack cb) {
    	final Session session = _facebook != null ? _facebook.getSession() : null;
		Request friendDevicesGraphPathRequest = Request.newGraphPathRequest(session, "me/friends", new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if(error != null) {
					if(_ev != null)
						_ev.onFBPublishError(FBStatus.FBPostError);
					return;
	    		} else if(response != null) {
	    			GraphObject graphObjectsResponse = response.getGraphObject();
    				// Expects a data array in the response.
    				JSONArray arrDataResponse = (JSONArray)graphObjectsResponse.getProperty("data");
    				// With an empty friends list, no dialog opens and neither cb nor _ev is
    				// called.
    				if(arrDataResponse.length() > 0) {
    					ArrayList<String> iosFilteredFriends = new ArrayList<String>();
    					ArrayList<String> andFilteredFriends = new ArrayList<String>();
    					
    					for(int i = 0; i < arrDataResponse.length(); i++) {
    						JSONObject currentUser = arrDataResponse.optJSONObject(i);
    						if(currentUser != null) {
    							String currentUserId;
    							JSONArray currentUserDevices = currentUser.optJSONArray("devices");
    							if(currentUserDevices != null) {
	    							
	    							// The iOS pass runs for ALL_DEVICES and IOS.
	    							if(device == FacebookDevice.ALL_DEVICES || device == FacebookDevice.IOS) {
		    							for(int j = 0; j < currentUserDevices.length(); j++) {
		    								JSONObject currentUserDevice = currentUserDevices.optJSONObject(j);
		    								if(currentUserDevice != null) {
		    									String currentUserDeviceOS = currentUserDevice.optString("os");
		    									if(currentUserDeviceOS != null && currentUserDeviceOS.equals("iOS")) {
		    										currentUserId = currentUser.optString("id");
		    										
		    										// An id is added only if it is in neither list, so
		    										// each friend appears once. Example: friend 42 with
		    										// devices [iOS, Android] under ALL_DEVICES lands in
		    										// the iOS list, the Android pass then finds 42
		    										// already there and skips it, and a friend with two
		    										// iOS devices is added once.
		    										boolean canAdd = true;
		    										for(int x = 0; x < andFilteredFriends.size(); x++) {
		    											if(currentUserId.compareTo(andFilteredFriends.get(x)) == 0) {
		    												canAdd = false;
		    												break;
		    											}
		    										}
		    										for(int x = 0; x < iosFilteredFriends.size(); x++) {
		    											if(currentUserId.compareTo(iosFilteredFriends.get(x)) == 0) {
		    												canAdd = false;
		    												break;
		    											}
		    										}
		    										
		    										if(canAdd)
		    											iosFilteredFriends.add(currentUserId);
		    									}
		    								}
		    							}
	    							}
	    							
	    							// The Android pass runs for ALL_DEVICES and ANDROID, after the
	    							// iOS pass, so a friend already listed for iOS is not added
	    							// again.
	    							if(device == FacebookDevice.ALL_DEVICES || device == FacebookDevice.ANDROID) {
		    							for(int j = 0; j < currentUserDevices.length(); j++) {
		    								JSONObject currentUserDevice = currentUserDevices.optJSONObject(j);
		    								if(currentUserDevice != null) {
		    									String currentUserDeviceOS = currentUserDevice.optString("os");
		    									if(currentUserDeviceOS != null && currentUserDeviceOS.equals("Android")) {
		    										currentUserId = currentUser.optString("id");
		    										
		    										boolean canAdd = true;
		    										for(int x = 0; x < andFilteredFriends.size(); x++) {
		    											if(currentUserId.compareTo(andFilteredFriends.get(x)) == 0) {
		    												canAdd = false;
		    												break;
		    											}
		    										}
		    										for(int x = 0; x < iosFilteredFriends.size(); x++) {
		    											if(currentUserId.compareTo(iosFilteredFriends.get(x)) == 0) {
		    												canAdd = false;
		    												break;
		    											}
		    										}
		    										
		    										if(canAdd)
		    											andFilteredFriends.add(currentUserId);
		    									}
		    								}
		    							}
	    							}
    							}
    						}
    					}
    					
						Bundle params = new Bundle();
				        params.putString("message", message);
				        
	                	// Combines the lists with iOS friends first, then Android friends.
	                	ArrayList<String> filteredFriends = new ArrayList<String>();
	                	for(String friendId : iosFilteredFriends) {
	                		if(iosFilteredFriends.contains(friendId)) {
	                			filteredFriends.add(friendId);
	                		}
	            		}
	                	
	                	for(String friendId : andFilteredFriends) {
	                		if(andFilteredFriends.contains(friendId)) {
	                			filteredFriends.add(friendId);
	                		}
	                	}
	                	
		                // The suggestions are sent as a comma-joined id list, for example
		                // "11,42,57"; when no friend matches, the list is empty.
		                params.putString("suggestions", TextUtils.join(",", filteredFriends.toArray(new String[filteredFriends.size()])));
	                	// Only a StatusOk dialog result is forwarded to cb, as FBSendBrag.
	                	showDialogWithoutNotificationBar("apprequests", params, new CallBack() {
		    	    		@Override
		    	    		public void callBack(Object val) {
		    	    			FacebookManagerStatus status = (FacebookManagerStatus)val;
		    	    			
		    	    			if(status == FacebookManagerStatus.StatusOk)
		    	    				cb.callBack(FBStatus.FBSendBrag);
		    	    		}
		    	    	});
		    	    	return;
    				}
	    		}
			}
        });
        
        // The fields parameter is set after the request is built but before it runs, so each
        // friend in the response carries its name and devices.
        Bundle extraParamsBundle = new Bundle();
        extraParamsBundle.putString("fields", "name,devices");
        friendDevicesGraphPathRequest.setParameters(extraParamsBundle);
        Request.executeBatchAsync(friendDevicesGraphPathRequest);
    }
    
    /**
     * Follows the same network, session and login-retry pattern as the other public actions. Any
     * failure before the dialog is reported as FBPostError.
     */
    public void braggingFiltered(final String link, final String picture, String name, String caption, 
    		String description, String message, final FacebookDevice device) {
    	if(!isNetworkAvailable()) {
    		if(_ev != null)
    			_ev.onFBPublishError(FBStatus.FBPostError);
    		return;
    	}

    	final Session session = _facebook != null ? _facebook.getSession() : null;    	
    	if(session != null && session.isOpened()) {
    		braggingFiltered(link, picture, name, caption, description, message, device, new CallBack() {
    			@Override
    			public void callBack(Object val) {
    				FBStatus status = (FBStatus)val;
    				
    				if(_ev != null) {
    					if(status == FBStatus.FBSendBrag) {
    						_ev.onFBPublish(status);
    					} else {
    						try {
    							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    							imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
    						} catch (Exception e) {
    						}
    						
    						_ev.onFBPublishError(status);
    					}
    				}
    			}
    		});
    	} else {
            login(new CallBack() {
    			@Override
    			public void callBack(Object val) {
    				FBStatus status = (FBStatus)val;
    				
    				if(_ev != null) {
     					if(status == FBStatus.FBLogin)
     						braggingFiltered(link, picture, name, caption, description, message, device);
     					else
     						_ev.onFBPublishError(FBStatus.FBPostError);
    				}
    			}
    		});
    	}
    }
    
    /**
     * On a new thread, GETs the app's score list with the session token. Each entry updates or
     * adds a FacebookUser, and the list is then sorted. cb is called on that worker thread, not on
     * the UI thread.
     */
    private void scores(final CallBack cb) {
        Thread t = new Thread(new Runnable() {
            public void run() {
            	FacebookManagerStatus result = FacebookManagerStatus.StatusError;
            	
            	HttpClient hc= new DefaultHttpClient();
        		String getURL = GRAPH_URL + getFbAppId() + "/scores?fields=score,user&access_token=" + (_facebook.getSession().getAccessToken());
        		HttpGet get= new HttpGet(getURL);
        		String response;
        		HttpResponse rp;

        		try {
        			
        			rp = hc.execute(get);
    				response= EntityUtils.toString(rp.getEntity());
    				if (!response.equals(null))
    				{
    					JSONObject json = new JSONObject(response);
    					JSONArray jsonArray = json.getJSONArray("data");
    					if (jsonArray != null && jsonArray.length() > 0) {
    						int len = jsonArray.length();
    						for (int i=0;i<len;i++){
    							JSONObject currentUser = jsonArray.optJSONObject(i);
    							if(currentUser != null) {
    								// Starts at -1 so that an entry is kept only when a score of
    								// zero or more has been parsed.
    								int userScore = -1;
    								
    								String userID = currentUser.getJSONObject("user").optString("id");
    								String userName = currentUser.getJSONObject("user").optString("name");
    								// keep only the first name
    								int spaceIndex = userName.indexOf(' ');
    								// For example, "Ann Lee" becomes "Ann"; a name without a space
    								// is kept whole.
    								if (spaceIndex >= 0)
    									userName = userName.substring(0, spaceIndex);
    								   
    								String fetchedScoreAsString = currentUser.optString("score");
    								if (fetchedScoreAsString!=null)
    		                            userScore = Integer.parseInt(fetchedScoreAsString);
    								
    								if(userID != null && userName != null && userScore >= 0) {
        		                    	FacebookUser fbUser = null;
        		                    	
        		                    	// A linear search by id means a user already in _fbUsers
        		                    	// from an earlier call has its score updated instead of
        		                    	// being added twice.
        		                    	for(FacebookUser fbAddedUser : _fbUsers) {
        		                    		if(fbAddedUser.getId().compareTo(userID) == 0) {
        		                    			fbUser = fbAddedUser;
        		                    			break;
        		                    		}
        		                    	}
        		                    	
        		                    	if(fbUser == null) {
        		                    		fbUser = new FacebookUser(userID, userName, userScore);
        		                    		// Marks the entry matching the logged-in user's id. An
        		                    		// entry is never unmarked here.
        		                    		if(userID.equals(_userId)) {
        		                    			fbUser.setIsLoggedUser(true);
        		                    		}
        		                    		_fbUsers.add(fbUser);
        		                    	}
        		                    	else {
        		                    		fbUser.setScore(userScore);
        		                    		if(userID.equals(_userId)) {
        		                    			fbUser.setIsLoggedUser(true);
        		                    		}
        		                    	}
    								}
    							}
    	                    }
    					}
    				}
    				// StatusOk is reached only if the request and parsing finish without one of
    				// the caught exceptions. Otherwise StatusError is reported, but the list is
    				// still sorted and cb still runs.
    				result = FacebookManagerStatus.StatusOk;
        		} catch (ClientProtocolException e) {
        			e.printStackTrace();
        		} catch (IOException e) {
        			e.printStackTrace();
        		} catch (JSONException e) {
        			e.printStackTrace();
				}
        		
        		// Sorts by descending score; for example, 300, 900, 500 becomes 900, 500, 300.
        		// Collections.sort is stable, so tied entries keep their earlier order.
        		Collections.sort(_fbUsers, new Comparator<FacebookUser>() {
    				@Override
    				public int compare(FacebookUser lhs, FacebookUser rhs) {
    					return (lhs.getScore() > rhs.getScore() ? -1 : (lhs.getScore() == rhs.getScore() ? 0 : 1));
    				}
				});
        		
        		cb.callBack(result);
            }
        });

        t.start();
    }
	
    /**
     * When scores load, pictures are fetched next and only then does onFBScores fire. Both that
     * event and onFBScoresError come from background threads. A failed login is reported as
     * onFBPublishError(FBPostError), not as a scores error.
     */
    public void scores(){
		if(!isNetworkAvailable()) {
    		if(_ev != null)
    			_ev.onFBScoresError();
    		return;
    	}
		
		final Session session = _facebook != null ? _facebook.getSession() : null;    	
    	if(session != null && session.isOpened()) {
    		scores(new CallBack() {
    			@Override
    			public void callBack(Object val) {
    				FacebookManagerStatus result = (FacebookManagerStatus)val;
    				
    				if(_ev != null) {
    					if(result == FacebookManagerStatus.StatusOk) {
    						requestUserImg(new CallBack() {
								@Override
								public void callBack(Object val) {
									FacebookManagerStatus result = (FacebookManagerStatus)val;
									
									if(result == FacebookManagerStatus.StatusOk)
										_ev.onFBScores();
									else
										_ev.onFBScoresError();
								}
							});
    					} else
    						_ev.onFBScoresError();
    				}
    			}
    		});
    	} else {
            login(new CallBack() {
    			@Override
    			public void callBack(Object val) {
    				FBStatus status = (FBStatus)val;
    				
    				if(_ev != null) {
     					if(status == FBStatus.FBLogin)
     						scores();
     					else
     						_ev.onFBPublishError(FBStatus.FBPostError);
    				}
    			}
    		});
    	}
	}

    /**
     * On a new thread, reads me/scores and passes the first entry's score string to cb, still on
     * that thread. The result is "0" when there is no entry or when a caught exception occurs.
     */
    private void getHighScore(final CallBack cb) {
        Thread t = new Thread(new Runnable() {
            public void run() {
            	String highScore = "0";
            	        		
            	HttpClient hc= new DefaultHttpClient();
        		String getURL = GRAPH_URL + "me/scores?fields=score,user&access_token=" + (_facebook.getSession().getAccessToken());
        		HttpGet get= new HttpGet(getURL);
        		String response;
        		HttpResponse rp;
        		
        		try {
        			rp = hc.execute(get);

    				response= EntityUtils.toString(rp.getEntity());
    				if (!response.equals(null))
    				{
    					JSONObject json = new JSONObject(response);
    					JSONArray jsonArray = json.getJSONArray("data");
    					if(jsonArray.length() > 0) {
    						JSONObject currentUser = jsonArray.optJSONObject(0);
    						highScore = currentUser.getString("score");
    					}
    				}
        		} catch (ClientProtocolException e) {
        			e.printStackTrace();
        		} catch (IOException e) {
        			e.printStackTrace();
        		} catch (JSONException e) {
        			e.printStackTrace();
				}
        		// Reached after every caught exception too, so cb always gets a value.
        		cb.callBack(highScore);
            }
        });

        t.start();
    }
    
    /**
     * With no network this sends no event at all. Otherwise the score string is parsed into an int
     * for onFBGetHighScores, and a failed login is reported as FBPostError.
     */
    public void getHighScore() {
    	
	    if(isNetworkAvailable()) {
        	final Session session = _facebook != null ? _facebook.getSession() : null;    	
        	if(session != null && session.isOpened()) {
        		getHighScore(new CallBack() {
        			@Override
        			public void callBack(Object val) {
        				String result = (String)val;
        				
        				if(_ev != null) {
        					if(result != null) {
        						_ev.onFBGetHighScores(Integer.parseInt(result));
        					}
        				}
        			}
        		});
        	} else {
                login(new CallBack() {
        			@Override
        			public void callBack(Object val) {
        				FBStatus status = (FBStatus)val;
        				
        				if(_ev != null) {
         					if(status == FBStatus.FBLogin)
         						getHighScore();
         					else
         						_ev.onFBPublishError(FBStatus.FBPostError);
        				}
        			}
        		});
        	}
	    }
    }
	
	
	private void requestUserImg(final CallBack cb) {
		// After a 1000 ms delay, a new thread downloads the picture of every user not yet loaded.
		// Users whose download fails are removed, and StatusOk is reported regardless.
		Timer t = new Timer();
		
		t.schedule(new TimerTask() {
	          public void run() {
	        	  new Thread(
	        		new Runnable() {
						@Override
						public void run() {
							ArrayList<FacebookUser> toRemove = new ArrayList<FacebookUser>();
							String url;
							for(FacebookUser fbUser : _fbUsers) {
								if(!fbUser.getIsLoaded()) {
									// replaceFirst treats its first argument as a regex; "(@2)"
									// matches the literal @2. For user 123 this yields GRAPH_URL
									// followed by "123/picture?width=120&height=120".
									url = ImgsUrl.replaceFirst("(@2)", (_imgW + ""));
									url = url.replaceFirst("(@3)", (_imgH + ""));
									url = url.replaceFirst("(@1)", fbUser.getId());
									
									try {
										URL u = new URL(url);
										URLConnection conn = u.openConnection();
										// The content length comes from one connection; openStream
										// opens a separate connection for the bytes actually read.
										int contentLength = conn.getContentLength();
										
										DataInputStream stream = new DataInputStream(u.openStream());
										
										// saveImg throws when the length is zero or unknown (-1),
										// so such users land in toRemove.
										saveImg(stream, contentLength, fbUser);
										fbUser.setLoaded(true);
									} catch (MalformedURLException e) {
										e.printStackTrace();
										toRemove.add(fbUser);
									} catch (IOException e) {
										e.printStackTrace();
										toRemove.add(fbUser);
									}
								}
							}
							// Removal is deferred to this second loop because removing from
							// _fbUsers while iterating over it with for-each would throw
							// ConcurrentModificationException.
							for(FacebookUser fbUser : toRemove) {
								_fbUsers.remove(fbUser);
							}
							cb.callBack(FacebookManagerStatus.StatusOk);
						}
	        		  }
	        	  ).start();
	          }
	    }, 1000);
	}

    /**
     * Creates the picture directory if needed, sets the user's path and a .jpg extension, reads
     * exactly contentLength bytes and writes them to the user's full path. readFully throws
     * EOFException, an IOException, if the stream ends early.
     */
    protected void saveImg(DataInputStream stream, int contentLength, FacebookUser fbUser)
			throws IOException {
    	if (contentLength > 0) {
    		String path = getDataFilePath();
    		File file = new File(path);
    		if (!file.exists()) {
    			file.mkdirs();
    		}
    		
    		fbUser.setPath(path);
    		fbUser.setExtension(".jpg");
    		File output = new File(fbUser.getFullPath());
    		
    		byte[] data = new byte[contentLength];
    		stream.readFully(data);							
    		stream.close();
    		
    		DataOutputStream fos = new DataOutputStream(new FileOutputStream(output));
    		fos.write(data);
    		fos.flush();
    		fos.close();
    		
    		Log.v("saveImgPath", fbUser.getFullPath());
    	}
    	else
    		throw new IOException("DataInputStream stream length less than or equal to zero.");
	}
    
    private String getDataFilePath() {
		// For package p.q this gives the data directory followed by "/data/p.q/imgs/", which is
		// /data/data/p.q/imgs/ when the data directory is /data.
		return Environment.getDataDirectory() + "/data/" + getAppPackage() + "/imgs/";
    }
    
    /**
     * The count reflects the list as last changed by the background threads from scores and
     * picture loading.
     */
    public int countUserScore() {
    	return _fbUsers.size();
    }
    
    public FacebookUser getUserScoreAtIndex(int index) {
    	// Index 0 is the highest score after the last sort; an index outside 0 to
    	// countUserScore()-1 throws IndexOutOfBoundsException.
    	return _fbUsers.get(index);
    }
    
    /**
     * Chooses which friends braggingFiltered suggests: those with an Android device, those with an
     * iOS device, or both.
     */
    public enum FacebookDevice {
    	ALL_DEVICES,
    	ANDROID,
    	IOS
    }
}
