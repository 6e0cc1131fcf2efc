/*
 * Runs as a Runnable that puts new channel and group lists on the shared MainActivity. It then
 * rebuilds the group drawer with one button per group plus a final on-demand button, and restores
 * and loads the saved channel. Loading comes last so that it reads the new lists.
 */
package app.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;

import com.my.cctvViewer.MainActivity;
import com.my.cctvViewer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the activity's channel lists and rebuilds the drawer. Button i opens the channels of
 * group i, so the buttons keep the order of channelGroups.
 */
public final class ChannelListUpdater implements Runnable {
    public final MainActivity activity;
    public final List<Channel> channels;
    public final List<String> channelGroups;
    public ChannelListUpdater(MainActivity activity, ArrayList<Channel> channels, ArrayList<String> channelGroups) {
        this.activity = activity;
        this.channels = channels;
        this.channelGroups = channelGroups;
    }
    @Override
    public final void run() {
        activity.channels = channels;
    	activity.channelGroups = channelGroups;
        // The drawer is looked up on the first run only. Clearing it first stops a repeated run
        // from stacking duplicate buttons.
        if (activity.groupDrawer == null) {
        	 activity.groupDrawer = activity.findViewById(R.id.DrawerLayout);
        }
        activity.groupDrawer.removeAllViews();
        
        // The loop reads activity.channelGroups, which was just set to this.channelGroups, so
        // button i matches group i of the new list.
        for (int i = 0; i < activity.channelGroups.size(); i++) {
            final String cName = activity.channelGroups.get(i);
            Button btn = new Button(activity);
            btn.setText(cName);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(4, 4, 4, 4); 
            btn.setLayoutParams(lp);            
            btn.setPadding(16, 16, 16, 16);
            btn.setTextColor(activity.getResources().getColor(android.R.color.white));
            btn.setBackground(activity.getResources().getDrawable(R.drawable.detailed_channel_selector));
            btn.setTextSize(activity.textSizeSp);
             
            // Action 1 takes the group branch of ChannelClickListener, with i as the group index.
            btn.setOnClickListener(new ChannelClickListener(activity, i, 1));
            activity.groupDrawer.addView(btn);
        }
            // The on-demand button is added after the groups, with a larger top margin of 28 that
            // sets it apart. Code 18 matches no case in ActionClickListener, so its default branch
            // switches to the on-demand view.
            final Button btn = new Button(activity);
            btn.setText("影视点播");
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(4, 28, 4, 4); 
            btn.setLayoutParams(lp);            
            btn.setPadding(16, 16, 16, 16);
            btn.setTextColor(activity.getResources().getColor(android.R.color.white));
            btn.setBackground(activity.getResources().getDrawable(R.drawable.detailed_channel_selector));
            btn.setTextSize(activity.textSizeSp); 
            btn.setOnClickListener(new ActionClickListener(activity, 18));
            activity.groupDrawer.addView(btn);
            
        // With an empty list, nothing is loaded and currentChannelIndex keeps its old value. With
        // 10 channels, a saved index of 12 resets to 0.
        if (!activity.channels.isEmpty()) {
            SharedPreferences prefs = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            // The saved index defaults to 0, and one beyond the new list falls back to 0.
            activity.currentChannelIndex = prefs.getInt("currentLiveIndex", 0);
            if (activity.currentChannelIndex >= activity.channels.size()) activity.currentChannelIndex = 0;
            activity.loadCurrentChannel();
        }
    }
}
