/*
 * One shared MIDI player. play closes any current player and records the track, then, unless
 * volume is 0, opens that track's resource and loops it with the static volume applied. volume and
 * currentTrack are static and public, and applyVolume pushes a changed volume to the playing
 * track.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
    public static int volume;
    public static int currentTrack;
    private static MusicPlayer instance;
    Player player;

    public static MusicPlayer getInstance()
    {
        if (instance == null)
        {
            instance = new MusicPlayer();
        }
        return instance;
    }

    // Plays /yinyue/<track>.mid over and over; nothing plays at volume 0
    public final void play(int track)
    {
        stop();
        // The track is recorded even when muted, so currentTrack still names what should play.
        currentTrack = track;
        if (volume == 0)
        {
            return;
        }
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream("/yinyue/" + track + ".mid"), "audio/midi");
            // A loop count of -1 repeats without end.
            player.setLoopCount(-1);
            player.realize();
            applyVolume();
            player.start();
        }
        catch (Exception ex)
        {
            System.out.println(ex.toString());
        }
    }

    public final void stop()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }

    public final void applyVolume()
    {
        if (player != null)
        {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            // If the player offers no volume control, it plays at its default level.
            if (control != null)
            {
                control.setLevel(volume);
            }
        }
    }
}
