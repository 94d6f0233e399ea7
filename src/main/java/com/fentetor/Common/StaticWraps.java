package com.fentetor.Common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.MenuItem;

/**
 * Calls into APIs newer than the oldest supported level, kept in their own classes so that older
 * levels never load them.
 */
public class StaticWraps
{
	public static class ActionBarWrap
	{
		public static void setTitle(Activity activity, String title)
		{
			ActionBar bar = activity.getActionBar();
			if (bar != null)
				bar.setTitle(title);
		}

		public static void setShowAsActionIfRoom(MenuItem item)
		{
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	public static class PicThumbnailWrap
	{
		/**
		 * A thumbnail of the image file that fits height x width, or null when it can't be read.
		 */
		public static Bitmap getMiniThumbnail(Context ctx, String path, int height, int width)
		{
			return GeneralUtils.getTargetBitmap(GeneralUtils.getScaledBitmap(path, height), height, width);
		}
	}

	public static class VidThumbnailWrap
	{
		/**
		 * A frame of the video file that fits height x width, or null when none can be taken.
		 */
		@SuppressWarnings("deprecation")
		public static Bitmap getMiniThumbnail(Context ctx, String path, int height, int width)
		{
			return GeneralUtils.getTargetBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND), height, width);
		}
	}
}
