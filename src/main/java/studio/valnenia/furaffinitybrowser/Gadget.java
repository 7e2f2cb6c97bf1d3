/*
 * Base for reusable view components. A subclass either inflates its layout as a detached view
 * tree, which the caller adds to a parent through getView, or inflates it in place of a ViewStub
 * already in the hierarchy.
 */
package studio.valnenia.furaffinitybrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

public abstract class Gadget {
	protected ViewGroup vgParent;
	protected Context context;
	
	public Gadget(Context context, int layout_id)
	{
		this.context = context;
		// The layout's root must be a ViewGroup or the cast throws; with a null root the view is
		// left unattached.
		vgParent = (ViewGroup) LayoutInflater.from(context).inflate(layout_id, null);
	}
	
	public Gadget(Context context, ViewStub vsParent, final int layout_id)
	{
		this.context = context;
		vsParent.setLayoutResource(layout_id);
		vgParent = (ViewGroup) vsParent.inflate();
	}
	
	public View getView()
	{
		return vgParent;
	}
	
	public void destroy() { }
}
