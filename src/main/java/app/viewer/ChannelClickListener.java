/*
 * Handles taps in the channel drawer. Action 0 makes the stored number the current channel, loads
 * it and hides the channel lists. Any other action treats the number as a group index and shows
 * that group's channels in the detailed drawer. ChannelListUpdater creates its group buttons with
 * action 1.
 */
package app.viewer;

import android.view.View;

import com.my.cctvViewer.MainActivity;
import com.my.cctvViewer.R;

public final class ChannelClickListener implements View.OnClickListener{ 
	public final int action;
	public final MainActivity activity;
	public final int channel;
    public ChannelClickListener(MainActivity activity, int channel, int action) {
        this.action = action;
        this.activity = activity;
    	this.channel = channel;
    }
	@Override
	public final void onClick(View v) {
	    switch (action) { 
		case 0: 
		    activity.currentChannelIndex = channel;
	        activity.loadCurrentChannel(); 
	        activity.channelDrawerDetailed.setVisibility(View.GONE); 
	        if(activity.groupScroll != null) activity.groupScroll.setVisibility(View.GONE); 
		    break; 
		default: 
		    activity.showChannelsInGroup(channel); 
            activity.findViewById(R.id.DrawerLayoutDetailed).setVisibility(View.VISIBLE); 
            activity.findViewById(R.id.subMenuCCTV).setVisibility(View.VISIBLE); 
            activity.findViewById(R.id.CCTVScroll).setVisibility(View.VISIBLE);  
		    break; 
		}
	}    
}
