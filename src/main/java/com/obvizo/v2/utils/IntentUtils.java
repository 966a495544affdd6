/*
 * Wraps Android intent launches for viewing links, sending mail, dialing, sharing, picking a photo
 * and opening the in-app browser. doActionView, sendMail and dialNumber first ask the
 * PackageManager whether any activity can handle the intent, through canResolveIntent or
 * Utils.canResolveIntent. When nothing can, they either do nothing or show a toast, so a missing
 * handler does not surface as ActivityNotFoundException. The two browser helpers pass the same
 * sectionId and url extras to CustomBrowserActivity.
 */
package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.stats.StatsManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class IntentUtils {
	/**
	 * Does nothing when no installed app handles the URL.
	 */
	public static void doActionView(Context c, String url) {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		if (Utils.canResolveIntent(c, i))
			c.startActivity(i);
	}

	public static void sendMail(Context context, String subject, String body, String mailAddress) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// String.replace removes every occurrence of the prefix, so a bare address and a mailto:
		// link yield the same recipient.
		String s = mailAddress.replace("mailto:", ""); 
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{s});
		
		if(canResolveIntent(context, emailIntent)){
			// The chooser lets the user pick among all apps that accept ACTION_SEND with these
			// extras.
			context.startActivity(Intent.createChooser(emailIntent, "Send via : "));
		}else{
			// Fall back to a mailto: URI when no app handles ACTION_SEND
			Intent emailToIntent = new Intent("android.intent.action.SENDTO");
		    emailToIntent.setType("plain/text");
		    // Subject and body are URI-encoded so spaces, ampersands and question marks in them
		    // cannot break the query string, while the address goes in as is.
		    String uriText = "mailto:" + s + "?subject=" + Uri.encode(subject) +
		    		"&body=" + Uri.encode(body);
		    Uri uri = Uri.parse(uriText);
		    emailToIntent.setData(uri);
		    if(canResolveIntent(context, emailToIntent))
		    	context.startActivity(Intent.createChooser(emailToIntent, "Send via : "));		    
		}
	}

	public static void dialNumber(Context context, String url) {
		// A null context skips everything, including the toast.
		if (context != null){
			String s = url;
	        // For example "5551234" becomes "tel:5551234", while "tel:5551234" is used unchanged,
	        // and ACTION_DIAL only opens the dialer without placing the call.
	        if(!url.startsWith("tel:"))
	            s = "tel:" + url;
	        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(s));
	        if (Utils.canResolveIntent(context, intent)){
	            context.startActivity(intent);
			} else {
				Toast.makeText(context,
						"Dial impossible", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public static void startCustomBrowser(Activity activity, String url, String sectionId) {
		Intent i = new Intent(activity, CustomBrowserActivity.class);
		i.putExtra("sectionId", sectionId);
		i.putExtra("url", url);
		activity.startActivity(i);
		// Passing 0 as the exit animation gives the current activity no exit transition while the
		// browser slides up from the bottom.
		activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
	}
	
	public static boolean canResolveIntent(Context context, Intent intent) {
		final PackageManager mgr = context.getPackageManager();
		List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);
		// True when at least one activity matches, and a null list counts as no match.
		return list != null && !list.isEmpty();
	}
	
	public static void startGetPhotoChooser(Activity activity, int activityResultCode)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		String pickTitle = Languages.getPluginChoosePicture(); 
		intent.setType("image/*");
		Intent chooserIntent = Intent.createChooser(intent, pickTitle);
		// The picked content comes back to the activity's onActivityResult under
		// activityResultCode.
		activity.startActivityForResult(chooserIntent, activityResultCode);
	}
	
	public static void share(Activity activity, String title, String url, String mItemId, String sectionId){
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The shared text is the title and URL joined by " : ".
		String shareBody = title + " : " + url;
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
		activity.startActivity(Intent.createChooser(sharingIntent, "Share with : "));
		// Tracking runs after the chooser is launched, whether or not the user completes a share,
		// and is skipped when the item id is empty.
		if(mItemId.length()!=0){
			StatsManager.getInstance().trackItemShared(mItemId, sectionId, title);
		}
	}
	
	public static void openInternalBrowser(String sectionId, String url, WeakReference<Activity> mActivityRef){
	    String SECTION_ID_BUNDLE = "sectionId";
		// Nothing is launched once the activity behind the weak reference has been collected.
		if (mActivityRef.get()!=null) {
			Intent i = new Intent(mActivityRef.get(), CustomBrowserActivity.class);
			i.putExtra(SECTION_ID_BUNDLE, sectionId);
			i.putExtra("url", url);
			mActivityRef.get().startActivity(i);
			mActivityRef.get().overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
		}
	}
	
}
