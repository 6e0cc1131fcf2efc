/*
 * Holds one channel's title, group and candidate stream URLs. url starts as the first entry and
 * index starts at 0. url stays null when the list is empty.
 */
package app.viewer;

import java.util.ArrayList;
import java.util.List;

public final class Channel {
    public  String url;
    public  int index;
    public final String title;
    public final String group;
    public final List<String> urls;
    
    public Channel(String title, String group, ArrayList<String> urls) {
        this.title = title;
        this.group = group;
        this.urls = urls;
        this.index = 0;
        if (urls.isEmpty() == false ) {
            this.url = urls.get(0);
        }
    }
}
