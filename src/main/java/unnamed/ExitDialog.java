/*
 * Full-screen exit confirmation: one key returns to the map screen, and another stops the music,
 * detaches the canvas screen and ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExitDialog implements J2ME.Screen {
   private int screenHeight;
   private int screenWidth = 240;

   public ExitDialog() {
      this.screenHeight = 320;
   }

   public final void handleKey(int key) {
      switch(key) {
      case -7:
         GameMain.instance.showScreen(3);
         GameMain.instance.hud.panelState = 1;
         return;
      // This case falls through to default, which does nothing.
      case -6:
         GameMain.instance.soundManager.stop();
         GameMain.instance.gameCanvas.setScreen((J2ME.Screen)null);
         GameMain.instance.midlet.notifyDestroyed();
      default:
      }
   }

   public final void tick() {
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(16777215);
      // Anchor 17 centers the title horizontally at its top edge, while 36 and 40 pin the labels
      // to the bottom-left and bottom-right corners.
      graphics.drawString("Thoát không?", this.screenWidth / 2, this.screenHeight / 4 + 20, 17);
      graphics.drawString("Đồng ý", 2, this.screenHeight - 2, 36);
      graphics.drawString("Bỏ qua", this.screenWidth - 2, this.screenHeight - 2, 40);
   }
}
