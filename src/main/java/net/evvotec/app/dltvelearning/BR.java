/*
 * Int ids of the bindable properties and layout variables, which the binding classes use as keys;
 * DataBinderMapperImpl.InnerBrLookup maps each id back to its name. The ids run from 0 to 36 with
 * no gaps. Because they are static final int constants, their values are inlined into any class
 * compiled against them.
 */
package net.evvotec.app.dltvelearning;

/**
 * Ids of the bindable properties and layout variables, as the data-binding compiler numbers them:
 * _all is 0, the names follow in alphabetical order.
 */
public class BR {
    public static final int _all = 0;

    public static final int address = 1;

    public static final int channel_image = 2;

    public static final int cityList = 3;

    public static final int date = 4;

    public static final int displayName = 5;

    public static final int districtList = 6;

    public static final int email = 7;

    public static final int epg_image = 8;

    public static final int expand = 9;

    public static final int female = 10;

    public static final int firstName = 11;

    public static final int flag_reminder = 12;

    public static final int flgGender = 13;

    public static final int imageUrl = 14;

    public static final int lastName = 15;

    public static final int likes = 16;

    public static final int likesText = 17;

    public static final int male = 18;

    public static final int month = 19;

    public static final int namEpgTh = 20;

    /**
     * The order compares character codes, and capital E sorts before the underscore, so namEpgTh
     * gets 20 and nam_epg_th gets 21; they are two separate ids.
     */
    public static final int nam_epg_th = 21;

    public static final int onair_desc = 22;

    public static final int phoneNo = 23;

    public static final int postCode = 24;

    public static final int provinceList = 25;

    public static final int selected = 26;

    public static final int urlImage = 27;

    public static final int urlImageEpg = 28;

    public static final int urlImageProgram = 29;

    public static final int videoName = 30;

    public static final int videoUrl = 31;

    public static final int viewModel = 32;

    public static final int views = 33;

    public static final int viewsFormatted = 34;

    public static final int viewsText = 35;

    /**
     * year is last at 36, so there are 37 ids in all.
     */
    public static final int year = 36;
}
