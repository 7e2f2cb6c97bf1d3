/*
 * Shows a username and password form, posts the entered credentials to the sign-in URL through
 * HttpHandler, and reports the outcome to an optional LogInListener. The constructor pre-fills the
 * user name saved in SessionManager and appends a hidden busy indicator after the form's first
 * child. A click hides that first child, shows the busy view and starts the request. The success,
 * server-failure and network-failure callbacks swap the two views back before reporting. On
 * success the token and user name from the reply are saved before onLogIn fires.
 */
package studio.valnenia.furaffinitybrowser.gadgets;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public class LogInGadget extends Gadget {
    private EditText etUsername, etPassword;
    private Button btnPositive;
    private SessionManager smToken;
    private BusyIndicationGadget bigGadget;
    private View vFirst;
    private LogInListener ligListener = null;
    private HttpHandler httpHandler;

    public LogInGadget(Context context) {
        super(context, R.layout.view_login);

        this.httpHandler = new HttpHandler(context);
        smToken = new SessionManager(context);

        btnPositive = (Button)vgParent.findViewById(R.id.btnPositive);
        etUsername = (EditText)vgParent.findViewById(R.id.etUsername);
        etPassword = (EditText)vgParent.findViewById(R.id.etPassword);


        // Field initializers such as oclLogIn run before this constructor body, so the click
        // listener is already assigned when it is attached here.
        if(btnPositive != null)
            btnPositive.setOnClickListener(this.oclLogIn);

        String temp = smToken.getUsername();
        if(temp != null && etUsername != null)
            etUsername.setText(temp);

        // vFirst is taken before the busy view is appended, so it is the form content; the busy
        // view becomes a later child that is always toggled opposite to it.
        vFirst = this.vgParent.getChildAt(0);
        bigGadget = new BusyIndicationGadget(context, context.getString(R.string.strAuthentication));
        vgParent.addView(bigGadget.getView());
        bigGadget.getView().setVisibility(View.GONE);
    }

    public void setLogInListener(LogInListener listener) {
        ligListener = listener;
    }

    private View.OnClickListener oclLogIn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(vFirst != null) vFirst.setVisibility(View.GONE);
            bigGadget.getView().setVisibility(View.VISIBLE);

            List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
            // The field texts are read at click time, so edits made after construction are what
            // gets sent.
            lstParams.add(new BasicNameValuePair("USER", etUsername.getText().toString() ));
            lstParams.add(new BasicNameValuePair("PASSWORD", etPassword.getText().toString()));

            // The URL is the baseurl resource followed by urlSignIn; the result comes back through
            // one of hhListener's callbacks.
            httpHandler.fetch(v.getContext().getString(R.string.baseurl) + v.getContext().getString(R.string.urlSignIn), lstParams, hhListener);
        }
    };

    private HttpHandler.RequestListener hhListener = new HttpHandler.RequestListener() {
        @Override
        public void onSuccessfulRequest(JSONObject response) {
            if(vFirst != null) vFirst.setVisibility(View.VISIBLE);
            bigGadget.getView().setVisibility(View.GONE);

            try {
                // A status of "fail" in any letter case means the server rejected the login, and
                // its error message is passed on; any other status counts as success. A missing
                // key in either branch throws JSONException and ends in the generic message below.
                if(response.getString("status").compareToIgnoreCase("fail") == 0) {
                    if(ligListener != null) {
                        String strError = response.getJSONObject("error").getString("message");
                        ligListener.onFail(strError);
                    }
                } else {
                    // The token and user name are stored before onLogIn runs, so a listener
                    // reading SessionManager sees the new session.
                    smToken.setToken(response.getString("token"));
                    JSONObject jobResponse = response.getJSONObject("response");
                    smToken.setUsername(jobResponse.getString("user"));
                    if(ligListener != null)
                        ligListener.onLogIn(jobResponse.getString("user"));
                }
            } catch (JSONException e) {
                if(ligListener != null)
                    ligListener.onFail("An Unknown Error Occurred");
            }
        }

        @Override
        public void onFailedRequest() {
            if(vFirst != null) vFirst.setVisibility(View.VISIBLE);
            bigGadget.getView().setVisibility(View.GONE);
            if(ligListener != null)
                ligListener.onFail("Unable To Connect To Server");
        }

        @Override
        public void onNetworkFail() {
            if(vFirst != null) vFirst.setVisibility(View.VISIBLE);
            bigGadget.getView().setVisibility(View.GONE);
            if(ligListener != null)
                ligListener.onFail("No Network Connection");
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Callbacks for the owner of this gadget; onFail gets a message ready to show to the user.
     */
    public interface LogInListener {
        public abstract void onLogIn(String username);
        public abstract void onFail(String message);
    }

}
