package net.evvotec.util;

/**
 * A web link to open in WebViewActivity: the page title and its URL.
 */
public class LinkHolder {
	public String title;
	public String linkUrl;

	public LinkHolder() {
	}
}
