/*
 * Wraps one MMAPI player that loops a bundled audio resource, with volume doubling as on/off. A
 * level of zero stops playback, and any other level starts it if it is not already running. The
 * constructor does all setup, so setVolume is the only call needed afterwards.
 */
package game.themagiccircle;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener
{
	private Player player;
	VolumeControl volume;

	public MusicPlayer(String resName)
	{
		// A missing resource is only logged; createPlayer then fails, and the catch leaves player
		// and volume null.
		InputStream is = getClass().getResourceAsStream(resName);
		if(is == null)
			System.out.println("Error happens: InputStream not found " + resName);
		try
		{
			if(Settings.useMidi)
				player = Manager.createPlayer(is, "audio/midi");
			else
				player = Manager.createPlayer(is, "audio/mpeg");
			// Realizing and prefetching up front acquires resources so the first start plays with
			// little delay, and the loop count of 9999 repeats the track nearly indefinitely.
			player.realize();
			player.addPlayerListener(this);
			player.prefetch();
			player.setLoopCount(9999);
			volume = (VolumeControl)player.getControl("VolumeControl");
		}
		catch(Exception je)
		{
			je.printStackTrace();
		}
	}
	
	public final void setVolume(int vol)
	{
		volume.setLevel(vol);
		try
		{
			// Reading the level back after setLevel uses the value the control actually applied,
			// which may differ from the one requested.
			if(volume.getLevel() == 0)
				player.stop();
			else if(volume.getLevel() != 0)
				if(player.getState() != Player.STARTED)
				{
					try
					{
						player.start();
					}
					catch(MediaException me)
					{
						me.printStackTrace();
					}
				}
		}
		catch(Exception e)
		{
		}
	}

	public final void playerUpdate(Player player, String arg1, Object arg2)
	{
	}
}
