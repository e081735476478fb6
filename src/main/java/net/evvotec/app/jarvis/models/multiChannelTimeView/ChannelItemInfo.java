/*
 * Holds one programme slot for a channel: channel, name, start and stop as strings, all public and
 * set once in the constructor.
 */
package net.evvotec.app.jarvis.models.multiChannelTimeView;

public class ChannelItemInfo {
    public String itemChannel;
    public String itemName;
    public String itemStartDate;
    public String itemStopDate;

    public ChannelItemInfo(String item_channel,
                           String item_nameTh,
                           String item_start_date,
                           String item_stop_date){
        // The values are stored as given. Nothing parses the dates or checks that start comes
        // before stop.
        itemChannel = item_channel;
        itemName = item_nameTh;
        itemStartDate = item_start_date;
        itemStopDate = item_stop_date;
    }
}
