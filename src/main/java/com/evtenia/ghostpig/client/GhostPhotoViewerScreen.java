/*
 * Shows one saved ghost photo full-screen under an archive header, with its scene, treatment,
 * status, zoom and in-game time. m_7856_ loads the PNG for the id only once, guarded by texture.
 * It crops the 904x508 window out of a 960x640 print and registers the result as a dynamic
 * texture, and m_88315_ scales that texture to fit and draws it. If the file is absent, outside
 * the photo folder or unreadable, a placeholder is drawn instead. m_7861_ releases the registered
 * texture and the DynamicTexture.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class GhostPhotoViewerScreen extends Screen {
  private final String photoId;
  private final String scene;
  private final String status;
  private final int zoom;
  private final int treatment;
  private final long gameTime;
  private ResourceLocation texture;
  private DynamicTexture dynamicTexture;
  private int imageWidth = 512;
  private int imageHeight = 640;
  private boolean missing;

  public GhostPhotoViewerScreen(String photoId, String scene, String status, int zoom, int treatment, long gameTime) {
    super(Component.m_237113_(scene));
    this.photoId = photoId;
    this.scene = scene;
    this.status = status;
    this.zoom = zoom;
    this.treatment = treatment;
    this.gameTime = gameTime;
  }

  @Override
  protected void m_7856_() {
    if (texture != null) {
      return;
    }
    File directory = new File(Minecraft.m_91087_().f_91069_, "screenshots/ghostpig_photos");
    File file = new File(directory, photoId + ".png");
    // Resolving both paths canonically means an id that leads out of screenshots/ghostpig_photos
    // is treated as missing, the same as an absent file.
    if (!isWithinDirectory(directory, file) || !file.isFile()) {
      missing = true;
      return;
    }
    try (FileInputStream input = new FileInputStream(file)) {
      NativeImage image = NativeImage.m_85058_(input);
      // A 960x640 image is cropped to the 904x508 region starting at (28, 66).
      if (image.m_84982_() == 960 && image.m_85084_() == 640) {
        NativeImage cropped = new NativeImage(904, 508, false);
        for (int y = 0; y < cropped.m_85084_(); y++) {
          for (int x = 0; x < cropped.m_84982_(); x++) {
            cropped.m_84988_(x, y, image.m_84985_(x + 28, y + 66));
          }
        }
        image.close();
        image = cropped;
      }
      imageWidth = image.m_84982_();
      imageHeight = image.m_85084_();
      dynamicTexture = new DynamicTexture(image);
      // The hyphens of the UUID id become underscores in the texture name.
      texture = Minecraft.m_91087_().m_91097_().m_118490_("ghostpig_photo_" + photoId.replace('-', '_'), dynamicTexture);
    } catch (Exception exception) {
      missing = true;
    }
  }

  @Override
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    graphics.m_280509_(0, 0, f_96543_, f_96544_, -16315895);

    graphics.m_280509_(0, 0, f_96543_, 29, -15656939);
    graphics.m_280509_(0, 28, f_96543_, 30, -10783640);
    graphics.m_280056_(f_96547_, "GHOSTPIG FIELD ARCHIVE", 16, 10, -1971998, false);
    graphics.m_280056_(f_96547_, "CASE " + shortId(), f_96543_ - 16 - f_96547_.m_92895_("CASE " + shortId()), 10, -8547961, false);
    for (int line = 31; line < f_96544_; line += 8) {
      graphics.m_280509_(0, line, f_96543_, line + 1, 244162966);
    }

    if (missing || texture == null) {
      graphics.m_280137_(f_96547_, "FRAME UNAVAILABLE", f_96543_ / 2, f_96544_ / 2 - 5, -3183772);
      graphics.m_280137_(f_96547_, "ID " + shortId(), f_96543_ / 2, f_96544_ / 2 + 11, -9600649);
      return;
    }

    int maximumWidth = Math.max(120, f_96543_ - 48);
    int maximumHeight = Math.max(100, f_96544_ - 102);
    // The smaller ratio keeps the aspect. On a 480x270 GUI, a 904x508 frame fits 432x168, so the
    // scale is min(0.478, 0.331) = 0.331 and the frame is drawn at 299x168 at x = 90, y = 45.
    float scale = Math.min((float) maximumWidth / imageWidth, (float) maximumHeight / imageHeight);
    int drawWidth = Math.max(1, (int) (imageWidth * scale));
    int drawHeight = Math.max(1, (int) (imageHeight * scale));
    int x = (f_96543_ - drawWidth) / 2;
    int y = 45 + (maximumHeight - drawHeight) / 2;

    // Border around the photo.
    graphics.m_280509_(x - 7, y - 7, x + drawWidth + 7, y + drawHeight + 7, -14932190);
    graphics.m_280509_(x - 3, y - 3, x + drawWidth + 3, y + drawHeight + 3, -9337221);
    graphics.m_280411_(texture, x, y, drawWidth, drawHeight, 0.0F, 0.0F, imageWidth, imageHeight, imageWidth, imageHeight);

    int infoTop = y + drawHeight - 29;
    graphics.m_280509_(x, infoTop, x + drawWidth, y + drawHeight, -653784054);
    String sceneLabel = f_96547_.m_92834_(scene.toUpperCase(), Math.max(50, drawWidth / 2));
    graphics.m_280056_(f_96547_, sceneLabel, x + 10, infoTop + 6, treatment == 3 ? -37790 : -2037791, false);
    graphics.m_280056_(f_96547_, treatmentLabel(), x + 10, infoTop + 17, treatment == 3 ? -37790 : -8411503, false);
    String metadata = f_96547_.m_92834_(status.toUpperCase() + "  /  x" + Math.max(1, zoom) + "  /  " + formatTime(gameTime), Math.max(50, drawWidth / 2));
    graphics.m_280056_(f_96547_, metadata, x + drawWidth - 10 - f_96547_.m_92895_(metadata), infoTop + 11, -7232614, false);

    // This mapping matches the tear rates used in GhostCameraClientState.treatPhoto. Below 30,
    // which only treatment 4 and 3 reach, the meter uses the warning colour.
    int integrity = switch (treatment) {
      case 2 -> 58;
      case 3 -> 24;
      case 4 -> 12;
      default -> 91;
    };
    // The meter goes 13 pixels under the photo but never lower than 15 pixels above the bottom
    // edge.
    int meterY = Math.min(f_96544_ - 15, y + drawHeight + 13);
    graphics.m_280509_(x, meterY, x + drawWidth, meterY + 3, -15393511);
    graphics.m_280509_(x, meterY, x + drawWidth * integrity / 100, meterY + 3, integrity < 30 ? -3255987 : -9527168);
  }

  private String shortId() {
    return photoId.substring(0, Math.min(8, photoId.length())).toUpperCase();
  }

  private static boolean isWithinDirectory(File directory, File file) {
    try {
      return file.getCanonicalFile().toPath().startsWith(directory.getCanonicalFile().toPath());
    } catch (IOException exception) {
      return false;
    }
  }

  private String treatmentLabel() {
    return switch (treatment) {
      case 2 -> "DEVELOPED FRAME";
      case 3 -> "CORRUPTED FRAME";
      case 4 -> "NO VALID SUBJECT";
      default -> "VALID EVIDENCE";
    };
  }

  /**
   * Game time 0 or less shows dashes. The day starts at 06:00, so day time 13500 gives hour (13 +
   * 6) % 24 = 19 and minute 500 × 60 / 1000 = 30, which is 19:30.
   */
  private static String formatTime(long gameTime) {
    if (gameTime <= 0L) {
      return "TIME     --:--";
    }
    long dayTime = Math.floorMod(gameTime, 24000L);
    long hours = ((dayTime / 1000L) + 6L) % 24L;
    long minutes = (dayTime % 1000L) * 60L / 1000L;
    return String.format("TIME     %02d:%02d", hours, minutes);
  }

  @Override
  public void m_7861_() {
    // The registered texture is released before the DynamicTexture is closed. Both fields are
    // nulled, so a repeated call does nothing.
    if (texture != null) {
      Minecraft.m_91087_().m_91097_().m_118513_(texture);
      texture = null;
    }
    if (dynamicTexture != null) {
      dynamicTexture.close();
      dynamicTexture = null;
    }
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}
