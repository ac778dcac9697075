package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View.OnClickListener;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * 替身：代替 ShareSDK 一键分享。不弹界面，show 直接交给指定平台的 share，
 * 完成报给该平台上设置的 PlatformActionListener。其余设置都不起作用。
 */
public class OnekeyShare {
	private String platform;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setVenueDescription(String venueDescription) {
	}

	public void setSilent(boolean silent) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, OnClickListener listener) {
	}

	public void setInstallUrl(String installUrl) {
	}

	public void setExecuteUrl(String executeUrl) {
	}

	/**
	 * Unlike the library's show, which opens its share interface and sends the title, text and
	 * links set above, this stub shares empty ShareParams and does nothing without a platform.
	 */
	public void show(Context context) {
		if (platform != null) {
			ShareSDK.getPlatform(context, platform).share(new Platform.ShareParams());
		}
	}
}
