/*
 * Logs a user in and out against the server. requestLogIn posts the credentials, checks the JSON
 * reply and, on success, stores the username and session token in SessionManager before calling
 * success(). requestLogOut sends the stored token and clears it once the request succeeds. Both
 * map the handler's failure callbacks to error() with a RequestFailure, while fail() means the
 * server answered but the login was not accepted.
 */
package studio.valnenia.furaffinitybrowser.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;

public class AuthenticationAPIRequest extends APIRequest
{
        /**
         * Three outcomes: success() when the action completed, fail() when a login reply is
         * missing, malformed or not successful, and error() when the request itself did not
         * complete.
         */
        public interface AuthenticationListener
        {
                public void success();
                public void fail();
                public void error(RequestFailure failure);
        }

        public AuthenticationAPIRequest(Context context)
        {
                super(context);
        }

        public void requestLogIn(String username, String password, final AuthenticationListener listener)
        {
                List<NameValuePair> lstParameters = new ArrayList<NameValuePair>();
                lstParameters.add(new BasicNameValuePair("USER",username));
                lstParameters.add(new BasicNameValuePair("PASSWORD",password));

                // The endpoint is the baseurl string resource followed by urlSignIn, and the
                // credentials go as the USER and PASSWORD parameters.
                httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlSignIn), lstParameters, new HttpHandler.RequestListener()
                {
                        @Override
                        public void onFailedRequest()
                        {
                        	if(listener != null)
                            {
                                // A failed request maps to UNKNOWN, as this callback carries no
                                // finer reason.
                                listener.error(RequestFailure.UNKNOWN);
                            }
                        }

                        @Override
                        public void onNetworkFail() 
                        {
                        	if(listener != null)
                            {
                                listener.error(RequestFailure.NO_NETWORK);
                            }
                        }

                        @Override
                        public void onCancel() 
                        {
                        	if(listener != null)
                            {
                                listener.error(RequestFailure.CANCEL_REQUEST);
                            }
                        }
                        
                        @Override
                        public void onSuccessfulRequest(JSONObject response)
                        {
                        	// All handling, including storing the session, sits inside this check,
                        	// so a login started with a null listener saves no username or token.
                        	if(listener != null)
                            {
                        		if(response == null)
                        		{
                        			listener.fail();
                        			return;
                        		}
                        		
                        		// A reply counts as usable only if it carries all three keys; for
                        		// example {"status":"success","token":"t"} without response is
                        		// reported as fail().
                        		if(!response.has("status") || !response.has("token") || !response.has("response"))
                        		{
                        			listener.fail();
                        			return;
                        		}
                        		
	                        	try 
	                        	{					
									// Status is compared ignoring case, so "Success" or "SUCCESS"
									// pass and any other value, such as "error", ends in fail().
									if(response.getString("status").compareToIgnoreCase("success") != 0)
									{
										listener.fail();
										return;
									}
									
									// The username is read and stored before the token. If
									// "response" or its "user" is missing, fail() is reported and
									// no token is saved.
									smToken.setUsername(response.getJSONObject("response").getString("user"));								
									smToken.setToken(response.getString("token"));
								} 
	                        	catch (JSONException e) 
								{
									// Any JSON type or lookup error, for example response not
									// being an object, is reported as fail() instead of
									// propagating.
									listener.fail();
									return;
								}
	                        	
	                        	// success() is reached only after both the username and the token
	                        	// were stored.
	                        	listener.success();
                            }
                        }
                });
        }
        
        public void requestLogOut(final AuthenticationListener listener)
        {
                List<NameValuePair> lstParameters = new ArrayList<NameValuePair>();
                // Logout sends whatever token SessionManager holds at the moment the request is
                // built.
                lstParameters.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));

                httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlSignOut), lstParameters, new HttpHandler.RequestListener()
                {
                        @Override
                        public void onFailedRequest()
                        {
                        	if(listener != null)
                            {
                                listener.error(RequestFailure.UNKNOWN);
                            }
                        }

                        @Override
                        public void onNetworkFail() 
                        {
                        	if(listener != null)
                            {
                                listener.error(RequestFailure.NO_NETWORK);
                            }
                        }

                        @Override
                        public void onCancel() 
                        {
                        	if(listener != null)
                            {
                                listener.error(RequestFailure.CANCEL_REQUEST);
                            }
                        }
                        
                        @Override
                        public void onSuccessfulRequest(JSONObject response)
                        {
                        	// The token is cleared on any successful request without looking at
                        	// the reply body, and before the listener is told; the failure,
                        	// network and cancel paths leave the stored token and username in
                        	// place.
                        	smToken.setToken(null);
                        	
                        	if(listener != null)
                            {
                        		listener.success();
                            }
                        }
                });       	
        }
}
