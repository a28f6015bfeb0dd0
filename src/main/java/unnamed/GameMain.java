/*
 * Central controller: the constructor wires up the display, the canvas thread, the save store, the
 * HUD and a config value, then starts the screen sequence. showScreen swaps the active screen by
 * number. The static instance is the access point every screen uses to reach the HUD, the sound
 * manager and the other screens. The shown screens chain logo (0) to splash (1), and the start,
 * settings and about screens go to the map (3). showScreen drops references to screens it leaves,
 * and it either recreates or reuses each screen as its cases decide.
 */
package unnamed;

import J2ME.MyMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameMain
{
    private String configText;
    private String configTail;
    public static GameMain instance = null;
    public UpgradeShop upgradeShop;
    private LogoScreen logoScreen;
    private SplashScreen menuScreen;
    private StartScreen startScreen;
    MainCanvas mapScreen;
    private SettingsScreen settingsScreen;
    private HelpScreen helpScreen;
    private AboutScreen aboutScreen;
    public BattleScreen battleScreen;
    private ExitDialog exitScreen;
    public J2ME.GameCanvas gameCanvas;
    private Display display;
    MyMIDlet midlet;
    public MusicPlayer soundManager;
    public RecordManager recordManager;
    public HudPanel hud;
    int configInt;

    public GameMain(MyMIDlet midlet)
    {
        this.midlet = midlet;
        // Set before anything else so that objects built below, such as the HUD and the first
        // screen, can reach this instance.
        instance = this;

        if (this.display == null)
        {
            this.display = midlet.m_display;
        }

        if (this.gameCanvas == null)
        {
            this.gameCanvas = new J2ME.GameCanvas();
            this.display.setCurrent(this.gameCanvas);
            // From here on the canvas runs on its own thread, before the save store and HUD exist.
            new Thread(this.gameCanvas).start();
        }

        if (recordStoreExists("SGZJ"))
        {
            recordManager = new RecordManager("SGZJ");
        }
        else
        {
            String name = "SGZJ";
            try
            {
                // Clears any store of that name before it is recreated with four "0" records; a
                // failure here is ignored.
                RecordStore.deleteRecordStore(name);
            }
            catch (RecordStoreException ex)
            {
            }

            this.recordManager = new RecordManager("SGZJ");

            // Create the four default records
            recordManager.write("0".getBytes(), 0, "0".getBytes().length);
            recordManager.write("0".getBytes(), 0, "0".getBytes().length);
            recordManager.write("0".getBytes(), 0, "0".getBytes().length);
            recordManager.write("0".getBytes(), 0, "0".getBytes().length);
        }

        byte[] data1 = recordManager.readRecord(1);
        String score = new String(data1, 0, data1.length);
        score.equals("0");

        byte[] data2 = recordManager.readRecord(2);
        String sound = new String(data2, 0, data2.length);
        sound.equals("0");

        byte[] data3 = recordManager.readRecord(3);
        String param = new String(data3, 0, data3.length);
        param.equals("0");

        // The HUD is created before the first screen because screen constructors such as
        // AboutScreen's read GameMain.instance.hud.
        this.hud = new HudPanel();

        // Config resource is of the form "part|part|number"
        this.configText = readTextResource("/yicha.txt");

        // Example: for "a|b|42", sep1 is 1, sep2 is 3 and configInt becomes 42. If there is no
        // '|', including an empty text, the substring calls throw, and a tail that is not a number
        // makes parseInt throw, so the constructor fails.
        int sep1 = this.configText.indexOf("|");
        int sep2 = this.configText.indexOf("|", sep1 + 1);

        this.configText.substring(0, sep1);
        this.configText.substring(sep1 + 1, sep2);
        this.configTail = this.configText.substring(sep2 + 1);

        this.configInt = Integer.parseInt(configTail.trim());

        showScreen(0);
    }

    /**
     * Unknown screen numbers, such as 8, do nothing.
     */
    public final void showScreen(int screen)
    {
        switch (screen)
        {
            case 0: // Logo
                logoScreen = new LogoScreen();
                gameCanvas.setScreen(logoScreen);
                break;

            case 1:
                logoScreen = null;
                menuScreen = new SplashScreen();
                gameCanvas.setScreen(menuScreen);
                break;

            case 2: // Start
                menuScreen = null;
                startScreen = new StartScreen();
                gameCanvas.setScreen(startScreen);
                break;

            // Going to the map drops every other screen. The map screen is built, and music track
            // 0 started, only when none exists, so returning from help, about or settings reuses
            // it.
            case 3:
                logoScreen = null;
                menuScreen = null;
                startScreen = null;
                battleScreen = null;
                settingsScreen = null;
                helpScreen = null;
                aboutScreen = null;
                battleScreen = null;

                if (mapScreen == null)
                {
                    mapScreen = new MainCanvas();
                    instance.soundManager.play(0);
                }

                gameCanvas.setScreen(mapScreen);
                break;

            case 4:
                // Help and about are cached here until the map or battle case clears them.
                if (helpScreen == null)
                {
                    helpScreen = new HelpScreen();
                }

                gameCanvas.setScreen(helpScreen);
                break;

            case 5: // About
                if (aboutScreen == null)
                {
                    aboutScreen = new AboutScreen();
                }

                gameCanvas.setScreen(aboutScreen);
                break;

            // Settings, the exit dialog and the upgrade shop are always rebuilt, so each visit
            // starts from their initial fields.
            case 6: // Settings
                settingsScreen = new SettingsScreen();
                gameCanvas.setScreen(settingsScreen);
                break;

            // Battle discards the map screen, so the next switch to the map builds a new one and
            // restarts music track 0.
            case 7: // Battle
                mapScreen = null;
                settingsScreen = null;
                helpScreen = null;
                aboutScreen = null;
                settingsScreen = null;
                if (battleScreen == null)
                {
                    battleScreen = new BattleScreen();
                }

                gameCanvas.setScreen(battleScreen);
                break;

            case 9: // Exit
                exitScreen = null;
                exitScreen = new ExitDialog();
                gameCanvas.setScreen(exitScreen);
                break;

            case 10: // Upgrade shop
                upgradeShop = new UpgradeShop();
                gameCanvas.setScreen(upgradeShop);
                break;
        }
    }

    private String readTextResource(String name)
    {
        // Returns the empty string if the resource is missing or reading fails.
        String text = "";

        InputStream inputStream = getClass().getResourceAsStream(name);

        if (inputStream != null)
        {
            ByteArrayOutputStream temp = new ByteArrayOutputStream();

            try
            {
                int ch;
                // Bytes are collected before decoding, so multi-byte UTF-8 characters stay intact.
                while ((ch = inputStream.read()) != -1)
                {
                    // Line breaks are dropped
                    if (ch != '\r' && ch != '\n')
                    {
                        temp.write(ch);
                    }
                }

                byte[] bytes = temp.toByteArray();
                text = new String(bytes, "UTF-8");

                // On an exception these closes are skipped and the text stays empty.
                inputStream.close();
                temp.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return text;
    }

    private static boolean recordStoreExists(String name)
    {
        // Only RecordStoreNotFoundException gives false; any other error while opening still gives
        // true.
        boolean result = true;
        RecordStore recordStore = null;

        try
        {
            recordStore = RecordStore.openRecordStore(name, false);
        }
        catch (RecordStoreNotFoundException ex)
        {
            result = false;
        }
        catch (Exception ex)
        {
        }
        finally
        {
            // Close errors are ignored, including the one when nothing was opened.
            try
            {
                recordStore.closeRecordStore();
            }
            catch (Exception ex)
            {
            }
        }

        return result;
    }
}
