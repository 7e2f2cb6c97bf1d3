/*
 * Base for the content managers: the constructor builds a session manager and two HTTP handlers
 * from one Context, and subclasses read the session token and issue fetches through these shared
 * fields. Subclasses report results through the nested listener interface.
 */
package studio.valnenia.furaffinitybrowser.v1.contentmanagers;

import android.content.Context;

import java.util.List;

import studio.valnenia.furaffinitybrowser.util.ExHttpHandler;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public abstract class ContentManager {
    protected Context context;
    protected SessionManager smToken;
    protected HttpHandler httpHandler;
    protected ExHttpHandler exHttpHandler;

    public ContentManager(Context pContext){
        context = pContext;
        smToken = new SessionManager(pContext);
        httpHandler = new HttpHandler(pContext);
        exHttpHandler = new ExHttpHandler(pContext);
    }
    /**
     * Forwards cancel to both handlers, since a subclass may fetch through either one.
     */
    public void cancel(){
        httpHandler.cancel();
        exHttpHandler.cancel();
    }

    public boolean isRunning(){
        return (httpHandler.getRunningTasks() > 0 || exHttpHandler.getRunningTasks() > 0);
    }

    public interface ContentManagerListener {
        void onDataReceived(List<Object> lstResponse);
        void onRequestFail(String error);
    }
}
