/*
 * Builds the rows of a navigation menu list: header, plain, separator and profile rows. Rows are
 * added in order through the add methods, and each row is a MenuItemModel whose action string
 * identifies it. getView inflates one of two layouts by view type and caches its title and icon
 * views in a ViewHolder stored as the row's tag. It then sets the title in a fixed font and loads
 * the icon from a resource or a URL. getMenuAction and getPositionWithAction convert between list
 * positions and action strings.
 */
package net.evvotec.app.dltvelearning.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import net.evvotec.app.dltvelearning.GlideApp;
import net.evvotec.app.dltvelearning.MyApplication;
import net.evvotec.app.dltvelearning.R;

public class MenuListViewAdapter extends ArrayAdapter<MenuItemModel> {

	/**
	 * Holds the looked-up views as the row view's default tag. The action is taken from the row
	 * the view was first inflated for and is not updated when the view is reused.
	 */
	public static class ViewHolder {
		public final String action;
		public final TextView textHolder;
		public final ImageView imageHolder;

		public ViewHolder(String action, TextView textView,
						  ImageView imageView) {
			this.action = action;
			this.textHolder = textView;
			this.imageHolder = imageView;
		}
	}

	public MenuListViewAdapter(Context context) {
		// Passes 0 as the layout resource because getView inflates its own layouts.
		super(context, 0);
	}

	public void addHeader(@StringRes int titleRes) {
		// Header rows use action "header" and icon -1. The true flag gives view type 0 and makes
		// the row unclickable.
		add(new MenuItemModel("header", titleRes, -1, true));
	}

	public void addItem(String action, @StringRes int titleRes, int drawable) {
		add(new MenuItemModel(action, titleRes, drawable, false));
	}

	public void addItem(final MenuItemModel item) {
		add(item);
	}

	public void addProfileItem(String name, String avatarUrl) {
		// Profile rows carry a plain name instead of a string resource, so getView shows the title
		// text.
		add(new MenuItemModel("profile", name, avatarUrl));
	}

	@Override
	public int getItemViewType(int position) {
		MenuItemModel item = getItem(position);
		// Values must stay within 0 to getViewTypeCount() - 1, so the list only hands a recycled
		// header view to another header row.
		return item.isHeader ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		MenuItemModel item = getItem(position);
		// Separator rows and profile rows are unclickable, as is a row with action "profile" that
		// shows the guest title. All other rows are clickable unless they are headers.
		if (item.action == "sep") {
			return false;
		} else if (item.isProfile ||
				(item.action == "profile" &&
						item.titleRes == R.string.title_user_guest)) {
			return false;
		}
		return !getItem(position).isHeader;
	}

	@SuppressLint("RestrictedApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemModel rowData = getItem(position);

		View v = convertView;
		if (v == null) {
			int itemViewId;
			if (rowData.isHeader) {
				itemViewId = R.layout.list_view_menu_row_header;
			} else {
				itemViewId = R.layout.list_view_menu_row;
			}
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(itemViewId, null);
			TextView titleHolder;
			ImageView imageView = null;

			titleHolder = (TextView) v.findViewById(R.id.row_menu_title);

			imageView = (ImageView) v.findViewById(R.id.row_menu_icon);
			// The holder is made only on first inflation; recycled views keep theirs.
			v.setTag(new ViewHolder(rowData.action, titleHolder, imageView));

			// Keep the separator's layout image so recycled rows can get it back.
			ImageView inflatedSep =
					(ImageView) v.findViewById(R.id.row_menu_sep);
			if (inflatedSep != null) {
				// The drawable is keyed by view id, so it does not replace the ViewHolder kept in
				// the default tag.
				v.setTag(R.id.row_menu_sep, inflatedSep.getDrawable());
			}
		}

		// For separator
		ImageView imgVSep =
				(ImageView) v.findViewById(R.id.row_menu_sep);
		if (imgVSep != null) {
			// A reused view may have last been a separator, so other rows restore the saved
			// drawable instead of keeping the transparent one.
			if (rowData.action == "sep") {
				imgVSep.setImageResource(R.color.transparent);
			} else {
				imgVSep.setImageDrawable((Drawable) v.getTag(R.id.row_menu_sep));
			}
		}

		ViewHolder holder = null;
		if (v != null) {
			Object tag = v.getTag();
			if (tag instanceof ViewHolder) {
				holder = (ViewHolder) tag;
			}
		}

		if (rowData != null && holder != null) {
			if (holder.textHolder != null) {
				AQuery aq = new AQuery(holder.textHolder);
				aq.id(holder.textHolder)
						.typeface(MyApplication.FONT_SUKHUMVITSET_SEMIBOLD);
				// Profile rows, and rows whose titleRes is 0, show the plain title; all others
				// show the string resource.
				if (rowData.isProfile || rowData.titleRes == 0) {
					holder.textHolder.setText(rowData.title);
				} else {
					holder.textHolder.setText(rowData.titleRes);
				}
			}
			if (holder.imageHolder != null) {
				AQuery aq = new AQuery(holder.imageHolder);
				DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
				int deviceDPI = metrics.densityDpi;
				if (rowData.isProfile) {
					int sizeDP = 40;
					// Scaled by the display density: at 480 dpi this gives 3 * 40 = 120 px.
					int sizeInPx = Math.round(metrics.density * sizeDP);
					ImageOptions options = new ImageOptions();
					options.round = sizeInPx;
					options.targetWidth = sizeInPx;
					aq.id(holder.imageHolder)
							.image(rowData.iconURL, options).visible();
					holder.imageHolder.setVisibility(View.VISIBLE);
				} else if (rowData.iconRes == 0 && rowData.iconURL != null && !rowData.iconURL.isEmpty()) {
					int sizeDP = 32;
					int sizeInPx = Math.round(metrics.density * sizeDP);
					try {
						GlideApp.with(getContext()).load(rowData.iconURL)
								.placeholder(R.color.gray_light)
								.override(sizeInPx, sizeInPx)
								.fitCenter()
								.into(holder.imageHolder);
					} catch (Exception e) {
					}
					holder.imageHolder.setVisibility(View.VISIBLE);
				} else if (rowData.iconRes > 0) {
					aq.id(holder.imageHolder)
							.image(rowData.iconRes).visible();
				} else {
					// Hides the icon. The other branches make it visible again when this view is
					// reused for a row that has an icon.
					holder.imageHolder.setVisibility(View.GONE);
				}
			}
		}
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public String getMenuAction(int position) {
		return getItem(position).action;
	}

	public int getPositionWithAction(String action) {
		// Scans in order and returns the first match. If nothing matches it returns 0, which
		// cannot be told apart from a match at position 0.
		int position = 0, count = getCount();
		for (int i = 0; i < count; i += 1) {
			if (getItem(i).action.equals(action)) {
				position = i;
				break;
			}
		}
		return position;
	}
}
