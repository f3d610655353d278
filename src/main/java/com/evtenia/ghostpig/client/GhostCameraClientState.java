/*
 * Keeps the client-side camera state that the tick, FOV, scroll and HUD hooks read, and turns a
 * photo request into a saved PNG. tick() refreshes cachedZoom from the ghost camera stack
 * currently in use, counts down the focus and flash timers, and rescans for a labelled subject,
 * which render() and applyFov() then draw from. A capture is only queued by captureRealPhoto() and
 * is grabbed later by capturePendingFrame(), which sends the id to the server and hands encoding
 * to the PHOTO_IO thread. treatLastPhoto() queues a rework of that same file on the same thread.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.MalformedPigEntity;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;
import com.evtenia.ghostpig.common.entity.UnknownPigEntity;
import com.evtenia.ghostpig.common.item.GhostCameraItem;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.v14.entity.CartoonCatEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GhostCameraClientState {
  /**
   * One daemon worker runs every photo write and treatment in submission order. A treatment queued
   * after a capture therefore runs only once that capture's file write has finished or failed.
   */
  private static final ExecutorService PHOTO_IO =
      Executors.newSingleThreadExecutor(
          task -> {
            Thread thread = new Thread(task, "Ghostpig Photo I/O");
            thread.setDaemon(true);
            return thread;
          });
  /**
   * forcedZoomTicks and forcedZoomStrength form a pair: tick() zeroes the strength when the ticks
   * run out, so a later startFocus() compares against 0 rather than an old value.
   */
  private static int forcedZoomTicks;
  private static int flashTicks;
  private static float forcedZoomStrength;
  private static int cachedZoom;
  private static int focusScanCooldown;
  private static String cachedFocusLabel = "";
  private static volatile String lastPhotoId;
  private static PendingCapture pendingCapture;

  private GhostCameraClientState() {
  }

  /**
   * Calls only extend or strengthen an effect and never shorten it. Focus (20, 0.5) followed by
   * (5, 0.9) leaves 20 ticks at strength 0.9.
   */
  public static void startFocus(int ticks, float strength, boolean flash) {
    forcedZoomTicks = Math.max(forcedZoomTicks, ticks);
    forcedZoomStrength = Math.max(forcedZoomStrength, strength);
    if (flash) {
      flashTicks = Math.max(flashTicks, 12);
    }
  }

  public static void tick() {
    if (forcedZoomTicks > 0) {
      forcedZoomTicks--;
      if (forcedZoomTicks == 0) {
        forcedZoomStrength = 0.0F;
      }
    }
    if (flashTicks > 0) {
      flashTicks--;
    }
    updateCameraCache();
    // A zoom of 0 means no ghost camera is in use, so the label is cleared. The cooldown is reset
    // so the next use of the camera scans on its first tick.
    if (cachedZoom <= 0) {
      cachedFocusLabel = "";
      focusScanCooldown = 0;
    } else if (--focusScanCooldown <= 0) {
      // Rescan for a focused subject every 10 ticks.
      cachedFocusLabel = focusedEvidenceLabel(Minecraft.m_91087_(), cachedZoom);
      focusScanCooldown = 10;
    }
  }

  public static int activeZoom() {
    return cachedZoom;
  }

  /**
   * Both divisors stack. At camera zoom 3 with no forced focus, 70 / (1 + 2 × 0.38) = 70 / 1.76 ≈
   * 39.8. A forced strength of 0.5 divides by a further 1.9. Zoom 1, or no camera, leaves the FOV
   * unchanged.
   */
  public static double applyFov(double fov) {
    double result = fov;
    if (cachedZoom > 1) {
      result /= 1.0 + (cachedZoom - 1) * 0.38;
    }
    if (forcedZoomTicks > 0 && forcedZoomStrength > 0.0F) {
      result /= 1.0 + forcedZoomStrength * 1.8;
    }
    return result;
  }

  /**
   * Returning true consumes the scroll even when the zoom is already at its limit. Returning
   * false, when no camera is in use or f_91080_ is set, lets it fall through.
   */
  public static boolean handleMouseScroll(double delta) {
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
      return false;
    }
    ItemStack camera = activeCamera(minecraft);
    if (camera.m_41619_()) {
      return false;
    }
    int current = GhostCameraItem.getZoom(camera);
    // Any delta that is not positive, including 0, steps down. The result is clamped to 1..4, so
    // scrolling up at 4 stays at 4.
    int next = Math.max(1, Math.min(4, current + (delta > 0 ? 1 : -1)));
    if (next != current) {
      // The stack NBT, the cache and the server are all updated, so the HUD and the next getZoom()
      // agree before the server replies. The sound's second numeric argument rises with the zoom,
      // for example 0.75 at x2.
      camera.m_41784_().m_128405_("GhostpigZoom", next);
      cachedZoom = next;
      focusScanCooldown = 0;
      ModNetworking.sendCameraZoom(next);
      minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.CAMERA_ZOOM_VHS.get(), 0.65F + next * 0.05F, 0.22F));
    }
    return true;
  }

  public static void captureRealPhoto() {
    // activeZoom() is 0 when no camera is in use, so a capture made then records x1.
    captureRealPhoto(Math.max(1, activeZoom()));
  }

  public static void captureRealPhoto(int captureZoom) {
    // Strength 0 means applyFov() adds no extra zoom, so this only starts the 12-tick flash.
    startFocus(12, 0.0F, true);
    String photoId = UUID.randomUUID().toString();
    int zoom = Math.max(1, Math.min(4, captureZoom));
    // Only one capture can be pending. A second request before the next capturePendingFrame()
    // replaces the first, and its id is never saved.
    pendingCapture = new PendingCapture(photoId, zoom);
  }

  public static void capturePendingFrame() {
    PendingCapture capture = pendingCapture;
    if (capture == null) {
      return;
    }
    // The request is cleared before any early return, so a frame grab that fails is dropped rather
    // than retried every frame.
    pendingCapture = null;
    Minecraft minecraft = Minecraft.m_91087_();
    RenderTarget target = minecraft.m_91385_();
    if (target == null) {
      return;
    }
    final NativeImage screenshot;
    try {
      screenshot = Screenshot.m_92279_(target);
    } catch (RuntimeException exception) {
      return;
    }
    File photoFile = new File(minecraft.f_91069_, "screenshots/ghostpig_photos/" + capture.photoId + ".png");
    // The id is recorded and sent before the file exists. Any later treatLastPhoto() goes through
    // PHOTO_IO behind this write, so it reads the finished file.
    lastPhotoId = capture.photoId;
    ModNetworking.sendCameraPhotoId(capture.photoId);
    // Encoding and writing happen off the render thread.
    PHOTO_IO.execute(() -> writeCapturedPhoto(screenshot, photoFile, capture.photoId, capture.zoom));
  }

  /**
   * Takes ownership of nativeImage and closes it when done. The bytes from m_85121_ are decoded
   * through ImageIO, and a null result means they could not be read as an image, so nothing is
   * written.
   */
  private static void writeCapturedPhoto(NativeImage nativeImage, File photoFile, String photoId, int zoom) {
    try (NativeImage image = nativeImage) {
      BufferedImage screenshot = ImageIO.read(new ByteArrayInputStream(nativeImage.m_85121_()));
      if (screenshot == null) {
        return;
      }
      File directory = photoFile.getParentFile();
      if (directory != null && !directory.isDirectory() && !directory.mkdirs()) {
        return;
      }
      ImageIO.write(screenshot, "png", photoFile);
    } catch (Exception ignored) {
      // Saving the photo is best-effort; failures are ignored.
    }
  }

  public static void corruptLastPhoto() {
    // Treatment 3 has integrity 24, so about three bands in four are torn. gameTime 0 develops the
    // frame at time 0 of day 1.
    treatLastPhoto("Ghostpig Sighting", 3, activeZoom(), 0L);
  }

  public static void treatLastPhoto(String scene, int treatment, int zoom, long gameTime) {
    String photoId = lastPhotoId;
    // A null lastPhotoId means nothing has been captured since the client started.
    if (photoId == null) {
      return;
    }
    File file = new File(Minecraft.m_91087_().f_91069_, "screenshots/ghostpig_photos/" + photoId + ".png");
    PHOTO_IO.execute(() -> treatPhoto(file, photoId, scene, treatment, zoom, gameTime));
  }

  private static void treatPhoto(File file, String photoId, String scene, int treatment, int zoom, long gameTime) {
    // The frame is developed as a VHS still and printed into the 904x508 window of a 960x640 card (the part the viewer shows);
    // the lower the treatment's integrity, the more of its bands are torn sideways.
    int time = (int) Math.floorMod(gameTime, 24000L);
    // These are the same treatment-to-integrity values that GhostPhotoViewerScreen shows on its
    // meter. Treatment 2 gives 58, and 1 or any unknown value gives 91.
    int integrity = switch (treatment) {
      case 2 -> 58;
      case 3 -> 24;
      case 4 -> 12;
      default -> 91;
    };
    try (FileInputStream input = new FileInputStream(file);
         NativeImage screenshot = NativeImage.m_85058_(input);
         NativeImage frame = VhsFilter.develop(screenshot, (int) (gameTime / 24000L) + 1, time, photoId.hashCode() * 31L + time);
         NativeImage print = new NativeImage(960, 640, false)) {
      // The seed comes only from the photo id, treatment and zoom, so treating the same photo the
      // same way always tears the same bands.
      Random tear = new Random(photoId.hashCode() * 31L + treatment * 7L + zoom);
      for (int y = 0; y < 640; y++) {
        for (int x = 0; x < 960; x++) {
          print.m_84988_(x, y, 0xFF101010);
        }
      }
      int shift = 0;
      for (int y = 0; y < 508; y++) {
        if (y % 8 == 0) {
          // A new band starts every 8 rows, giving 64 bands over 508 rows (the last one 4 rows
          // tall). With integrity 24, a roll below 24 keeps the band straight; otherwise it is
          // offset by 0..903 pixels.
          shift = tear.nextInt(100) < integrity ? 0 : tear.nextInt(904);
        }
        for (int x = 0; x < 904; x++) {
          // floorMod wraps the shifted column back into 0..903, so a torn band rotates sideways
          // and no pixels are lost. The offset (28, 66) is the same window the viewer crops back
          // out.
          print.m_84988_(28 + x, 66 + y, frame.m_84985_(Math.floorMod(x + shift, 904) * VhsFilter.W / 904, y * VhsFilter.H / 508));
        }
      }
      // The treated print overwrites the captured PNG under the same id, so the viewer only ever
      // sees the latest treatment.
      Files.write(file.toPath(), print.m_85121_());
    } catch (Exception ignored) {
      // Treating the photo is best-effort, like saving it.
    }
  }

  public static void openPhoto(ItemStack stack) {
    // Without an id there is no file to look up. Every other tag falls back to a default: "Ghost
    // Photo", "developed", x1, treatment 1 and game time 0.
    if (!stack.m_41782_() || !stack.m_41783_().m_128441_("GhostpigPhotoId")) {
      return;
    }
    String scene = stack.m_41783_().m_128441_("GhostpigPhotoScene") ? stack.m_41783_().m_128461_("GhostpigPhotoScene") : "Ghost Photo";
    String status = stack.m_41783_().m_128441_("GhostpigPhotoStatus") ? stack.m_41783_().m_128461_("GhostpigPhotoStatus") : "developed";
    int zoom = stack.m_41783_().m_128441_("GhostpigPhotoZoom") ? stack.m_41783_().m_128451_("GhostpigPhotoZoom") : 1;
    int treatment = stack.m_41783_().m_128441_("GhostpigPhotoTreatment") ? stack.m_41783_().m_128451_("GhostpigPhotoTreatment") : 1;
    long gameTime = stack.m_41783_().m_128441_("GhostpigPhotoGameTime") ? stack.m_41783_().m_128454_("GhostpigPhotoGameTime") : 0L;
    Minecraft.m_91087_().m_91152_(new GhostPhotoViewerScreen(stack.m_41783_().m_128461_("GhostpigPhotoId"), scene, status, zoom, treatment, gameTime));
  }

  public static void render(GuiGraphics graphics) {
    Minecraft minecraft = Minecraft.m_91087_();
    int width = minecraft.m_91268_().m_85445_();
    int height = minecraft.m_91268_().m_85446_();
    // While a screen is open, the viewfinder is hidden but the flash is still drawn over it.
    if (minecraft.f_91080_ != null) {
      renderFlash(graphics, width, height);
      return;
    }

    if (cachedZoom > 0) {
      renderViewfinder(graphics, minecraft, width, height, cachedZoom, cachedFocusLabel);
    }

    renderFlash(graphics, width, height);
  }

  private static void renderViewfinder(GuiGraphics graphics, Minecraft minecraft, int width, int height, int zoom, String focusLabel) {
    // The inset scales with the smaller screen side, with a floor of 10. On 1920x1080 it is 1080 /
    // 48 = 22.
    int inset = Math.max(10, Math.min(width, height) / 48);
    int left = inset;
    int right = width - inset;
    int top = inset;
    int bottom = height - inset;
    int centerX = width / 2;
    int centerY = height / 2;
    int topBarBottom = top + 32;
    int bottomBarTop = bottom - 34;

    int shade = -452391925;
    int line = -760760145;
    int activeLine = focusLabel.isEmpty() ? -2629929 : -9248614;
    int red = -1683633;

    graphics.m_280509_(0, 0, width, top, shade);
    graphics.m_280509_(0, bottom, width, height, shade);
    graphics.m_280509_(0, top, left, bottom, -938931189);
    graphics.m_280509_(right, top, width, bottom, -938931189);
    graphics.m_280509_(left, top, right, topBarBottom, -1676667373);
    graphics.m_280509_(left, bottomBarTop, right, bottom, -1525672429);
    graphics.m_280509_(left, topBarBottom, right, topBarBottom + 1, -1570540436);
    graphics.m_280509_(left, bottomBarTop - 1, right, bottomBarTop, -1570540436);

    drawCorners(graphics, left + 6, top + 6, right - 6, bottom - 6, 26, line);

    // The focus box widens with zoom, from 53x38 at x1 to 68x47 at x4 (half-widths).
    int focusRadiusX = 48 + zoom * 5;
    int focusRadiusY = 35 + zoom * 3;
    drawCorners(graphics, centerX - focusRadiusX, centerY - focusRadiusY, centerX + focusRadiusX, centerY + focusRadiusY, 18, activeLine);
    graphics.m_280509_(centerX - 9, centerY, centerX - 2, centerY + 1, activeLine);
    graphics.m_280509_(centerX + 3, centerY, centerX + 10, centerY + 1, activeLine);
    graphics.m_280509_(centerX, centerY - 9, centerX + 1, centerY - 2, activeLine);
    graphics.m_280509_(centerX, centerY + 3, centerX + 1, centerY + 10, activeLine);

    // Nine ticks are drawn 12 pixels apart under the focus box; the centre tick stands 6 pixels
    // high, the others 3.
    int horizonY = centerY + focusRadiusY + 24;
    graphics.m_280509_(centerX - 48, horizonY, centerX + 49, horizonY + 1, -1935165265);
    for (int tick = -4; tick <= 4; tick++) {
      int tickX = centerX + tick * 12;
      int tickHeight = tick == 0 ? 6 : 3;
      graphics.m_280509_(tickX, horizonY - tickHeight, tickX + 1, horizonY + tickHeight + 1, -1935165265);
    }

    // Recording indicator and camera info in the top bar.
    graphics.m_280509_(left + 13, top + 12, left + 20, top + 19, red);
    graphics.m_280056_(minecraft.f_91062_, "LIVE", left + 26, top + 11, -1512217, false);
    graphics.m_280056_(minecraft.f_91062_, "GP FIELD UNIT 14", left + 66, top + 11, -5785425, false);
    graphics.m_280056_(minecraft.f_91062_, "ISO 800", right - 65, top + 11, -5785425, false);

    int gaugeX = left + 16;
    int gaugeY = centerY - 32;
    graphics.m_280056_(minecraft.f_91062_, "Z", gaugeX, gaugeY - 15, -9206917, false);
    for (int level = 1; level <= 4; level++) {
      // Level 4 sits at the top of the gauge and level 1 is 45 pixels lower. The current level
      // gets a longer bar and the other colour.
      int y = gaugeY + (4 - level) * 15;
      int color = level == zoom ? -1512217 : -11378342;
      graphics.m_280509_(gaugeX, y, gaugeX + (level == zoom ? 13 : 8), y + 2, color);
      graphics.m_280056_(minecraft.f_91062_, Integer.toString(level), gaugeX + 17, y - 4, color, false);
    }

    String subject = focusLabel.isEmpty() ? "NO LOCK" : focusLabel;
    graphics.m_280056_(minecraft.f_91062_, "SUBJECT  " + subject, left + 14, bottomBarTop + 12, focusLabel.isEmpty() ? -7826546 : -9248614, false);
    graphics.m_280137_(minecraft.f_91062_, "EVIDENCE CAPTURE // x" + zoom, centerX, bottomBarTop + 12, -2629929);
    int batteryRight = right - 16;
    graphics.m_280509_(batteryRight - 35, bottomBarTop + 12, batteryRight, bottomBarTop + 20, -7890801);
    graphics.m_280509_(batteryRight + 1, bottomBarTop + 14, batteryRight + 4, bottomBarTop + 18, -7890801);
    graphics.m_280509_(batteryRight - 32, bottomBarTop + 15, batteryRight - 6, bottomBarTop + 17, -9248614);
  }

  private static void drawCorners(GuiGraphics graphics, int left, int top, int right, int bottom, int length, int color) {
    graphics.m_280509_(left, top, left + length, top + 2, color);
    graphics.m_280509_(left, top, left + 2, top + length, color);
    graphics.m_280509_(right - length, top, right, top + 2, color);
    graphics.m_280509_(right - 2, top, right, top + length, color);
    graphics.m_280509_(left, bottom - 2, left + length, bottom, color);
    graphics.m_280509_(left, bottom - length, left + 2, bottom, color);
    graphics.m_280509_(right - length, bottom - 2, right, bottom, color);
    graphics.m_280509_(right - 2, bottom - length, right, bottom, color);
  }

  private static void drawFocusBox(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
    int left = centerX - radius;
    int right = centerX + radius;
    int top = centerY - radius;
    int bottom = centerY + radius;
    drawCorners(graphics, left, top, right, bottom, 15, color);
    graphics.m_280509_(centerX - 6, centerY, centerX + 7, centerY + 1, color);
    graphics.m_280509_(centerX, centerY - 6, centerX + 1, centerY + 7, color);
  }

  private static void renderFlash(GuiGraphics graphics, int width, int height) {
    if (flashTicks <= 0) {
      return;
    }
    // Each remaining tick adds 36 to the alpha, capped at 235. A new 12-tick flash stays at the
    // cap until about 6 ticks remain, then fades 216, 180 … 36.
    int alpha = Math.min(235, flashTicks * 36);
    graphics.m_280509_(0, 0, width, height, (alpha << 24) | 0xFFFFFF);
  }

  private static void updateCameraCache() {
    Minecraft minecraft = Minecraft.m_91087_();
    ItemStack camera = activeCamera(minecraft);
    int zoom = camera.m_41619_() ? 0 : GhostCameraItem.getZoom(camera);
    if (zoom != cachedZoom) {
      focusScanCooldown = 0;
    }
    cachedZoom = zoom;
  }

  /**
   * A ghost camera in the inventory is not enough. It must be the stack returned by m_21211_ while
   * m_6117_ on f_91074_ is true; otherwise an empty stack is returned.
   */
  private static ItemStack activeCamera(Minecraft minecraft) {
    if (minecraft.f_91074_ == null || !minecraft.f_91074_.m_6117_()) {
      return ItemStack.f_41583_;
    }
    ItemStack using = minecraft.f_91074_.m_21211_();
    return using.m_150930_(ModItems.GHOST_CAMERA.get()) ? using : ItemStack.f_41583_;
  }

  /**
   * Range grows with zoom, from 48 blocks at x1 to 90 at x4. The subject chosen is the labelled
   * entity closest to the line of sight, not the nearest one. The dot must exceed 0.955, which is
   * roughly a 17° cone.
   */
  private static String focusedEvidenceLabel(Minecraft minecraft, int zoom) {
    if (minecraft.f_91073_ == null || minecraft.m_91288_() == null) {
      return "";
    }
    Entity camera = minecraft.m_91288_();
    Vec3 eye = camera.m_146892_();
    Vec3 look = camera.m_20154_().m_82541_();
    double range = 34.0 + zoom * 14.0;
    Vec3 end = eye.m_82549_(look.m_82490_(range));
    AABB search = new AABB(eye, end).m_82400_(6.0);
    Entity best = null;
    double bestDot = 0.955;
    for (Entity entity : minecraft.f_91073_.m_6249_(camera, search, Entity::m_6084_)) {
      if (evidenceLabel(entity).isEmpty()) {
        continue;
      }
      Vec3 toEntity = entity.m_20191_().m_82399_().m_82546_(eye);
      double distance = toEntity.m_82553_();
      // Centres closer than 0.001 are skipped so the direction is never normalised from a
      // near-zero vector. Centres beyond the range are skipped because the search box reaches
      // wider than the cone.
      if (distance < 0.001 || distance > range) {
        continue;
      }
      double dot = look.m_82526_(toEntity.m_82541_());
      if (dot > bestDot) {
        bestDot = dot;
        best = entity;
      }
    }
    return best == null ? "" : evidenceLabel(best);
  }

  /**
   * Checks run in order and the first match wins, so an entity that is an instance of several of
   * these types gets the earliest label.
   */
  private static String evidenceLabel(Entity entity) {
    if (entity instanceof CartoonCatEntity) {
      return "CARTOON CAT";
    }
    if (entity instanceof GhostPigEntity) {
      return "GHOSTPIG";
    }
    if (entity instanceof AbnormalPigEntity) {
      return "ABNORMAL PIG";
    }
    if (entity instanceof UnknownPigEntity) {
      return "UNKNOWN PIG";
    }
    if (entity instanceof MalformedPigEntity || entity instanceof TwistedMalformedPigEntity) {
      return "MALFORMED";
    }
    return "";
  }

  private record PendingCapture(String photoId, int zoom) {
  }
}
