/*
 * Holds one community entry, keyed by a program type id, with its names, member count, joined
 * flag, color, image URL and member avatar URLs. It can be built empty, from an id and a name,
 * from a string map, or from a ProgramType. The map and ProgramType paths both replace a missing
 * or empty color with "#FFFFFF". They pick community_name in opposite order: the map prefers the
 * Thai name, while ProgramType prefers its own community name.
 */
package net.evvotec.app.dltvelearning.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramType;

public class CommunityItem implements Serializable {
    public int program_type_id = 0;
    public int member_count = 0;
    public int joined_flag = 0;
    public String program_type_name_th = "N/A";
    public String program_type_name_en = "N/A";
    public String community_name = "N/A";
    public String cod_color;
    public String url_image;
    public ArrayList<String> member_avatar_urls = new ArrayList<String>();

    private final static String key_program_type_id = "program_type_id";
    private final static String key_member_count = "member_count";
    private final static String key_joined_flag = "joined_flag";
    private final static String key_program_type_name_th = "program_type_name_th";
    private final static String key_program_type_name_en = "program_type_name_en";
    private final static String key_community_name = "community_name";
    private final static String key_cod_color = "cod_color";
    private final static String key_url_image = "url_image";


    /**
     * The color and image get defaults here; the names stay "N/A" and the counts 0 from their
     * field initializers.
     */
    public CommunityItem() {
        cod_color = "#FFFFFF";
        url_image = "";
    }

    /**
     * One name fills the Thai, English and community names. This constructor does not assign the
     * color or the image.
     */
    public CommunityItem(int id, String name) {
        this.program_type_id = id;
        this.program_type_name_th = name;
        this.program_type_name_en = name;
        this.community_name = name;
    }

    /**
     * An absent key reads as "" for strings and 0 for ints. A value that does not parse, such as
     * "12a", also becomes 0.
     */
    public CommunityItem(HashMap<String, String> map) {

        this.program_type_id = getIntValue(map, key_program_type_id);
        this.member_count = getIntValue(map, key_member_count);
        this.joined_flag = getIntValue(map, key_joined_flag);
        this.program_type_name_th = getStringValue(map, key_program_type_name_th);
        this.program_type_name_en = getStringValue(map, key_program_type_name_en);

        // A non-empty Thai name is used as community_name, and the map's community_name key is
        // read only when the Thai name is empty.
        if (this.program_type_name_th.isEmpty()) {
            this.community_name = getStringValue(map, key_community_name);
        } else {
            this.community_name = program_type_name_th;
        }

        this.cod_color = getStringValue(map, key_cod_color);
        if (cod_color.isEmpty()) {
            cod_color = "#FFFFFF";
        }

        this.url_image = getStringValue(map, key_url_image);
    }

    /**
     * A null id becomes 0.
     */
    public CommunityItem(ProgramType item) {
        this.program_type_id = (item.getProgram_type_id()==null) ? 0 : item.getProgram_type_id();
        this.member_count = item.getMember_count();
        this.joined_flag = item.getJoined_flag();
        this.program_type_name_th = item.getProgram_type_name_th();
        this.program_type_name_en = item.getProgram_type_name_en();
        this.community_name = item.getCommunity_name();
        this.cod_color = (item.getCod_color()==null||item.getCod_color().isEmpty()) ? "#FFFFFF" : item.getCod_color();
        this.url_image = (item.getUrl_image()==null) ? "" : item.getUrl_image();

        // Here the item's own community name wins, and the Thai name is used only when it is null.
        if (this.community_name == null) {
            this.community_name = program_type_name_th;
        }

        // URLs are copied one at a time into this object's own list. If an exception stops the
        // copy, it is ignored and the entries already added stay.
        this.member_avatar_urls.clear();
        try {
            if (item.getMember_avatar_urls() != null) {
                for (int i = 0, n = item.getMember_avatar_urls().size(); i < n; i++) {
                    this.member_avatar_urls.add(item.getMember_avatar_urls().get(i));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The empty string returned for a missing key fails to parse and gives 0.
     */
    int getIntValue(HashMap<String, String> map, String key) {
        String value = getStringValue(map, key);
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A key that is not present gives "".
     */
    String getStringValue(HashMap<String, String> map, String key) {
        if (map.containsKey(key)) {
            try {
                return map.get(key);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }
}
