package com.fentetor.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.beltetor.sdk.GetJarPage;
import com.fentetor.SECuRETSpyCamLib.R;

/**
 * Dialogs, store links and bitmap scaling shared by the product apps.
 */
public class GeneralUtils
{
	/**
	 * Shows a message with an OK button. An icon of 0 means the app's icon and a null title the
	 * app's name. With exitOnOk the activity finishes after OK; onOk, when given, runs on OK too.
	 */
	public static void showAlert(final Context ctx, int icon, String title, String message, final boolean exitOnOk, final DialogInterface.OnClickListener onOk)
	{
		AlertDialog alert = new AlertDialog.Builder(ctx).create();
		alert.setIcon(icon != 0 ? icon : ctx.getApplicationInfo().icon);
		alert.setTitle(title != null ? title : ctx.getResources().getString(R.string.app_name));
		alert.setMessage(message);
		alert.setCancelable(true);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				if (onOk != null)
					onOk.onClick(dialog, id);
				if (exitOnOk && ctx instanceof Activity)
					((Activity)ctx).finish();
			}
		});
		alert.show();
	}

	public static void showHelp(Context ctx, String text, boolean exitOnOk, DialogInterface.OnClickListener onOk)
	{
		showAlert(ctx, android.R.drawable.ic_menu_help, ctx.getResources().getString(R.string.help), text, exitOnOk, onOk);
	}

	/**
	 * Offers the full version: Upgrade opens the store of the distribution channel, and when the
	 * rewards page is there, a second button buys the product with rewards. With exitOnCancel,
	 * cancelling the offer finishes the activity.
	 */
	public static void doUpgrade(final Activity ctx, final int channel, String message, final String appLink, final String slideMeLink, final String amazonLink,
								 final GetJarPage rewardPage, final String productId, final String productName, final String productDescription, final int productCost,
								 final boolean exitOnCancel)
	{
		AlertDialog alert = new AlertDialog.Builder(ctx).create();
		alert.setIcon(ctx.getApplicationInfo().icon);
		alert.setTitle(ctx.getResources().getString(R.string.upgrade));
		alert.setMessage(message);
		alert.setCancelable(!exitOnCancel);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				String link = appLink;
				if (channel == ctx.getResources().getInteger(R.integer._disSlideMe))
					link = slideMeLink;
				else if (channel == ctx.getResources().getInteger(R.integer._disAmazon) && amazonLink.length() > 0)
					link = amazonLink;
				openLink(ctx, link);
			}
		});
		if (rewardPage != null)
		{
			alert.setButton(AlertDialog.BUTTON_NEUTRAL, ctx.getResources().getString(R.string.rewards), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					rewardPage.setProduct(productId, productName, productDescription, productCost);
					rewardPage.showPage();
				}
			});
		}
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				if (exitOnCancel)
					ctx.finish();
			}
		});
		alert.show();
	}

	public static void doAbout(Context ctx, String name, int icon, String version, int channel)
	{
		showAlert(ctx, icon, ctx.getResources().getString(R.string.about), name + "\n" + ctx.getResources().getString(R.string.version, version), false, null);
	}

	public static void doMoreApps(Context ctx)
	{
		openLink(ctx, ctx.getResources().getString(R.string._moreAppsLink));
	}

	private static void openLink(Context ctx, String link)
	{
		try
		{
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
		catch (Exception ex)
		{
			Toast.makeText(ctx, ctx.getResources().getString(R.string.could_not_start_activity_for_intent), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Scales a bitmap to fit inside height x width, keeping its aspect ratio. Null stays null.
	 */
	public static Bitmap getTargetBitmap(Bitmap bm, int height, int width)
	{
		if (bm == null)
			return null;
		float scale = Math.min((float)height / bm.getHeight(), (float)width / bm.getWidth());
		int w = Math.max(1, Math.round(bm.getWidth() * scale));
		int h = Math.max(1, Math.round(bm.getHeight() * scale));
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	/**
	 * Decodes a drawable resource scaled to the given height.
	 */
	public static Bitmap getScaledBitmap(Context ctx, int resId, int height)
	{
		return scaleToHeight(BitmapFactory.decodeResource(ctx.getResources(), resId), height);
	}

	/**
	 * Decodes an image file, subsampled so that no more than twice the given height is read, and
	 * scales it to that height.
	 */
	public static Bitmap getScaledBitmap(String path, int height)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (opts.outHeight / (opts.inSampleSize * 2) >= height)
			opts.inSampleSize *= 2;
		return scaleToHeight(BitmapFactory.decodeFile(path, opts), height);
	}

	private static Bitmap scaleToHeight(Bitmap bm, int height)
	{
		if (bm == null || height <= 0)
			return bm;
		int width = Math.max(1, bm.getWidth() * height / bm.getHeight());
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}
}
