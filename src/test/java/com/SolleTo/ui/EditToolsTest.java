/*
 * Robolectric tests for the edit tools of a selected image sticker, driven through the same taps a
 * user makes. Each test builds the editor with start(), adds the 100 px red-square sticker and
 * opens Edit with edit(). It picks a tool by index from the bottom bar with bottom() and an option
 * from the first middle row with middle(). It then finishes with OK, Cancel or Undo through top().
 * The checks read the sticker's bitmap pixels or the children of the image frame. The helpers come
 * from MoreTest by static import.
 */
package com.SolleTo.ui;

import static com.SolleTo.ui.MoreTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.sticker.FingerDrawView;
import com.SolleTo.sticker.StickerImageView;
import com.taltalia.app.android.R;

import host.CameraStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** E13: the edit tools of a selected image sticker (its red square is 20..60 of 100 px). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w360dp-h640dp")
public class EditToolsTest {

    /**
     * FULL follows from the 40 px side scaled by 360/100: 40 × 3.6 = 144 per side, so 20736
     * pixels. ROW is the first middle-bar row, where every tool in this class lists its options.
     */
    static final int ROW = R.id.hScrollViewContianer, FULL = 144 * 144; // the square's red pixels at 360 px

    /** Adds a sticker, taps it (the right bar shows Edit) and taps Edit. */
    static ImageView edit(ActivityCamera a) throws Exception {
        ImageView s = addSticker(a);
        tap(s);
        // Guards that the first tap selected the sticker; otherwise the Edit tap below would land
        // elsewhere and later checks would fail for an unrelated reason.
        assertTrue(a.rightBar.btnEdit.isShown());
        tap(a.rightBar.btnEdit);
        return s;
    }

    /**
     * After Edit the bottom bar holds trim (0), naturalize (1), rotation (2) and live (3), as the
     * first test asserts.
     */
    static void bottom(ActivityCamera a, int i) {
        tap(a.bottomBar.getButtonList().get(i));
    }

    /**
     * While a tool is open, its overlay (wand, draw view or mask) is the model's last object;
     * after Cancel the sticker is last again, as eachToolsCancelLeavesTheStickerAsItWas asserts.
     */
    static View last(ActivityCamera a) {
        return a.objectModel().lastObject();
    }

    /**
     * An exact colour match, so blended edge pixels do not count as red.
     */
    static boolean red(ImageView s, int x, int y) {
        return bitmap(s).getPixel(x, y) == Color.RED;
    }

    /**
     * Counts the StickerImageView children of the frame. The cancel test expects 0 while the added
     * sticker remains, so the count reflects only stamped clones.
     */
    static int clones(ActivityCamera a) {
        int n = 0;
        for (int i = 0; i < a.gpuImageParentFrame.getChildCount(); i++) {
            n += a.gpuImageParentFrame.getChildAt(i) instanceof StickerImageView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void editShowsTheToolsAndNaturalizeItsFourChoices() throws Exception {
        ActivityCamera a = start();
        ImageView s = edit(a);
        QEventType[] tools = {QEventType.TrimTap, QEventType.NaturalizeTap, QEventType.RotationTap, QEventType.LiveTap};
        // The tool buttons must come in this order, because bottom() in the other tests addresses
        // them by index.
        for (int i = 0; i < 4; i++) {
            assertEquals(tools[i], a.bottomBar.getButtonList().get(i).getEvent());
        }
        List<ButtonCustom> previews = row(a, ROW);
        assertEquals(4, previews.size());
        // Preview 0 is 120 px wide and has no white. Preview 3, the contour option, already shows
        // white.
        Bitmap original = ((BitmapDrawable) previews.get(0).getBackground()).getBitmap();
        Bitmap contour = ((BitmapDrawable) previews.get(3).getBackground()).getBitmap();
        assertEquals(120, original.getWidth());
        assertEquals(0, count(original, Color.WHITE));
        assertTrue(count(contour, Color.WHITE) > 0);

        Bitmap before = bitmap(s);
        // Options 1, 2 and 0 each hand the picture back unchanged here, so the sticker stays equal
        // to the copy taken before.
        for (int i : new int[] {1, 2, 0}) { // luminosity, transparency: the renderer stand-in gives the image back
            middle(a, ROW, i);
            assertTrue(bitmap(s).sameAs(before));
        }
        middle(a, ROW, 3);
        assertTrue(count(bitmap(s), Color.WHITE) > 0);

        // OK leaves edit mode: the bottom bar returns to Explore and nothing stays selected.
        top(a, R.id.btnOK);
        assertEquals(QEventType.Explore, a.bottomBar.getButtonList().get(0).getEvent());
        assertNull(a.objectModel().selectedItem());
    }

    @Test
    public void theContourOfAFilledSquareIsDrawnOnItsEdge() throws Exception {
        ActivityCamera a = start();
        ImageView s = edit(a);
        middle(a, ROW, 3);
        Bitmap b = bitmap(s);
        // The minimums start at 99 and the maximums at 0, so the first white pixel sets both. With
        // no white at all, minX stays 99 and the next assertions fail.
        int minX = 99, minY = 99, maxX = 0, maxY = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                if (b.getPixel(x, y) == Color.WHITE) {
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
            }
        }
        assertEquals(40 * 40, count(b, Color.RED)); // the square stays filled
        assertTrue(minX >= 5 && minX < 20 && minY >= 5 && minY < 20); // white around it, near it
        // The square's last column and row are 59, so maxX/maxY above 59 put the contour outside
        // it, at most 15 px away.
        assertTrue(maxX > 59 && maxX < 75 && maxY > 59 && maxY < 75);
    }

    @Test
    public void rotateLeftRightAndFlip() throws Exception {
        ActivityCamera a = start();
        ImageView s = edit(a);
        // Rotation row: 0 left, 1 right, 2 horizontal flip, 3 vertical flip.
        bottom(a, 2);
        assertTrue(red(s, 30, 30));
        // A right turn of a 100 px image sends row y to column 99−y, so rows 20..59 become columns
        // 40..79 and (70,30) turns red.
        middle(a, ROW, 1); // right: the square moves to x 40..80
        assertTrue(red(s, 70, 30) && !red(s, 30, 30));
        middle(a, ROW, 0); // left: back
        assertTrue(red(s, 30, 30) && !red(s, 70, 30));
        // A horizontal flip maps x to 99−x, so the restored square at 20..59 moves to 40..79.
        middle(a, ROW, 2); // horizontal flip
        assertTrue(red(s, 70, 30) && !red(s, 30, 30));
        // The vertical flip maps y 20..59 to 40..79, so the red point moves from (70,30) to
        // (70,70).
        middle(a, ROW, 3); // vertical flip
        assertTrue(red(s, 70, 70) && !red(s, 70, 30));
    }

    @Test
    public void magicWandTapClearsTheRegionUndoRestoresOkKeeps() throws Exception {
        ActivityCamera a = start();
        ImageView s = edit(a);
        // Trim row: 0 magic wand, 1 free style, 2 eraser, 3 star, 4 heart.
        bottom(a, 0);
        middle(a, ROW, 0);
        MagicWandView wand = (MagicWandView) last(a);
        // Screen 128 maps to bitmap 128/3.6 ≈ 35.6, inside 20..60.
        touch(wand, 128, 128); // in the square, at 360/100 scale
        assertEquals(0, count(bitmap(wand), Color.RED));
        // Undo brings the cleared region back. The second tap then repeats the clear, and OK
        // writes it into the sticker and detaches the wand.
        top(a, R.id.btnUndo);
        assertTrue(count(bitmap(wand), Color.RED) > 0);
        touch(wand, 128, 128);
        top(a, R.id.btnOK);
        assertNull(wand.getParent());
        assertEquals(0, count(bitmap(s), Color.RED));
    }

    @Test
    public void freeStyleCutsOutTheTracedShape() throws Exception {
        ActivityCamera a = start();
        ImageView s = edit(a);
        bottom(a, 0);
        middle(a, ROW, 1);
        // At 360 px the square spans 72..216, so this closed trace keeps x 72..128. Pixel
        // (100,128) stays red and (160,128) becomes fully transparent. Reading pixels past 100
        // relies on the sticker's bitmap being screen-sized after OK.
        touch(last(a), 40, 40, 128, 40, 128, 220, 40, 220, 40, 40); // the square's left half
        top(a, R.id.btnOK);
        assertTrue(red(s, 100, 128));
        assertEquals(0, Color.alpha(bitmap(s).getPixel(160, 128)));
    }

    @Test
    public void eraserSizesUndoRestartsOkKeeps() throws Exception {
        ActivityCamera a = start();
        ImageView s = edit(a);
        bottom(a, 0);
        middle(a, ROW, 2);
        // The eraser shows five size buttons.
        assertEquals(5, row(a, ROW).size());
        FingerDrawView eraser = (FingerDrawView) last(a);
        assertEquals(24.5f, eraser.getPointSize(), 0); // the third size starts
        middle(a, ROW, 4);
        assertEquals(32.5f, eraser.getPointSize(), 0);
        touch(eraser, 40, 128, 140, 128, 240, 128);
        // Undo swaps in a new, clean eraser view instead of clearing the old one.
        top(a, R.id.btnUndo);
        FingerDrawView again = (FingerDrawView) last(a);
        assertNotSame(eraser, again);
        assertFalse(again.isDirty());
        touch(again, 40, 128, 140, 128, 240, 128);
        top(a, R.id.btnOK);
        // The stroke runs along y 128 from x 40 to 240, so (128,128) is erased. (128,80) lies 48
        // px above it, beyond the brush, and stays red.
        assertEquals(0, Color.alpha(bitmap(s).getPixel(128, 128)));
        assertTrue(red(s, 128, 80));
    }

    @Test
    public void starAndHeartMasksCutTheSticker() throws Exception {
        for (int shape : new int[] {3, 4}) {
            ActivityCamera a = start();
            ImageView s = edit(a);
            bottom(a, 0);
            middle(a, ROW, shape);
            assertTrue(last(a) instanceof MaskImage);
            top(a, R.id.btnOK);
            int red = count(bitmap(s), Color.RED);
            // A star or heart mask must keep more than half of the 20736 red pixels and remove at
            // least 500. The centre (144,144), midway in 72..216, stays red.
            assertTrue(red > FULL / 2 && red < FULL - 500 && red(s, 144, 144));
        }
    }

    @Test
    public void liveCloneTapsStampCopiesOkKeepsCancelRemoves() throws Exception {
        ActivityCamera a = start();
        edit(a);
        bottom(a, 3);
        middle(a, ROW, 0);
        // Each tap on the frame stamps one clone centred there.
        touch(a.gpuImageParentFrame, 30, 300);
        touch(a.gpuImageParentFrame, 290, 300);
        assertEquals(2, clones(a));
        top(a, R.id.btnOK);
        assertTrue(last(a) instanceof StickerImageView);
        // The live tool is still usable after OK. Cancel then drops only the clone made since,
        // leaving the two confirmed ones.
        middle(a, ROW, 0);
        touch(a.gpuImageParentFrame, 160, 300);
        assertEquals(3, clones(a));
        top(a, R.id.btnCancel);
        assertEquals(2, clones(a));
    }

    @Test
    public void aLiveCloneIsCentredOnTheTapWhereverItsSourceWasMoved() throws Exception {
        ActivityCamera a = start();
        ImageView s = addSticker(a);
        tap(s);
        float x = s.getX(), y = s.getY();
        // A drag from (100,100) to (180,160) moves the selected sticker 80 px right.
        touch(a.gpuImageParentFrame, 100, 100, 140, 130, 180, 160);
        assertEquals(x + 80, s.getX(), 0.5);
        tap(a.rightBar.btnEdit);
        bottom(a, 3);
        middle(a, ROW, 0);
        touch(a.gpuImageParentFrame, 30, 300);
        View clone = a.gpuImageParentFrame.getChildAt(a.gpuImageParentFrame.getChildCount() - 1);
        assertTrue(clone instanceof StickerImageView);
        // The clone's position plus the source's pivot equals the tap point, so it is centred on
        // the tap wherever the source was moved.
        assertEquals(30, clone.getX() + s.getPivotX(), 0.5);
        assertEquals(300, clone.getY() + s.getPivotY(), 0.5);
    }

    @Test
    public void eachToolsCancelLeavesTheStickerAsItWas() throws Exception {
        ActivityCamera a = start();
        ImageView s = edit(a);
        // A copy, so the comparison is not against the same bitmap object a tool might alter.
        Bitmap before = bitmap(s).copy(Bitmap.Config.ARGB_8888, false);
        bottom(a, 0);
        for (int tool = 0; tool < 5; tool++) { // magic wand, free style, eraser, star, heart
            middle(a, ROW, tool);
            // A single point gives a DOWN and an UP there, enough to start each tool.
            touch(last(a), 128, 128);
            top(a, R.id.btnCancel);
            assertTrue(bitmap(s).sameAs(before));
            assertSame(s, last(a));
        }
        bottom(a, 3);
        middle(a, ROW, 0);
        touch(a.gpuImageParentFrame, 30, 300);
        top(a, R.id.btnCancel);
        assertEquals(0, clones(a));
        assertSame(s, last(a));
    }
}
