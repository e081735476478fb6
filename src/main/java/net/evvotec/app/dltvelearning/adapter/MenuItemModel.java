/*
 * Holds one menu entry, defined either by string and drawable resource ids with an optional header
 * flag, or by a literal title and icon URL. Only the URL constructor can set isProfile, which it
 * does when the action is "profile".
 */
package net.evvotec.app.dltvelearning.adapter;

public class MenuItemModel {
  public int titleRes;
  public int iconRes;
  public String iconURL;
  public String action;
  public boolean isHeader;
  public boolean isProfile;
  public String title;

  public MenuItemModel(String action, int titleRes, int iconRes, boolean isHeader) {
    this.action = action;
    this.titleRes = titleRes;
    this.iconRes = iconRes;
    this.isHeader = isHeader;
    this.isProfile = false;
  }

    public MenuItemModel(String action, int titleRes, int iconRes) {
        this(action, titleRes, iconRes, false);
    }

    public MenuItemModel(String action, String title, String iconUrl) {
        this.isProfile = "profile".equals(action);
        this.action = action;
        this.titleRes = 0;
        this.iconRes = 0;
        this.title = title;
        this.iconURL = iconUrl;
        this.isHeader = false;
    }

}
